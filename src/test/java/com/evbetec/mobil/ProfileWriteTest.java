/*
 * Drives the profile screen's writing paths under Robolectric and checks each one against the
 * in-memory forum: sending, editing and deleting visitor messages, sending a PM and a friend
 * request, and the settings dialogs for preferences, signature, friend requests, e-mail and
 * password, options and avatar. Each test fills a form, submits it, and then polls with waitFor
 * until the change shows in forum state or a toast appears. Bad input is tried first and checked
 * through the toast it gives. The small helpers open a settings dialog from the settings button's
 * menu and read or fill its EditTexts.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import forum.Forum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The acting member is 40, as the author and sender checks show; 12 and 57 are the other seeded
 * members.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileWriteTest extends ProfileHarness {

    /**
     * Used on the own profile, the one showing the settings button; returns the dialog holding the
     * given view once waitFor finds it.
     */
    private Dialog settings(View profile, String item, int view) {
        profile.findViewById(R.id.btnPrfProfileSettings).performClick();
        pick(item);
        return waitFor(view);
    }

    /**
     * Replaces the whole text; the id must name an EditText inside the dialog, or the cast fails.
     */
    private void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private String field(Dialog d, int id) {
        return ((EditText) d.findViewById(id)).getText().toString();
    }

    @Test
    public void aVisitorMessageIsSentAndShown() {
        // Member 12 starts with one visitor message, so a sent one makes 2.
        View p = openProfileOf(12);
        EditText box = (EditText) p.findViewById(R.id.edtxPrfSendVisitor);
        // A four-letter message is refused with a toast about too few characters.
        box.setText("kısa");
        p.findViewById(R.id.btnPrfSendVisitor).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Yazmış olduğunuz Mesaj öngörülenden az karakter içeriyor."));
        // A line break and a literal percent sequence check that the text arrives as typed.
        box.setText("Merhaba ahmet,\n%41 görüşürüz.");
        p.findViewById(R.id.btnPrfSendVisitor).performClick();
        waitFor("the new message on the profile", () -> vms(p) != null && vms(p).getCount() == 2
                && vms(p).getMsg(0).endsWith("%41 görüşürüz."));
        // Line endings are normalised because the stored text may carry CRLF; the rest must match
        // exactly, percent sequence included.
        assertEquals("Merhaba ahmet,\n%41 görüşürüz.", forum.vmsOf(12).get(0).text.replace("\r\n", "\n"));
        assertEquals(40, forum.vmsOf(12).get(0).author);
    }

    @Test
    public void ownVisitorMessagesAreEditedAndDeleted() {
        // A message by 40 dated now, one by 57 a second older, and the seeded Teşekkürler ahmet a
        // day old: 3 rows, with 40's editable one first.
        forum.vm(12, 40, "Eski metnim", System.currentTimeMillis()).editReason = "ilk";
        forum.vm(12, 57, "Selam ahmet", System.currentTimeMillis() - 1000);
        View p = openProfileOf(12);
        // Row 1 is 57's message, so its menu must not offer Düzenle.
        clickRow((ListView) p.findViewById(R.id.lstPrfMsgs), 1);
        assertFalse(java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Düzenle"));
        // Closed so the next pick reads the new menu.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        clickRow((ListView) p.findViewById(R.id.lstPrfMsgs), 0);
        pick("Düzenle");
        Dialog editor = waitFor(R.id.edtxRRMsgReason);
        // The editor opens with the stored text and edit reason.
        assertEquals("Eski metnim", field(editor, R.id.edtxRRMsg));
        assertEquals("ilk", field(editor, R.id.edtxRRMsgReason));
        type(editor, R.id.edtxRRMsg, "kısa");
        editor.findViewById(R.id.btnRReplyMsg).performClick();
        // A too-short edit gives a different toast than a too-short new message.
        assertEquals("Lütfen geçerli bir mesaj içeriği giriniz.", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.edtxRRMsg, "Yeni metnim budur.");
        type(editor, R.id.edtxRRMsgReason, "düzeltme");
        editor.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the saved toast", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        assertEquals("Yeni metnim budur.", forum.vmsOf(12).get(0).text);
        assertEquals("düzeltme", forum.vmsOf(12).get(0).editReason);

        // Waits for the reload so the next row click reaches the edited message.
        waitFor("the reloaded profile", () -> vms(p) != null && vms(p).getMsg(0).equals("Yeni metnim budur."));
        // Clears the toasts recorded so far.
        ShadowToast.reset();
        clickRow((ListView) p.findViewById(R.id.lstPrfMsgs), 0);
        pick("Düzenle");
        editor = waitFor(R.id.edtxRRMsgReason);
        // Deleting asks for confirmation in an alert, and its positive button carries the deletion
        // out.
        editor.findViewById(R.id.btnRReplyMsgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 3 messages less the deleted one.
        waitFor("the deletion", () -> forum.vmsOf(12).size() == 2);
    }

    @Test
    public void aPmIsSentFromTheProfile() {
        View p = openProfileOf(57);
        p.findViewById(R.id.btnPrfSendPm).performClick();
        Dialog form = waitFor(R.id.edtxRRMsgTitle);
        // Sent empty, the form is refused with a toast asking for both title and text.
        form.findViewById(R.id.btnRReplyMsg).performClick();
        assertEquals("Lütfen başlık ve mesajınızı yazınız.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtxRRMsgTitle, "Proje");
        type(form, R.id.edtxRRMsg, "Yarın konuşalım mı?");
        form.findViewById(R.id.btnRReplyMsg).performClick();
        // Waits on the last PM stored, as pm() appends new PMs to forum.pms.
        waitFor("the PM", () -> forum.pms.get(forum.pms.size() - 1).to == 57);
        Forum.Pm pm = forum.pms.get(forum.pms.size() - 1);
        assertEquals(40, pm.from);
        assertEquals("Proje", pm.title);
        assertEquals("Yarın konuşalım mı?", pm.text);
    }

    @Test
    public void aFriendRequestIsSent() {
        View p = openProfileOf(57);
        p.findViewById(R.id.btnPrfProperties).performClick();
        // The request is recorded on the receiver, 57, under the sender 40.
        pick("Arkadaş Ekle");
        waitFor("the toast", () -> ShadowToast.showedToast("Arkadaşlık isteği gönderildi."));
        assertTrue(forum.members.get(57).friendRequests.contains(40));
    }

    @Test
    public void preferencesAreFilledAndSaved() {
        // Seeds a birthday and its visibility so the prefill can be checked: month 4 is expected
        // at spinner position 4 and showBirthday 2 at position 2.
        forum.members.get(40).birthMonth = 4;
        forum.members.get(40).birthDay = 23;
        forum.members.get(40).showBirthday = 2;
        View p = openOwnProfile();
        Dialog prefs = settings(p, "Seçenekleri Düzenle", R.id.btnPrefSave);
        assertEquals(4, ((Spinner) prefs.findViewById(R.id.spnPrefMonth)).getSelectedItemPosition());
        assertEquals("23", field(prefs, R.id.edtxPrefDay));
        assertEquals(2, ((Spinner) prefs.findViewById(R.id.spnPrefBD)).getSelectedItemPosition());
        // The city comes from fields[1], which is seeded İzmir.
        assertEquals("İzmir", field(prefs, R.id.edtxPrefCity).trim());
        ((Spinner) prefs.findViewById(R.id.spnPrefMonth)).setSelection(5);
        // Position 5 was just chosen on the month spinner and is expected to be stored as month 5.
        type(prefs, R.id.edtxPrefDay, "19");
        type(prefs, R.id.edtxPrefYear, "1990");
        type(prefs, R.id.edtxPrfWebsite, "http://mehmet.example/");
        type(prefs, R.id.edtxPrefBio, "Yeni biyografi");
        type(prefs, R.id.edtxPrefCity, "Ankara");
        type(prefs, R.id.edtxPrefHobbies, "Satranç");
        type(prefs, R.id.edtxPrefJob, "Mühendis");
        prefs.findViewById(R.id.btnPrefSave).performClick();
        waitFor("the toast", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        Forum.Member m = forum.members.get(40);
        assertEquals(5, m.birthMonth);
        assertEquals(19, m.birthDay);
        assertEquals("1990", m.birthYear);
        assertEquals("http://mehmet.example/", m.homepage);
        // fields holds the four free texts in the order bio, city, hobbies, job.
        assertEquals("[Yeni biyografi, Ankara, Satranç, Mühendis]", java.util.Arrays.toString(m.fields));
        // The profile reloads, and the new city shows in the about-me text.
        waitFor("the profile with the new fields", () -> text(p, R.id.txvPrfMoreInfo).contains("Ankara"));

        // Without this reset the wait below would pass on the first save's toast, which has the
        // same text.
        ShadowToast.reset();
        prefs = settings(p, "Seçenekleri Düzenle", R.id.btnPrefSave);
        // An empty day is stored as 0; the city change shows that the save went through.
        type(prefs, R.id.edtxPrefDay, "");
        type(prefs, R.id.edtxPrefCity, "İstanbul");
        prefs.findViewById(R.id.btnPrefSave).performClick();
        waitFor("the save without a day", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        assertEquals(0, m.birthDay);
        assertEquals("İstanbul", m.fields[1]);
    }

    @Test
    public void theSignatureIsPreviewedAndSaved() {
        View p = openOwnProfile();
        Dialog sig = settings(p, "İmzayı Düzenle", R.id.edtxRRMsg);
        // Prefilled with the seeded signature.
        assertEquals("Evbetec ile her gün.", field(sig, R.id.edtxRRMsg).trim());
        type(sig, R.id.edtxRRMsg, "[B]Yeni[/B] imza");
        // The extra button opens a preview dialog; the signature is saved only by that dialog's
        // button, as the check after the wait shows.
        sig.findViewById(R.id.btnRReplyMsgExtra).performClick();
        // The latest dialog must differ from sig, be showing and hold the rendered text, in which
        // the bold tags are gone and Yeni imza is left.
        waitFor("the preview", () -> ShadowDialog.getLatestDialog() != sig && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txvRUserMsg) != null
                && text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txvRUserMsg).contains("Yeni imza"));
        assertEquals("Evbetec ile her gün.", forum.members.get(40).signature);
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.btnRReplyMsg).performClick();
        waitFor("the toast", () -> ShadowToast.showedToast("İmzanız kaydedildi."));
        // Stored as typed, tags included.
        assertEquals("[B]Yeni[/B] imza", forum.members.get(40).signature);
    }

    @Test
    public void friendRequestsAreAcceptedOrRejected() {
        // Two requests kept in insertion order, 57 then 100001, so row 0 is 57.
        forum.members.get(40).friendRequests.add(57);
        forum.members.get(40).friendRequests.add(100001);
        View p = openOwnProfile();
        Dialog reqs = settings(p, "Görüşülenler & Arkadaşlar", R.id.lstReqs);
        ListView list = (ListView) reqs.findViewById(R.id.lstReqs);
        assertEquals(2, list.getAdapter().getCount());
        // Selects the request; with the reject radio left unset, Done accepts it.
        clickRow(list, 0);
        reqs.findViewById(R.id.btnReqsDone).performClick();
        waitFor("the toast", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        waitFor("the friendship", () -> forum.members.get(40).friends.contains(57));
        // Accepting adds each member to the other's friends.
        assertTrue(forum.members.get(57).friends.contains(40));

        // Row 0 is now 100001, because the accepted request is gone.
        reqs = settings(p, "Görüşülenler & Arkadaşlar", R.id.lstReqs);
        clickRow((ListView) reqs.findViewById(R.id.lstReqs), 0);
        ((RadioButton) reqs.findViewById(R.id.rdbRejectReqs)).setChecked(true);
        reqs.findViewById(R.id.btnReqsDone).performClick();
        // Empty requests show both that accepting removed 57 and that rejecting removed 100001,
        // which stays out of the friends.
        waitFor("the rejection", () -> forum.members.get(40).friendRequests.isEmpty());
        assertFalse(forum.members.get(40).friends.contains(100001));
    }

    @Test
    public void emailAndPasswordAreChecked() {
        View p = openOwnProfile();
        Dialog pass = settings(p, "E-Posta/Şifre Değiştir", R.id.btnPPSave);
        // Prefilled with the stored address, which the Member constructor builds from the name and
        // a fixed domain.
        assertEquals("mehmet@evbetec.org", field(pass, R.id.edtxPPNewEmail1));
        // The checks run in this order: current password valid, new passwords equal, new e-mails
        // equal; each step fixes one problem and meets the next.
        type(pass, R.id.edtxPPCurrentPass, "gi");
        pass.findViewById(R.id.btnPPSave).performClick();
        // A two-letter current password is refused.
        assertEquals("Lütfen geçerli bir şifre giriniz.", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.edtxPPCurrentPass, "gizli%123");
        type(pass, R.id.edtxPPNewPass1, "yeni%4567");
        type(pass, R.id.edtxPPNewPass2, "yeni%4568");
        pass.findViewById(R.id.btnPPSave).performClick();
        assertEquals("Girdiğiniz şifreler uyuşmuyor.", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.edtxPPNewPass2, "yeni%4567");
        // Email1 still holds the old address, so the two e-mail fields differ.
        type(pass, R.id.edtxPPNewEmail2, "baska@evbetec.org");
        pass.findViewById(R.id.btnPPSave).performClick();
        assertEquals("Girdiğiniz E-Mailler uyuşmuyor.", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.edtxPPNewEmail1, "yeni@evbetec.org");
        type(pass, R.id.edtxPPNewEmail2, "yeni@evbetec.org");
        pass.findViewById(R.id.btnPPSave).performClick();
        // The one submit saves both the password and the e-mail.
        waitFor("the new password", () -> forum.members.get(40).password.equals("yeni%4567"));
        assertEquals("yeni@evbetec.org", forum.members.get(40).email);
    }

    @Test
    public void optionsOpenAsStoredAndAreSaved() {
        View p = openOwnProfile();
        Dialog opts = settings(p, "Ayarları Değiştir", R.id.btnUsSave);
        // The info-mail and user-mail boxes mirror options[0] and options[1], seeded true and
        // false; the invisible box is hidden for a member who is not a moderator.
        assertTrue(((CheckBox) opts.findViewById(R.id.cbxUsInfoMails)).isChecked());
        assertFalse(((CheckBox) opts.findViewById(R.id.cbxUsUserMails)).isChecked());
        assertEquals(View.GONE, opts.findViewById(R.id.cbxUsInvisible).getVisibility());
        ((CheckBox) opts.findViewById(R.id.cbxUsInfoMails)).setChecked(false);
        ((CheckBox) opts.findViewById(R.id.cbxUsVmFilter)).setChecked(true);
        // Clearing info mails and setting the VM filter should turn options[0] false and
        // options[8] true, while the rest keep their seeded values.
        opts.findViewById(R.id.btnUsSave).performClick();
        // options[8] turning true marks that the save has arrived.
        waitFor("the stored options", () -> forum.members.get(40).options[8]);
        assertEquals("[false, false, true, false, false, false, true, true, true]", java.util.Arrays.toString(forum.members.get(40).options));

        Forum.Member me = forum.members.get(40);
        // Making 40 a moderator shows the invisible box, which opens checked from invisible.
        me.moderator = true;
        me.invisible = true;
        Dialog modOpts = settings(p, "Ayarları Değiştir", R.id.btnUsSave);
        assertTrue(((CheckBox) modOpts.findViewById(R.id.cbxUsInvisible)).isChecked());
        ((CheckBox) modOpts.findViewById(R.id.cbxUsVmFilter)).setChecked(false);
        // Only the filter is cleared and the invisible box stays checked, so invisible must stay
        // true.
        modOpts.findViewById(R.id.btnUsSave).performClick();
        waitFor("the saved options", () -> !me.options[8]);
        assertTrue(me.invisible);
    }

    @Test
    public void theAvatarIsChanged() {
        View p = openOwnProfile();
        Dialog avatar = settings(p, "Üye Resmini Değiştir", R.id.btnAvatarDone);
        // The current avatar is polled until its drawable is set.
        waitFor("the current avatar", () -> ((android.widget.ImageView) avatar.findViewById(R.id.imgCurrentAvatar)).getDrawable() != null);
        type(avatar, R.id.edtxAvatar, "http://www.evbetec.org/images/avatars/yeni.gif");
        avatar.findViewById(R.id.btnAvatarDone).performClick();
        waitFor("the toast", () -> ShadowToast.showedToast("Değişiklikler kaydedildi."));
        assertEquals("http://www.evbetec.org/images/avatars/yeni.gif", forum.members.get(40).avatar);

        Dialog again = settings(p, "Üye Resmini Değiştir", R.id.btnAvatarDone);
        ((RadioButton) again.findViewById(R.id.rdbNoAvatar)).setChecked(true);
        // The no-avatar radio stores an empty avatar.
        again.findViewById(R.id.btnAvatarDone).performClick();
        waitFor("no avatar", () -> forum.members.get(40).avatar.isEmpty());
    }
}
