/*
 * Drives the profile screen under Robolectric against the in-memory forum in `forum`, covering
 * what a member reads: profile fields, visitor messages with their paging and row menus, last
 * visitors, the about-me view and the lists behind the properties button. Each test seeds or
 * changes forum state, opens a profile through the harness, clicks views and menu entries, and
 * then polls with waitFor until the loads settle. The asserted numbers follow from the forum's
 * seed. Member 40 is the one whose own profile opens, with two visitor messages, two posts and
 * members 12 and 57 as last visitors. Dialogs the app stacks are read through ShadowDialog, mostly
 * as the latest one.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import forum.Forum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Inherits the activity, the forum and the helpers from ProfileHarness; the counts below assume
 * each test begins from the forum's seeded state.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileHarness {

    /** The rows of the list in the dialog on top, or -1 while another dialog is on top. */
    private int shownRows() {
        // Gives -1 rather than failing while no dialog shows or its list has no adapter yet, so
        // waitFor predicates can poll it during loads; 0 is a real empty page, as the page past
        // the last in the category check expects.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.lstTopicMsgs);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void ownProfileShowsTheMembersFieldsAndTheSettingsButton() {
        // Member 40's seed gives the expected values: two visitor messages (from 57 half a day
        // ago, the newest, then from 12 two days ago), two posts (a reply in Hoş geldiniz and the
        // thread En sevdiğiniz oyun) and the visitors 12 then 57.
        View p = openOwnProfile();
        assertEquals("mehmet", text(p, R.id.txvPrfName).trim());
        assertEquals("Online", text(p, R.id.txvPrfOnlineState));
        assertEquals("Üye", text(p, R.id.txvPrfRank));
        // Only the shape of the dates is checked, a two-two-four digit date with a time for the
        // last activity and without one for registration, since the seeded times move with the
        // clock.
        assertTrue(text(p, R.id.txvPrfLastAct).matches("[0-9]{2}-[0-9]{2}-[0-9]{4} [0-9]{2}:[0-9]{2}"));
        assertTrue(text(p, R.id.txvPrfRegistrationDate).matches("[0-9]{2}-[0-9]{2}-[0-9]{4}"));
        assertEquals("2", text(p, R.id.txvPrfMessageCount));
        assertEquals("ahmet zeynep", text(p, R.id.txvPrfLastVisitors).trim());
        // Polled rather than asserted at once, as the test expects the picture to arrive after the
        // text.
        waitFor("the avatar", () -> ((android.widget.ImageView) p.findViewById(R.id.imgPrfPic)).getDrawable() != null);
        VmsAdapter vms = vms(p);
        assertEquals(2, vms.getCount());
        // Row 0 is the newest message, the one from member 57.
        assertEquals("Selam!", vms.getMsg(0));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btnPrfProfileSettings).getVisibility());
    }

    @Test
    public void anotherMembersProfileHasNoSettingsButtonAndReloads() {
        // Member 12 is a moderator in the seed and has one visitor message, written by 40.
        View p = openProfileOf(12);
        assertEquals("ahmet", text(p, R.id.txvPrfName).trim());
        assertEquals("Moderatör", text(p, R.id.txvPrfRank));
        assertEquals(View.GONE, p.findViewById(R.id.btnPrfProfileSettings).getVisibility());
        // Member 12's seeded visitor list already begins with 40; the check is that the visit
        // leaves the viewer first.
        assertEquals(Integer.valueOf(40), forum.members.get(12).visitors.get(0));
        // Adds a second message to 12's profile without going through the app, so it can only
        // appear after the refresh below, taking the list from 1 row to 2.
        forum.vm(12, 57, "Yeni mesaj", System.currentTimeMillis());
        // The support library keeps the refresh listener in the private field mListener; the next
        // line fetches it by reflection and calls onRefresh directly, in place of a pull gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) p.findViewById(R.id.swiperefreshProfile);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle(1000);
        waitFor("the new message", () -> vms(p) != null && vms(p).getCount() == 2);
    }

    @Test
    public void visitorMessagesArePaged() {
        // Twelve more messages from 12, all three days old and one second apart, so they sort
        // after both seeded ones; 14 messages in all make a full page of 10 and a second page of
        // 4.
        for (int i = 0; i < 12; i++) {
            forum.vm(40, 12, "Mesaj " + i, System.currentTimeMillis() - 3 * Forum.DAY - i * 1000L);
        }
        View p = openOwnProfile();
        assertEquals(10, vms(p).getCount());
        // Clicking the page label asks for a page number; refusePages is handed a number far past
        // the last page and an empty entry before page 2 is entered.
        p.findViewById(R.id.txvPrfVmPage).performClick();
        refusePages("500", "");
        enterPage("2");
        // Waits for the profile layout to be visible again and for 4 rows, the remainder of 14
        // after 10.
        waitFor("page 2", () -> p.findViewById(R.id.rlProf).getVisibility() == View.VISIBLE && vms(p).getCount() == 4);
        assertEquals("2", text(p, R.id.txvPrfVmPage).trim());
    }

    @Test
    public void visitorMessageOptions() {
        // Gives member 12, the sender of row 1, the colour the test expects to be drawn struck
        // through; member 57 keeps the default #000000.
        forum.members.get(12).colour = "#585858";
        View p = openOwnProfile();
        ListView list = (ListView) p.findViewById(R.id.lstPrfMsgs);
        // Row 1 is 12's welcome message, the older of the two seeded on 40's profile.
        View row = vms(p).getView(1, null, list);
        TextView sender = (TextView) row.findViewById(R.id.txvMsgBaslik);
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, sender.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Binds row 0 into the same view to check that a recycled row clears the strike-through
        // flag instead of keeping row 1's.
        vms(p).getView(0, row, list);
        assertEquals(0, sender.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The row is clicked anew before each entry, so each pick comes from a fresh menu.
        clickRow(list, 1);
        pick("Mesajı Kopyala");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Merhaba mehmet, hoş geldin!"));
        clickRow(list, 1);
        pick("Mesajdaki Linkleri Göster");
        // The one link in 12's welcome message.
        checkTheOnlyLink("http://www.evbetec.org/genel-sohbet/");
        clickRow(list, 1);
        pick("Mesajı Göster");
        // Mesajı Göster is expected to show the text in a snackbar.
        waitFor("the message", () -> activity.findViewById(R.id.snackbar_text) != null);

        clickRow(list, 1);
        pick("Aralarında Geçen Konuşmalar");
        // Both the page label and a list adapter must be present before the rows are counted.
        waitFor("the conversation", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txvNmPage) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTmpPicker)).getAdapter() != null);
        ListView between = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTmpPicker);
        // The messages between 40 and 12 are 40's on 12's profile (a day old) and 12's on 40's
        // (two days old), so there are 2 rows with the newer one first.
        assertEquals(2, between.getAdapter().getCount());
        assertEquals("Teşekkürler ahmet.", ((VmsAdapter) between.getAdapter()).getMsg(0));
        // Dismissed so the following menus and dialogs are not read from this one.
        ShadowDialog.getLatestDialog().dismiss();
        clickRow(list, 0);
        pick("Mesajı Kopyala");
        // Row 0 is member 57's Selam!, copied whole.
        assertEquals("Selam!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickRow(list, 1);
        pick("Profile Git");
        // top() is expected to hold the opened profile, whose data argument carries member 12's
        // page address.
        assertEquals("http://www.evbetec.org/members/12.html", top().getArguments().getString("data"));
    }

    @Test
    public void lastVisitorsOpenTheOnePicked() {
        View p = openOwnProfile();
        // The last visitors line lists 12 and 57; picking 57's name must open member 57.
        p.findViewById(R.id.txvPrfLastVisitors).performClick();
        pick("zeynep");
        assertEquals("http://www.evbetec.org/members/57.html", top().getArguments().getString("data"));
    }

    @Test
    public void moreInfoSwitchesToAboutMeAndBack() {
        View p = openOwnProfile();
        // Clicking the avatar switches to the about-me view, which joins fields 0 and 1 with the
        // signature.
        p.findViewById(R.id.imgPrfPic).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.scrlPrfMoreInfo).getVisibility());
        String info = text(p, R.id.txvPrfMoreInfo);
        assertTrue(info, info.contains("Kitap okumayı severim.") && info.contains("İzmir") && info.contains("Evbetec ile her gün."));
        // A click on the info text switches back to the message list, and the message count label
        // switches to the info again.
        p.findViewById(R.id.txvPrfMoreInfo).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.scrlPrfMoreInfo).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.lstPrfMsgs).getVisibility());
        p.findViewById(R.id.txvPrfMessageCountLbl).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.scrlPrfMoreInfo).getVisibility());
    }

    @Test
    public void propertiesListThreadsPostsAndFriends() {
        // Twelve replies by 40 in the first thread inserted, Forum kuralları (threads keeps
        // insertion order), each a second older than the last; with 40's two seeded posts that
        // makes 14, paged 10 and 4.
        for (int i = 0; i < 12; i++) {
            forum.reply(forum.threads.values().iterator().next(), 40, "Cevap " + i, System.currentTimeMillis() - i * 1000L);
        }
        // Four friends for each id, numbered id*10 to id*10+3 (120-123, 570-573, 1000010-1000013);
        // with the seeded friend 12 that makes 13, paged 10 and 3.
        for (int id : new int[] {12, 57, 100001}) {
            for (int i = 0; i < 4; i++) {
                forum.member(id * 10 + i, "arkadas" + id + i, "x").joined = 0;
                forum.members.get(40).friends.add(id * 10 + i);
            }
        }
        View p = openOwnProfile();
        p.findViewById(R.id.btnPrfProperties).performClick();
        pick("Mesajlarını Göster");
        Dialog msgs = waitFor(R.id.lstTopicMsgs);
        ListView rows = (ListView) msgs.findViewById(R.id.lstTopicMsgs);
        assertEquals(10, rows.getAdapter().getCount());
        // Row 0 is the newest reply, in Forum kuralları, and its text is expected to end with the
        // thread title.
        assertTrue(rows.getAdapter().getItem(0).toString().endsWith("Forum kuralları"));
        msgs.findViewById(R.id.btnTopicNext).performClick();
        waitFor("page 2 of the posts", () -> shownRows() == 4);
        // Takes the dialog on top anew rather than reusing msgs, so the click lands on the dialog
        // now showing page 2.
        msgs = ShadowDialog.getLatestDialog();
        msgs.findViewById(R.id.btnTopicPrev).performClick();
        msgs = waitFor(R.id.lstTopicMsgs);
        waitFor("page 1 of the posts", () -> shownRows() == 10);
        msgs = ShadowDialog.getLatestDialog();
        // The page label takes a typed page number.
        msgs.findViewById(R.id.txvTopicPage).performClick();
        enterPage("2");
        waitFor("page 2 again", () -> shownRows() == 4);
        rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs);
        // With the 14 posts newest first, page 2 holds replies 10 and 11, then 40's reply in Hoş
        // geldiniz, then the opening post of En sevdiğiniz oyun; row 2 is that reply, hence the
        // title asserted below.
        clickRow(rows, 2);
        pick("Mesaja Git");
        Dialog topic = waitFor(R.id.lstTopicMsgs);
        assertEquals("Hoş geldiniz", text(topic.findViewById(android.R.id.content), R.id.txvTopicTitle).trim());
        topic.dismiss();

        p.findViewById(R.id.btnPrfProperties).performClick();
        pick("Mesajlarını Göster");
        // Row 0 of page 1 is again a reply in Forum kuralları, so Kategoriye Git opens its
        // section, Genel Sohbet.
        clickRow((ListView) waitFor(R.id.lstTopicMsgs).findViewById(R.id.lstTopicMsgs), 0);
        pick("Kategoriye Git");
        Dialog category = waitFor(R.id.lstTopicMsgs);
        // The sticky thread comes first, its name prefixed with Önemli:.
        assertEquals("Önemli: Forum kuralları", ((ForumAdapter) ((ListView) category.findViewById(R.id.lstTopicMsgs)).getAdapter()).getTopicName(0));
        category.findViewById(R.id.btnTopicNext).performClick();
        // Genel Sohbet holds only two threads, so the next page is empty and shownRows gives 0,
        // not -1.
        waitFor("the page past the last", () -> shownRows() == 0);
        ShadowDialog.getLatestDialog().dismiss();

        p.findViewById(R.id.btnPrfProperties).performClick();
        pick("Konularını Göster");
        Dialog threads = waitFor(R.id.lstTopicMsgs);
        // The only thread member 40 started.
        assertEquals("En sevdiğiniz oyun", ((ForumAdapter) ((ListView) threads.findViewById(R.id.lstTopicMsgs)).getAdapter()).getTopicName(0));
        threads.dismiss();

        p.findViewById(R.id.btnPrfProperties).performClick();
        pick("Arkadaşlarını Göster");
        Dialog friends = waitFor(R.id.lstTopicMsgs);
        ListView people = (ListView) friends.findViewById(R.id.lstTopicMsgs);
        assertEquals(10, people.getAdapter().getCount());
        friends.findViewById(R.id.btnTopicNext).performClick();
        // 13 friends: 10 on page 1 and 3 on page 2.
        waitFor("page 2 of the friends", () -> shownRows() == 3);
        people = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs);
        // Read before the click so the opened profile can be compared with it.
        String url = ((UserFriendsAdapter) people.getAdapter()).getUserUrl(0);
        clickRow(people, 0);
        assertEquals(url, top().getArguments().getString("data"));
    }
}
