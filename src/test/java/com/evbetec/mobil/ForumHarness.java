/*
 * Builds Forum-tab steps on the login harness: log in, select tab 1, wait for the home list's
 * adapter, then tap rows and pick dialog items. Dialog waits poll the latest showing dialog until
 * it holds a given view.
 */
package com.evbetec.mobil;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** Opens the Forum tab and waits for its dialogs. */
public abstract class ForumHarness extends AppHarness {

    protected ListView forums() {
        return (ListView) activity.findViewById(R.id.lstForum);
    }

    protected void openForumTab() {
        loginAsMehmet();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The list can become visible before its data arrives, so the wait also needs the adapter
        // to be set.
        waitFor("the forum home", () -> shown(R.id.lstForum) && forums().getAdapter() != null);
    }

    protected Dialog waitForDialogWith(int id) {
        // For lstTopicMsgs the dialog can show before its rows are loaded, so that id also waits
        // for an adapter; any other id only needs the view to exist.
        waitFor("a dialog with " + activity.getResources().getResourceEntryName(id), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null
                && (id != R.id.lstTopicMsgs || ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getAdapter() != null));
        return ShadowDialog.getLatestDialog();
    }

    protected Fragment topFragment() {
        // Idling 300 ms lets pending fragment transactions run before the drawer container is
        // asked for its current fragment.
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    /** Opens the Forum tab and the thread list of the home's forum row, by its "Kategoriye Git". */
    protected Dialog openForum(int row) {
        openForumTab();
        clickRow(forums(), row);
        pick("Kategoriye Git");
        return waitForDialogWith(R.id.lstTopicMsgs);
    }

    protected Dialog openHelloThread() {
        // Row 0 of the latest-posts list is the seeded "Hoş geldiniz" thread, so the caller must
        // have opened the Forum tab first.
        clickRow((ListView) activity.findViewById(R.id.lstTop15), 0);
        return waitForDialogWith(R.id.lstTopicMsgs);
    }

    protected TopicMsgsAdapter posts(Dialog topic) {
        return (TopicMsgsAdapter) ((ListView) topic.findViewById(R.id.lstTopicMsgs)).getAdapter();
    }

}
