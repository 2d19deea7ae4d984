package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumTest extends AppHarness {

    private ListView forums() {
        return (ListView) activity.findViewById(R.id.lstForum);
    }

    private void openForumTab() {
        loginAsMehmet();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor("the forum home", () -> shown(R.id.lstForum) && forums().getAdapter() != null);
    }

    private Dialog waitForDialogWith(int id) {
        waitFor("a dialog with " + activity.getResources().getResourceEntryName(id), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null
                && (id != R.id.lstTopicMsgs || ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getAdapter() != null));
        return ShadowDialog.getLatestDialog();
    }

    private Fragment topFragment() {
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    @Test
    public void homeShowsListsForumsAndOnlineMembers() {
        openForumTab();
        TopicListAdapter latest = (TopicListAdapter) ((ListView) activity.findViewById(R.id.lstTop15)).getAdapter();
        assertEquals("Hoş geldiniz", latest.getTopic(0));
        assertTrue(latest.getLink(0).matches("http://www.evbetec.org/genel-sohbet/[0-9]+-hos-geldiniz.html"));
        TopicListAdapter help = (TopicListAdapter) ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter();
        assertEquals(1, help.getCount());
        assertEquals("Nasıl konu açılır", help.getTopic(0));
        CategoryAdapter cats = (CategoryAdapter) forums().getAdapter();
        assertEquals(2, cats.getCount());
        assertEquals("Genel Sohbet", cats.getFrmName(0).trim());
        assertEquals("http://www.evbetec.org/genel-sohbet/", cats.getFrmLink(0));
        assertEquals("Hoş geldiniz", cats.getLastTopic(0).trim());
        View row = cats.getView(0, null, forums());
        assertEquals("Her konuda sohbet", text(row, R.id.txvFrmInfo).trim());
        assertTrue(text(row, R.id.txvFrmSubCatList).contains("Oyunlar"));
        assertTrue(text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumInfo).startsWith("Forum İstatistikleri: 5 konu"));
        assertTrue(text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumMods).contains("Moderatör"));
        assertEquals("mehmet, ahmet, EvbetecTeam", text(activity.findViewById(R.id.rlFrmInfo), R.id.txvForumOnlineUsers));

        activity.findViewById(R.id.txvLastMsgs).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lstTop15).getVisibility());
        activity.findViewById(R.id.vvSplit1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lstTop15).getVisibility());
        activity.findViewById(R.id.txvForum).performClick();
        assertEquals(View.GONE, forums().getVisibility());
        activity.findViewById(R.id.txvForum).performClick();

        forum.thread(forum.sections.get(3), 57, "Şifremi unuttum", "Ne yapmalıyım?", System.currentTimeMillis());
        activity.findViewById(R.id.imgThtForum).performClick();
        waitFor("the reloaded help list", () -> ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter().getCount() == 2);
        forum.thread(forum.sections.get(3), 57, "Profil resmi", "Nasıl değiştirilir?", System.currentTimeMillis());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefreshForum);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle(1000);
        waitFor("the swiped help list", () -> ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.lstHelpCenter)).getAdapter().getCount() == 3);

        android.widget.ScrollView scroll = (android.widget.ScrollView) activity.findViewById(R.id.scrollForum);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        activity.findViewById(R.id.fabScroll).performClick();
        assertTrue(scroll.getScrollY() > 0);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        activity.findViewById(R.id.fabScroll).performClick();
        assertEquals(0, scroll.getScrollY());
    }
}
