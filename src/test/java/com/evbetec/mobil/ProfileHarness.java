package com.evbetec.mobil;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** Opens profiles the way the app does and waits for them to load. */
public abstract class ProfileHarness extends AppHarness {

    protected VmsAdapter vms(View profile) {
        return (VmsAdapter) ((ListView) profile.findViewById(R.id.lstPrfMsgs)).getAdapter();
    }

    protected View loaded(View profile) {
        waitFor("the profile", () -> profile.findViewById(R.id.rlProf).getVisibility() == View.VISIBLE && vms(profile) != null);
        return profile;
    }

    /** The Profile tab, logged in as mehmet. */
    protected View openOwnProfile() {
        loginAsMehmet();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(200);
        Fragment own = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            own = f instanceof ProfileFragment ? f : own;
        }
        return loaded(own.getView());
    }

    /** Another member's profile, as MainActivity, the forum and the messages open it. */
    protected View openProfileOf(int id) {
        loginAsMehmet();
        ProfileFragment profile = ProfileFragment.getInstance();
        Bundle args = new Bundle();
        args.putString("data", "http://www.evbetec.org/members/" + id + ".html");
        args.putString("who", "nobody");
        profile.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, profile).addToBackStack(null).commit();
        idle(200);
        return loaded(profile.getView());
    }

    protected Fragment top() {
        idle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    protected Dialog waitFor(int id) {
        waitFor("a dialog with " + activity.getResources().getResourceEntryName(id), () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null
                && (!(ShadowDialog.getLatestDialog().findViewById(id) instanceof ListView)
                    || ((ListView) ShadowDialog.getLatestDialog().findViewById(id)).getAdapter() != null));
        return ShadowDialog.getLatestDialog();
    }
}
