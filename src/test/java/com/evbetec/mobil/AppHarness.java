package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import forum.Forum;
import forum.ForumServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts a fresh forum stand-in for each test and drives MainActivity as a user does. */
public abstract class AppHarness {

    protected ForumServer server;
    protected Forum forum;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startForum() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = ForumServer.start();
        forum = server.forum;
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in steps of 100 ms until the condition holds, for at most 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    protected boolean shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Waits for the login form, then types the name, the password and the captcha's sum. */
    protected void submitLogin(String name, String password, String answer, boolean remember) {
        waitFor("the login form", () -> shown(R.id.scroller));
        ((EditText) activity.findViewById(R.id.edtxKad)).setText(name);
        ((EditText) activity.findViewById(R.id.edtxPass)).setText(password);
        ((EditText) activity.findViewById(R.id.edtxCaptcha)).setText(answer);
        ((android.widget.CheckBox) activity.findViewById(R.id.cbxRem)).setChecked(remember);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    protected String captchaSum() {
        waitFor("the login form", () -> shown(R.id.scroller));
        String[] ab = ((TextView) activity.findViewById(R.id.edtxCaptcha)).getHint().toString()
                .replaceAll("[^0-9+]", "").split("[+]");
        return String.valueOf(Integer.parseInt(ab[0]) + Integer.parseInt(ab[1]));
    }

    /** Taps row i of a list, with the row view the adapter makes for it. */
    protected void clickRow(ListView list, int i) {
        shadowOf(list).populateItems();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the item with this text in the latest list dialog. */
    protected void pick(String item) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The latest links dialog lists this one link, which "Linki Aç" opens and "Kopyala" copies. */
    protected void checkTheOnlyLink(String url) {
        ListView links = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTmpPicker);
        assertEquals(1, links.getAdapter().getCount());
        assertEquals(url, links.getAdapter().getItem(0));
        clickRow(links, 0);
        pick("Linki Aç");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
        clickRow(links, 0);
        pick("Kopyala");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Enters each number into the latest page dialog and checks that it is refused with the toast. */
    protected void refusePages(String... numbers) {
        for (String number : numbers) {
            ShadowToast.reset();
            enterPage(number);
            assertEquals("Lütfen geçerli bir sayfa numarası giriniz.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Types a page number into the latest page dialog and presses its button. */
    protected void enterPage(String number) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.edtxSetPage)).setText(number);
        picker.findViewById(R.id.btnSetPage).performClick();
    }

    /** Launches the app and logs in as the seeded member mehmet. */
    protected void loginAsMehmet() {
        loginAsMehmet(false);
    }

    /** The same, with "Beni hatırla" ticked or not. */
    protected void loginAsMehmet(boolean remember) {
        launch();
        submitLogin("mehmet", "gizli%123", captchaSum(), remember);
        waitFor("the tabs", () -> shown(R.id.tabs));
    }
}
