/*
 * A base class for tests that open member profiles. It logs in, reaches a profile through the
 * Profile tab or the options menu's link dialog, and waits until the profile layout and its
 * visitor-message list are both ready. It also offers a dialog wait keyed by a view id.
 */
package com.evbetec.mobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** Opens profiles the way the app does and waits for them to load. */
public abstract class ProfileHarness extends AppHarness {

    /**
     * Returns null until the profile's messages are loaded, and loaded() relies on that.
     */
    protected VmsAdapter vms(View profile) {
        return (VmsAdapter) ((ListView) profile.findViewById(R.id.lstPrfMsgs)).getAdapter();
    }

    protected View loaded(View profile) {
        // The layout can become visible before the list has an adapter, so both conditions are
        // required.
        waitFor("the profile", () -> profile.findViewById(R.id.rlProf).getVisibility() == View.VISIBLE && vms(profile) != null);
        return profile;
    }

    /** The Profile tab, logged in as mehmet. */
    protected View openOwnProfile() {
        loginAsMehmet();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(200);
        Fragment own = null;
        // The tab's fragment is not found through the drawer_layout container, so this keeps the
        // last ProfileFragment in the manager's list.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            own = f instanceof ProfileFragment ? f : own;
        }
        return loaded(own.getView());
    }

    /** Picks an options-menu item that asks for a link, and enters the link. */
    protected void goTo(int item, String link) {
        // Fills the link into the latest dialog and confirms without waiting, so callers must wait
        // for the outcome themselves.
        shadowOf(activity).clickMenuItem(item);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtxSetPage)).setText(link);
        d.findViewById(R.id.btnSetPage).performClick();
    }

    /** Another member's profile, opened by the options menu's go-to-profile. */
    protected View openProfileOf(int id) {
        loginAsMehmet();
        goTo(R.id.gotoprofile, "http://www.evbetec.org/members/" + id + ".html");
        return loaded(top().getView());
    }

    protected Fragment top() {
        // Gives pending fragment transactions 300 ms to apply before the container is read.
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    protected Dialog waitFor(int id) {
        // Waits for a showing dialog that contains the view. If that view is a ListView, it must
        // also have an adapter, so callers can read rows at once.
        waitFor("a dialog with " + activity.getResources().getResourceEntryName(id), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null
                && (!(ShadowDialog.getLatestDialog().findViewById(id) instanceof ListView)
                    || ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getAdapter() != null));
        return ShadowDialog.getLatestDialog();
    }
}
