/*
 * Drives the forum actions that write, through the thread and editor dialogs, and checks the
 * stored forum model after each one. The actions are thanks, quote and quick replies, reports,
 * edits with preview, deletes, new threads and the style grid. After a write, the tests wait for
 * the reloaded thread dialog with an exact post count before reading rows. Member 40 is the
 * logged-in mehmet, member 12 is ahmet, and "Hoş geldiniz" starts with 3 posts. Editor checks
 * follow each step in order: toasts for text that is too short, the preview dialog, then submit.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import forum.Forum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumWriteTest extends ForumHarness {

    private Forum.Thread hello() {
        // Finds the seeded thread by title. get() throws if no thread has that title.
        return forum.threads.values().stream().filter(t -> t.title.equals("Hoş geldiniz")).findFirst().get();
    }

    /**
     * Taps a post row and picks an option from the list that opens, then returns the same dialog
     * so the calls can be chained.
     */
    private Dialog pickOnPost(Dialog topic, int row, String option) {
        clickRow((ListView) topic.findViewById(R.id.lstTopicMsgs), row);
        pick(option);
        return topic;
    }

    private Dialog waitForTopicWith(int posts) {
        // An exact post count tells the reloaded thread apart from the dialog that was open before
        // the write.
        waitFor("the thread with " + posts + " posts", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs)).getAdapter() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs)).getAdapter().getCount() == posts);
        return ShadowDialog.getLatestDialog();
    }

    /** The editor that opens again after the preview button, with its preview pane shown. */
    private Dialog waitForPreviewAfter(Dialog editor) {
        // The preview comes back as a new dialog, so the wait needs a showing dialog other than
        // the editor, with its preview pane visible.
        waitFor("the preview", () -> ShadowDialog.getLatestDialog() != editor && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.scrlRumsg) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scrlRumsg).getVisibility() == View.VISIBLE);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog waitForEditor() {
        return waitForDialogWith(R.id.edtxRRMsg);
    }

    @Test
    public void thanksAreGivenAndTakenBack() {
        openForumTab();
        Dialog topic = openHelloThread();
        pickOnPost(topic, 0, "Teşekkür Et/Geri Al");
        // The thanks are checked on the model first, since the dialog is reloaded after the server
        // call.
        waitFor("the thanks", () -> hello().posts.get(0).thanks.contains(40));
        waitForTopicWith(3);
        waitFor("the thankers", () -> text(posts(ShadowDialog.getLatestDialog()).getView(0, null,
                (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs)), R.id.txvThankers).contains("mehmet"));
        // Picking the same option on the reloaded dialog takes the thanks back.
        pickOnPost(ShadowDialog.getLatestDialog(), 0, "Teşekkür Et/Geri Al");
        waitFor("the thanks taken back", () -> !hello().posts.get(0).thanks.contains(40));
    }

    @Test
    public void aQuoteReplyIsPostedAndShownLast() {
        openForumTab();
        pickOnPost(openHelloThread(), 0, "Alıntı Yap");
        Dialog reply = waitForEditor();
        // The quote editor names the quoted author and shows the quoted text above the box.
        assertEquals("Yanıtla > ahmet", text(reply.findViewById(android.R.id.content), R.id.txvRUserToReply));
        assertTrue(text(reply.findViewById(android.R.id.content), R.id.txvRUserMsg).startsWith("Foruma hoş geldiniz!"));
        ((EditText) reply.findViewById(R.id.edtxRRMsg)).setText("kısa");
        reply.findViewById(R.id.btnRReplyMsg).performClick();
        // Four characters are refused with a toast, and the editor stays open for the next try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor."));
        ((EditText) reply.findViewById(R.id.edtxRRMsg)).setText("Katılıyorum,\n%100 güzel.");
        reply.findViewById(R.id.btnRReplyMsg).performClick();
        Dialog topic = waitForTopicWith(4);
        Forum.Post last = hello().last();
        assertEquals(40, last.author);
        // The stored text must start with a QUOTE tag holding the author's name and a numeric post
        // id. The quoted text and the reply follow, with either CRLF or LF between the reply's
        // lines.
        assertTrue(last.text, last.text.matches("(?s)\\[QUOTE=ahmet;[0-9]+\\]Foruma hoş geldiniz!.*\\[/QUOTE\\]\\s*Katılıyorum,\r?\n%100 güzel\\."));
        // Row 3 is the new fourth post of the reloaded thread.
        assertTrue(text(posts(topic).getView(3, null, (ListView) topic.findViewById(R.id.lstTopicMsgs)), R.id.txvTopicMain)
                .contains("%100 güzel."));
    }

    @Test
    public void aQuickReplyIsPostedAndShown() {
        // Member 40's signature is set to empty before the quick reply is sent.
        forum.members.get(40).signature = "";
        openForumTab();
        Dialog topic = openHelloThread();
        EditText box = (EditText) topic.findViewById(R.id.edtxFrmReplyMsg);
        box.setText("tamam");
        topic.findViewById(R.id.btnFrmReply).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor."));
        // The text mixes a percent sign, an IMG tag, a smiley and an underscore line. After CRLF
        // is turned into LF, it must be stored exactly as typed.
        String text = "Hızlı cevabım:\n%50 indirim [IMG]http://www.evbetec.org/images/foto.png[/IMG] harika :)\n__________________";
        box.setText(text);
        topic.findViewById(R.id.btnFrmReply).performClick();
        topic = waitForTopicWith(4);
        assertEquals(text, hello().last().text.replace("\r\n", "\n"));
        assertTrue(text(posts(topic).getView(3, null, (ListView) topic.findViewById(R.id.lstTopicMsgs)), R.id.txvTopicMain)
                .contains("harika :)"));
        assertEquals(40, hello().last().author);
    }

    @Test
    public void aReportIsStored() {
        openForumTab();
        pickOnPost(openHelloThread(), 2, "İhbar Et");
        Dialog report = waitForEditor();
        // The report editor hides the preview pane that the reply editor shows.
        assertEquals(View.GONE, report.findViewById(R.id.scrlRumsg).getVisibility());
        ((EditText) report.findViewById(R.id.edtxRRMsg)).setText("spam");
        report.findViewById(R.id.btnRReplyMsg).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Yazmış olduğunuz mesaj öngörülenden az karakter içeriyor."));
        ((EditText) report.findViewById(R.id.edtxRRMsg)).setText("Uygunsuz bir mesaj.");
        report.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the report toast", () -> ShadowToast.showedToast("Mesaj/Konu ihbar edildi."));
        // A report is stored on post 2 as the reporter's name, a colon and the reason.
        assertEquals("mehmet: Uygunsuz bir mesaj.", hello().posts.get(2).reports.get(0));
    }

    @Test
    public void ownPostsAreEditedPreviewedAndDeleted() {
        // A preset edit reason on mehmet's post should show up in the editor's reason box.
        hello().posts.get(1).editReason = "yazım";
        openForumTab();
        Dialog topic = openHelloThread();
        clickRow((ListView) topic.findViewById(R.id.lstTopicMsgs), 0);
        // Post 0 belongs to member 12, so its options leave out "Değiştir". The list is dismissed
        // without picking anything.
        assertFalse(java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Değiştir"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickOnPost(topic, 1, "Değiştir");
        Dialog editor = waitForEditor();
        View root = editor.findViewById(android.R.id.content);
        assertEquals("Teşekkürler, burada olmak güzel.", text(root, R.id.edtxRRMsg));
        assertEquals("yazım", text(root, R.id.edtxRRMsgReason));
        // The delete button is shown only for an edit; the reply editors do not use it.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnRReplyMsgDelete).getVisibility());

        ((EditText) editor.findViewById(R.id.edtxRRMsg)).setText("[B]Kalın[/B] düzeltme");
        // The preview shows the BBCode as rendered text, while the raw tags stay in the box and
        // are what get saved.
        editor.findViewById(R.id.btnRReplyMsgExtra).performClick();
        Dialog preview = waitForPreviewAfter(editor);
        assertEquals("Kalın düzeltme", text(preview.findViewById(android.R.id.content), R.id.txvRUserMsg).trim());
        ((EditText) preview.findViewById(R.id.edtxRRMsgReason)).setText("düzeltme");
        // The reason is typed in the preview dialog, and saving from there stores both the text
        // and the reason.
        preview.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the saved toast", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        assertEquals("[B]Kalın[/B] düzeltme", hello().posts.get(1).text);
        assertEquals("düzeltme", hello().posts.get(1).editReason);

        Dialog again = waitForTopicWith(3);
        pickOnPost(again, 1, "Değiştir");
        Dialog second = waitForEditor();
        // A delete asks for confirmation first. Once the positive button is clicked, the thread
        // reloads with 2 posts.
        second.findViewById(R.id.btnRReplyMsgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTopicWith(2);
        assertEquals(2, hello().posts.size());
    }

    @Test
    public void aNewThreadIsPreviewedAndOpened() {
        // Home row 1 opens section 3, which is where the new thread must land.
        Dialog list = openForum(1);
        list.findViewById(R.id.btnNewTopic).performClick();
        Dialog form = waitForEditor();
        form.findViewById(R.id.btnRReplyMsgExtra2).performClick();
        // Picking icon item 3 stores 3 as the first post's icon.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Simge seçildi.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtxRRMsgTitle)).setText("Abc");
        ((EditText) form.findViewById(R.id.edtxRRMsg)).setText("Yeni konumun içeriği.");
        form.findViewById(R.id.btnRReplyMsg).performClick();
        // "Abc" is refused as a title, while "Şifre sıfırlama" later passes.
        assertEquals("Lütfen geçerli bir başlık giriniz.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtxRRMsgTitle)).setText("Şifre sıfırlama");
        ((EditText) form.findViewById(R.id.edtxRRMsg)).setText("kısa");
        form.findViewById(R.id.btnRReplyMsg).performClick();
        // A valid title with four characters of content is refused with the content toast.
        assertEquals("Lütfen geçerli bir konu içeriği giriniz.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtxRRMsg)).setText("[I]Nasıl[/I] sıfırlarım?");
        form.findViewById(R.id.btnRReplyMsgExtra).performClick();
        Dialog preview = waitForPreviewAfter(form);
        assertEquals("Nasıl sıfırlarım?", text(preview.findViewById(android.R.id.content), R.id.txvRUserMsg).trim());
        // Submitting from the preview dialog opens the thread. The new thread comes first in
        // latestThreads.
        preview.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the opened toast", () -> ShadowToast.showedToast("Konunuz açıldı."));
        Forum.Thread made = forum.latestThreads().get(0);
        assertEquals("Şifre sıfırlama", made.title);
        assertEquals(forum.sections.get(3), made.section);
        assertEquals("[I]Nasıl[/I] sıfırlarım?", made.posts.get(0).text);
        assertEquals(3, made.posts.get(0).icon);
    }

    @Test
    public void aForumWithoutTheNewThreadLinkRefuses() {
        // With section 3 closed, the new-thread button shows a refusal toast and no editor.
        forum.sections.get(3).closed = true;
        Dialog list = openForum(1);
        list.findViewById(R.id.btnNewTopic).performClick();
        assertEquals("Buraya konu açılamıyor.", ShadowToast.getTextOfLatestToast());
    }

    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) is enough for the box to open the style grid dialog, which
        // style() then reads.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private void style(EditText box, int cell) {
        // Selecting 0 to 5 covers "güzel", the first word of the test texts.
        style(box, cell, 0, 5);
    }

    private void style(EditText box, int cell, int start, int end) {
        // The selection is set before the touch, so the chosen tag wraps the selected text.
        box.setSelection(start, end);
        touch(box);
        Dialog grid = ShadowDialog.getLatestDialog();
        GridView cells = (GridView) grid.findViewById(R.id.gridStyles);
        cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, cell);
        touch(box);
    }

    @Test
    public void selectedTextIsWrappedInTheChosenTag() {
        openForumTab();
        Dialog topic = openHelloThread();
        EditText box = (EditText) topic.findViewById(R.id.edtxFrmReplyMsg);
        // Indexed by grid cell. Cells 3 and 4 are null because they open another dialog before
        // wrapping.
        String[] expected = {"[B]güzel[/B] gün", "[I]güzel[/I] gün", "[U]güzel[/U] gün", null, null, "[CODE]güzel[/CODE] gün"};
        for (int cell : new int[] {0, 1, 2, 5}) {
            box.setText("güzel gün");
            style(box, cell);
            assertEquals(expected[cell], box.getText().toString());
        }
        box.setText("güzel gün");
        style(box, 3);
        // The size cell lists sizes, and picking "3" wraps the selection in a quoted SIZE tag.
        pick("3");
        assertEquals("[SIZE=\"3\"]güzel[/SIZE] gün", box.getText().toString());
        box.setText("güzel gün");
        style(box, 4);
        Dialog link = ShadowDialog.getLatestDialog();
        // The link cell leaves the text unchanged until a URL is entered in the page-number style
        // dialog.
        assertEquals("güzel gün", box.getText().toString());
        ((EditText) link.findViewById(R.id.edtxSetPage)).setText("http://www.evbetec.org/");
        link.findViewById(R.id.btnSetPage).performClick();
        assertEquals("[URL=\"http://www.evbetec.org/\"]güzel[/URL] gün", box.getText().toString());
        box.setText("güzel gün");
        style(box, 6);
        pick("Ortalanmış");
        assertEquals("[CENTER]güzel[/CENTER] gün", box.getText().toString());
        box.setText("güzel gün");
        style(box, 7);
        // The first font in the list is picked, so the check allows any quoted font name.
        pick(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        assertTrue(box.getText().toString(), box.getText().toString().matches("\\[FONT=\"[^\"]+\"\\]güzel\\[/FONT\\] gün"));
        box.setText("güzel gün");
        style(box, 8);
        // The color cell wraps the selection at once, with a lowercase color name that the check
        // does not fix.
        assertTrue(box.getText().toString(), box.getText().toString().matches("\\[COLOR=\"[a-z]+\"\\]güzel\\[/COLOR\\] gün"));
        box.setText("güzel güzel");
        // The selection runs backwards from 11 to 6, and the second "güzel" is still wrapped, so
        // the two ends are ordered before the tags go in.
        style(box, 0, 11, 6);
        assertEquals("güzel [B]güzel[/B]", box.getText().toString());
    }
}
