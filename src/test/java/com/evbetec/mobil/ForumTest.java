/*
 * Runs the read-only forum screens against the seeded forum: the home lists, the options on a
 * forum row, the paged thread list, the paged thread view, the options on a post, and the groups
 * and online dialogs. Each test logs in through openForumTab or openForum and then taps rows and
 * picks dialog items. It checks adapter getters and the row views that getView builds. Profile
 * taps are checked through the "data" argument of the fragment they open. Some tests first change
 * the forum model, so later checks can see that change.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumTest extends ForumHarness {

    @Test
    public void homeShowsListsForumsAndOnlineMembers() {
        openForumTab();
        TopicListAdapter latest = (TopicListAdapter) ((ListView) activity.findViewById(R.id.lstTop15)).getAdapter();
        assertEquals("Hoş geldiniz", latest.getTopic(0));
        // The link is built from the section slug, a numeric thread id and a slug of the title, so
        // the id is matched with a pattern.
        assertTrue(latest.getLink(0).matches("http://www.evbetec.org/genel-sohbet/[0-9]+-hos-geldiniz.html"));
        TopicListAdapter help = (TopicListAdapter) ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter();
        // Before the test adds threads, the help centre list holds the single seeded thread.
        assertEquals(1, help.getCount());
        assertEquals("Nasıl konu açılır", help.getTopic(0));
        CategoryAdapter cats = (CategoryAdapter) forums().getAdapter();
        assertEquals(2, cats.getCount());
        // Forum names, and the last topic names below, carry surrounding whitespace from the
        // rendered markup, so they are trimmed before comparing.
        assertEquals("Genel Sohbet", cats.getFrmName(0).trim());
        assertEquals("http://www.evbetec.org/genel-sohbet/", cats.getFrmLink(0));
        assertEquals("Hoş geldiniz", cats.getLastTopic(0).trim());
        // Some row texts have no getter on the adapter, so a row view is built here and its text
        // views are read.
        View row = cats.getView(0, null, forums());
        assertEquals("Her konuda sohbet", text(row, R.id.txvFrmInfo).trim());
        assertTrue(text(row, R.id.txvFrmSubCatList).contains("Oyunlar"));
        // The statistics line begins with the thread count: five seeded threads.
        assertTrue(text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumInfo).startsWith("Forum İstatistikleri: 5 konu"));
        assertTrue(text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumMods).contains("Moderatör"));
        // The online names are joined with ", " in the order the forum lists them, so the exact
        // string is compared.
        assertEquals("mehmet, ahmet, EvbetecTeam", text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumOnlineUsers));

        // Tapping a section header hides its list, and tapping the split view under it shows the
        // list again.
        activity.findViewById(R.id.txvLastMsgs).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lstTop15).getVisibility());
        activity.findViewById(R.id.vvSplit1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lstTop15).getVisibility());
        activity.findViewById(R.id.txvForum).performClick();
        assertEquals(View.GONE, forums().getVisibility());
        // The second tap shows the forum list again, so the rest of the test works with a visible
        // list.
        activity.findViewById(R.id.txvForum).performClick();

        // Section 3 feeds the help centre list. A new thread there by member 57 should raise that
        // list from 1 to 2 rows after a reload.
        forum.thread(forum.sections.get(3), 57, "Şifremi unuttum", "Ne yapmalıyım?", System.currentTimeMillis());
        // The reload icon fetches the home page again, and the wait polls until the help list has
        // 2 rows.
        activity.findViewById(R.id.imgThtForum).performClick();
        waitFor("the reloaded help list", () -> ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter().getCount() == 2);
        forum.thread(forum.sections.get(3), 57, "Profil resmi", "Nasıl değiştirilir?", System.currentTimeMillis());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefreshForum);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // After a second added thread, the swipe refresh should bring the help list to 3 rows.
        idle(1000);
        waitFor("the swiped help list", () -> ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter().getCount() == 3);

        android.widget.ScrollView scroll = (android.widget.ScrollView) activity.findViewById(R.id.scrollForum);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Without a measured and laid-out window the scroll view has zero height and cannot
        // scroll. A 480×800 layout gives it real bounds.
        decor.layout(0, 0, 480, 800);
        // The first tap of the scroll button on a page at the top moves the view down.
        activity.findViewById(R.id.fabScroll).performClick();
        assertTrue(scroll.getScrollY() > 0);
        // Dispatching the scroll-changed event lets the scroll listeners see the new position. The
        // second tap then brings scrollY back to 0.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        activity.findViewById(R.id.fabScroll).performClick();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void forumOptionsOpenTheForumSubForumLastThreadAndLastPoster() {
        // Home row 0 is Genel Sohbet. Its thread list opens through "Kategoriye Git" and holds the
        // two seeded threads of that section.
        Dialog list = openForum(0);
        ForumAdapter threads = (ForumAdapter) ((ListView) list.findViewById(R.id.lstTopicMsgs)).getAdapter();
        assertEquals(2, threads.getCount());
        assertEquals("Önemli: Forum kuralları", threads.getTopicName(0));
        assertEquals("Genel Sohbet", text(list.findViewById(android.R.id.content), R.id.txvTopicCategory).trim());
        // Each dialog is dismissed so that the next clickRow works on the home list, not on the
        // dialog.
        list.dismiss();

        clickRow(forums(), 0);
        pick("Alt Forum(lar)a Git");
        // The sub-forum labels in this list start with a space, so the item text must match
        // exactly.
        pick(" Filmler");
        list = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("Film önerileri", ((ForumAdapter) ((ListView) list.findViewById(R.id.lstTopicMsgs)).getAdapter()).getTopicName(0));
        list.dismiss();

        // Home row 1 is the help centre forum, whose last thread is "Nasıl konu açılır".
        clickRow(forums(), 1);
        pick("Son Konuya Git");
        Dialog topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("Nasıl konu açılır", text(topic.findViewById(android.R.id.content), R.id.txvTopicTitle).trim());
        topic.dismiss();

        clickRow(forums(), 0);
        pick("Son Yazan Üyenin Profiline Git");
        // Member 57 wrote the last post in Genel Sohbet, so the profile fragment receives that
        // member's URL.
        assertEquals("http://www.evbetec.org/members/57.html", topFragment().getArguments().getString("data"));
    }

    @Test
    public void threadListShowsRowsPagesAndRowOptions() {
        for (int i = 0; i < 22; i++) {
            // Adds 22 threads by member 57 to the section behind home row 0. Each is 100 s older
            // than the one before, so "a" is the newest. With the 2 seeded threads this makes 24,
            // which fills page 1 with 20 rows and page 2 with 4.
            forum.thread(forum.sections.get(2), 57, "Sohbet konusu " + (char) ('a' + i), "Metin", System.currentTimeMillis() - 100000L * (i + 1));
        }
        Dialog list = openForum(0);
        ListView rows = (ListView) list.findViewById(R.id.lstTopicMsgs);
        ForumAdapter threads = (ForumAdapter) rows.getAdapter();
        assertEquals(20, threads.getCount());
        // Row 0 keeps the seeded "Önemli: Forum kuralları" thread, so the newest added thread is
        // in row 1.
        View row = threads.getView(1, null, rows);
        assertEquals("Sohbet konusu a", text(row, R.id.txvFrmCatTitle));
        assertTrue(text(row, R.id.txvFrmInfo).contains("zeynep"));
        assertTrue(text(row, R.id.txvFrmFTLastPost).contains("Cevaplar: 0"));
        View screen = list.findViewById(android.R.id.content);
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // The dialog content is laid out at 320×470 to check that the list gets height and that
        // its first row starts inside it.
        screen.layout(0, 0, 320, 470);
        assertTrue(rows.getHeight() > 0 && rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0);
        assertTrue(rows.getChildAt(0).getTop() < rows.getHeight());

        list.findViewById(R.id.btnTopicNext).performClick();
        list = waitForDialogWith(R.id.lstTopicMsgs);
        // The label shows "2" for page 2, which holds the 4 oldest threads.
        assertEquals(4, ((ListView) list.findViewById(R.id.lstTopicMsgs)).getAdapter().getCount());
        assertEquals("2", text(list.findViewById(android.R.id.content), R.id.txvTopicPage));
        list.findViewById(R.id.btnTopicPrev).performClick();
        list = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals(20, ((ListView) list.findViewById(R.id.lstTopicMsgs)).getAdapter().getCount());

        list.findViewById(R.id.txvTopicPage).performClick();
        // Page 0 and an empty entry are both refused with a toast, and the page dialog stays open
        // for the next entry.
        refusePages("0", "");
        enterPage("2");
        list = waitForDialogWith(R.id.lstTopicMsgs);
        rows = (ListView) list.findViewById(R.id.lstTopicMsgs);
        assertEquals(4, rows.getAdapter().getCount());

        // Row 3 of page 2 is the oldest thread, "Hoş geldiniz". Member 12 started it and member 57
        // wrote its last post, as the two profile picks below check.
        clickRow(rows, 3);
        pick("Konuyu Açan Üyenin Profiline Git");
        assertEquals("http://www.evbetec.org/members/12.html", topFragment().getArguments().getString("data"));
        clickRow(rows, 3);
        pick("Son Yazan Üyenin Profiline Git");
        assertEquals("http://www.evbetec.org/members/57.html", topFragment().getArguments().getString("data"));
        clickRow(rows, 3);
        pick("Konuya Git");
        Dialog topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("Hoş geldiniz", text(topic.findViewById(android.R.id.content), R.id.txvTopicTitle));
    }

    /**
     * Reads the page number label of a thread dialog.
     */
    private String page(Dialog topic) {
        return text(topic.findViewById(android.R.id.content), R.id.txvTopicPage);
    }

    @Test
    public void threadViewShowsPostsAndPages() {
        forum.members.get(12).avatar = "http://www.evbetec.org/images/avatars/12.png";
        forum.members.get(12).signature = "[I]ahmet'in imzası[/I]";
        for (int i = 0; i < 20; i++) {
            // Adds 20 replies by member 12, one second apart and in order, which brings the thread
            // to 23 posts. At 10 posts a page this gives pages of 10, 10 and 3. Page 2 then starts
            // with "Ek mesaj 7", after the 3 seeded posts and replies 0 to 6 on page 1.
            forum.reply(forum.threads.values().stream().filter(t -> t.title.equals("Hoş geldiniz")).findFirst().get(),
                    12, "Ek mesaj " + i, System.currentTimeMillis() - 1000L * (20 - i));
        }
        openForumTab();
        Dialog topic = openHelloThread();
        TopicMsgsAdapter posts = posts(topic);
        ListView rows = (ListView) topic.findViewById(R.id.lstTopicMsgs);
        assertEquals(10, posts.getCount());
        assertEquals("Hoş geldiniz", text(topic.findViewById(android.R.id.content), R.id.txvTopicTitle));
        assertEquals("Genel Sohbet", text(topic.findViewById(android.R.id.content), R.id.txvTopicCategory));
        assertEquals("1", page(topic));
        View first = posts.getView(0, null, rows);
        assertEquals("ahmet", text(first, R.id.txvUserName));
        // Member 12 is in the online list, so the row shows the online state.
        assertTrue(text(first, R.id.txvUserOnlineState).contains("Online"));
        assertTrue(text(first, R.id.txvUserRank).contains("Moderatör"));
        assertTrue(text(first, R.id.txvTopicMain).startsWith("Foruma hoş geldiniz!"));
        assertTrue(text(first, R.id.txvUserSignature).contains("ahmet'in imzası"));
        assertTrue(text(first, R.id.txvUserMsgCount).contains("22"));
        assertTrue(text(first, R.id.txvUserThnk1).endsWith("1"));
        // The edit button is hidden on another member's post and shown on mehmet's own post in row
        // 1.
        assertEquals(View.GONE, first.findViewById(R.id.btnEditMsg).getVisibility());
        assertTrue(posts.getReplyLink(0).startsWith("http://www.evbetec.org/newreply.php?do=newreply&p="));
        assertTrue(posts.getReportUrl(0).startsWith("http://www.evbetec.org/report.php?p="));
        View own = posts.getView(1, null, rows);
        assertEquals("mehmet", text(own, R.id.txvUserName));
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnEditMsg).getVisibility());
        // Row 2 is member 57's post, which member 12 has thanked.
        assertTrue(text(posts.getView(2, null, rows), R.id.txvThankers).contains("ahmet"));

        topic.findViewById(R.id.btnTopicNext).performClick();
        topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("2", page(topic));
        // The new adapter's view is built with the earlier ListView as parent; only the text is
        // read.
        assertEquals("Ek mesaj 7", text(posts(topic).getView(0, null, rows), R.id.txvTopicMain).trim());
        topic.findViewById(R.id.btnTopicPrev).performClick();
        topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("1", page(topic));

        topic.findViewById(R.id.txvTopicPage).performClick();
        // Page 250 is past the last page (3), so it is refused like an empty entry.
        refusePages("250", "");
        // The last-page button skips typing and opens page 3, which holds the 3 newest replies.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSetLastPage).performClick();
        topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("3", page(topic));
        assertEquals(3, posts(topic).getCount());
        topic.findViewById(R.id.txvTopicPage).performClick();
        // A valid number typed into the same picker opens page 2.
        enterPage("2");
        topic = waitForDialogWith(R.id.lstTopicMsgs);
        assertEquals("2", page(topic));
    }

    @Test
    public void postOptionsThatRead() {
        openForumTab();
        Dialog topic = openHelloThread();
        ListView rows = (ListView) topic.findViewById(R.id.lstTopicMsgs);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clickRow(rows, 0);
        pick("Mesajı Kopyala");
        // Post 0 is member 12's welcome post; copying it puts the post text on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Foruma hoş geldiniz!"));
        clickRow(rows, 1);
        pick("İmzayı Kopyala");
        // Row 1 is mehmet's post, so the copied signature is mehmet's.
        assertEquals("Evbetec ile her gün.", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
        clickRow(rows, 0);
        pick("Mesajdaki Linkleri Göster");
        // The welcome post holds exactly one link, to the help centre section.
        checkTheOnlyLink("http://www.evbetec.org/yardim-merkezi/");
        clickRow(rows, 2);
        pick("Üye Profiline Git");
        assertEquals("http://www.evbetec.org/members/57.html", topFragment().getArguments().getString("data"));
    }

    @Test
    public void groupsAndOnlineMembersOpenProfiles() {
        // The second profile field is shown in the groups row as "Nereden: Ankara".
        forum.members.get(12).fields[1] = "Ankara";
        openForumTab();
        activity.findViewById(R.id.txvForumMods).performClick();
        Dialog groups = waitForDialogWith(R.id.lstTmpPicker);
        ListView members = (ListView) groups.findViewById(R.id.lstTmpPicker);
        // The groups dialog shows before its member list is loaded, so the wait needs the adapter.
        waitFor("the groups", () -> members.getAdapter() != null);
        assertEquals(2, members.getAdapter().getCount());
        // Group rows carry https profile URLs, and the fragment receives that URL as the row gives
        // it.
        assertEquals("https://www.evbetec.org/members/12.html", ((UserFriendsAdapter) members.getAdapter()).getUserUrl(1));
        assertTrue(text(members.getAdapter().getView(1, null, members), R.id.txvKullanici).endsWith("Nereden: Ankara"));
        clickRow(members, 1);
        assertEquals("https://www.evbetec.org/members/12.html", topFragment().getArguments().getString("data"));
        // Popping the profile fragment returns to the forum home before the online names are
        // tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.txvForumOnlineUsers).performClick();
        Dialog online = ShadowDialog.getLatestDialog();
        ListView names = (ListView) online.findViewById(R.id.lstSearchUser);
        assertEquals(3, names.getAdapter().getCount());
        ((EditText) online.findViewById(R.id.edtxSearchUser)).setText("ahm");
        // The filter runs through the main looper, so idling lets "ahm" narrow the 3 names to
        // ahmet alone.
        idle(200);
        assertEquals(1, names.getAdapter().getCount());
        clickRow(names, 0);
        assertEquals("http://www.evbetec.org/members/12.html", topFragment().getArguments().getString("data"));
    }
}
