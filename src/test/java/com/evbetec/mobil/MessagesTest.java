/*
 * Robolectric tests for the private-message inbox: paging, reloading, the conversation dialog
 * built from nested quotes, replies, message options, the sender's profile link and feedback. Most
 * tests seed the fake forum's messages first, log in, wait for an inbox page by its number, then
 * open rows and read the resulting dialog through ShadowDialog. One test calls JSHandler.getPms
 * directly on page text to check how day groups are labelled.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import forum.Forum;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppHarness {

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lstMsg);
    }

    /**
     * The list can still show the previous page, so a page counts as loaded only when the page
     * number text equals the one asked for.
     */
    private void waitForList(int page) {
        waitFor("page " + page + " of the inbox", () -> shown(R.id.lstMsg)
                && text(activity.findViewById(android.R.id.content), R.id.txvSayfaNum).equals(String.valueOf(page)));
    }

    /**
     * Returns the conversation dialog only once it is showing and holds its lstConv list.
     */
    private Dialog openPm(int row) {
        clickRow(list(), row);
        waitFor("the conversation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lstConv) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inboxListsPagesAndReloads() {
        // Adds twenty older messages, each a further minute before the third fixture message; i =
        // 0 is 60 s earlier. That gives 23 rows: 20 on page 1 and 3 on page 2.
        for (int i = 0; i < 20; i++) {
            forum.pm(57, 40, "Eski " + i, "metin", forum.pms.get(2).date - (i + 1) * 60000L);
        }
        loginAsMehmet();
        waitForList(1);
        MessageListAdapter adapter = (MessageListAdapter) list().getAdapter();
        assertEquals(20, adapter.getCount());
        assertTrue(((android.webkit.WebView) activity.findViewById(R.id.wvPm)).getUrl().startsWith("https://www.evbetec.org/private.php"));
        assertEquals("Selam", adapter.getMsgTitle(0));
        assertEquals("ahmet", adapter.getSender(0));
        assertEquals("Proje", adapter.getMsgTitle(1));
        assertEquals("zeynep", adapter.getSender(1));
        // Today's row is labelled "Bugün", and its time text ends with "-" and the message's year.
        assertEquals("Bugün", adapter.getDay(0));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(forum.pms.get(0).date);
        assertTrue(adapter.getTime(0).endsWith("-" + c.get(Calendar.YEAR)));
        View first = adapter.getView(0, null, list());
        // An unread row's icon is tagged "new" and uses msg_unread5. A read row uses msg_def1.
        assertEquals("new", first.findViewById(R.id.imgMsg).getTag());
        assertEquals(R.drawable.msg_unread5, shadowOf(((android.widget.ImageView) first.findViewById(R.id.imgMsg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.msg_def1, shadowOf(((android.widget.ImageView) adapter.getView(1, null, list()).findViewById(R.id.imgMsg)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btnSonraki).performClick();
        waitForList(2);
        assertEquals(3, list().getAdapter().getCount());
        activity.findViewById(R.id.btnOnceki).performClick();
        waitForList(1);

        activity.findViewById(R.id.txvSayfaNum).performClick();
        // The page dialog refuses "250" and empty input, then accepts "2".
        refusePages("250", "");
        enterPage("2");
        waitForList(2);

        forum.pm(12, 40, "Yeni gelen", "merhaba", System.currentTimeMillis());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefreshMsg);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle(1000);
        waitForList(2);
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void aSaturdayGroupIsLabelledCumartesiNotCuma() {
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Index 4 of the result holds the day labels. "Cumartesi" begins with "Cuma", yet the
        // first group must keep the full name.
        java.util.ArrayList pms = new JSHandler().getPms("Özel Mesajlar 2/20\nMesajlar: Cumartesi\n01-02-" + year
                + "Selam\n10:00ahmet\nMesajlar: Cuma\n31-01-" + year + "Soru\n09:00zeynep", null);
        assertEquals(java.util.Arrays.asList("Cumartesi", "Cuma"), pms.get(4));
    }

    @Test
    public void openingAPmShowsTheConversationAndMarksItRead() {
        forum.pms.get(0).read = false;
        // The two added messages quote each other. Opening the newest one rebuilds the thread from
        // its nested quotes: innermost first, newest last.
        forum.pm(40, 12, "Selam", "[QUOTE=ahmet]Merhaba mehmet, nasılsın?[/QUOTE]İyiyim, sen?", forum.pms.get(0).date + 1000);
        forum.pm(12, 40, "Re: Selam", "[QUOTE=mehmet][QUOTE=ahmet]Merhaba mehmet, nasılsın?[/QUOTE]İyiyim, sen?[/QUOTE]Ok\nben de iyiyim.", forum.pms.get(0).date + 2000);
        loginAsMehmet();
        waitForList(1);
        Dialog conv = openPm(0);
        assertEquals(" ahmet", text(conv.findViewById(android.R.id.content), R.id.txvMsgSnd));
        assertEquals(" Re: Selam", text(conv.findViewById(android.R.id.content), R.id.txvMsgTtl));
        ListView lines = (ListView) conv.findViewById(R.id.lstConv);
        ConversationAdapter bubbles = (ConversationAdapter) lines.getAdapter();
        // Bubble 1 is member 40's own line. It carries a "Sender:" prefix and is aligned to the
        // end side. The others are aligned to the start. Copying bubble 1 drops the prefix.
        assertEquals(3, bubbles.getCount());
        assertEquals("Merhaba mehmet, nasılsın?", bubbles.getMsg(0));
        assertEquals("Sender:İyiyim, sen?", bubbles.getMsg(1));
        assertEquals("Ok\nben de iyiyim.", bubbles.getMsg(2));
        assertEquals("Ok\nben de iyiyim.", text(bubbles.getView(2, null, lines), R.id.txvConvMsg));
        assertEquals(Gravity.END, ((LinearLayout) bubbles.getView(1, null, lines).findViewById(R.id.lytBubble_parent)).getGravity() & Gravity.END);
        assertEquals(Gravity.START, ((LinearLayout) bubbles.getView(2, null, lines).findViewById(R.id.lytBubble_parent)).getGravity() & Gravity.START);
        // Opening the message marks it read on the forum.
        assertTrue(forum.inbox(40).get(0).read);
        clickRow(lines, 1);
        pick("Mesajı Kopyala");
        assertEquals("İyiyim, sen?", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        conv.dismiss();
        // The inbox rows are now "Re: Selam", "Selam" and "Proje", so row 2 is the older "Proje"
        // message.
        Dialog old = openPm(2);
        assertEquals(" Proje", text(old.findViewById(android.R.id.content), R.id.txvMsgTtl));
    }

    @Test
    public void aReplyIsSentWithTheSignatureAndTheListReloads() {
        loginAsMehmet();
        waitForList(1);
        Dialog conv = openPm(0);
        EditText box = (EditText) conv.findViewById(R.id.edtxMsg);
        box.setText("x");
        // A one-character reply is refused with a toast, and nothing is sent.
        conv.findViewById(R.id.btnSendMsg).performClick();
        assertEquals("Lütfen geçerli bir mesaj giriniz.", ShadowToast.getTextOfLatestToast());

        Object before = list().getAdapter();
        // The reply holds a newline and a literal "%20". The regex below checks that both reach
        // the forum unchanged.
        box.setText("İyiyim,\n%20 teşekkürler.");
        conv.findViewById(R.id.btnSendMsg).performClick();
        waitFor("the reply", () -> forum.pms.get(forum.pms.size() - 1).to == 12);
        Forum.Pm reply = forum.pms.get(forum.pms.size() - 1);
        assertEquals(40, reply.from);
        assertEquals("Re: Selam", reply.title);
        assertTrue(reply.text, reply.text.matches("(?s)\\[QUOTE=ahmet\\]Merhaba mehmet, nasılsın\\?\\[/QUOTE\\]\\s*İyiyim,\r?\n%20 teşekkürler\\.\\s*\\[COLOR=\"Black\"\\]\u2121\\[/COLOR\\]"));
        // Exactly one message went to member 12, so a single tap sends only once.
        assertEquals(1, forum.pms.stream().filter(p -> p.to == 12).count());
        // The list was already showing, so this waits for a new adapter instance.
        waitFor("the reloaded list", () -> shown(R.id.lstMsg) && list().getAdapter() != before);
        // After the reply, the message's row uses the msg_reply4 icon.
        assertEquals(R.drawable.msg_reply4, shadowOf(((android.widget.ImageView) ((MessageListAdapter) list().getAdapter())
                .getView(0, null, list()).findViewById(R.id.imgMsg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messageOptionsCopyAndListTheLinks() {
        loginAsMehmet();
        waitForList(1);
        Dialog conv = openPm(1);
        clickRow((ListView) conv.findViewById(R.id.lstConv), 0);
        pick("Mesajı Kopyala");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Projeye bakabildin mi? Plan burada.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickRow((ListView) conv.findViewById(R.id.lstConv), 0);
        pick("Mesajdaki Linkleri Göster");
        // The links option must list exactly one link, the one in the message.
        checkTheOnlyLink("http://www.evbetec.org/proje/plan.html");
    }

    @Test
    public void tappingTheSenderOpensHisProfile() {
        loginAsMehmet();
        waitForList(1);
        Dialog conv = openPm(1);
        conv.findViewById(R.id.txvMsgSnd).performClick();
        // Tapping the sender puts member 57's profile on top, with the profile URL passed in the
        // "data" argument.
        idle(200);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
        assertTrue(top instanceof ProfileFragment);
        assertEquals("https://www.evbetec.org/members/57.html", top.getArguments().getString("data"));
    }

    @Test
    public void feedbackIsSentToTheTeam() {
        loginAsMehmet();
        shadowOf(activity).clickMenuItem(R.id.feedback);
        waitFor("the feedback form", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtxRRMsg) != null);
        Dialog form = ShadowDialog.getLatestDialog();
        // An empty feedback message is refused with a toast.
        form.findViewById(R.id.btnRReplyMsg).performClick();
        assertEquals("Geri bildirim giriniz.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edtxRRMsg)).setText("Uygulama çok güzel.");
        form.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the toast", () -> ShadowToast.showedToast("Geri bildiriminiz gönderilmiştir."));
        Forum.Pm pm = forum.pms.get(forum.pms.size() - 1);
        // Feedback goes as a private message to member 100001, and its title carries the version
        // in braces.
        assertEquals(100001, pm.to);
        assertEquals("Uygulama Geri Bildirimi {1.0}", pm.title);
        assertEquals("Uygulama çok güzel.", pm.text);
    }
}
