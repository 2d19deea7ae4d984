/*
 * Robolectric tests that drive the main activity through login against the harness's fake forum.
 * They cover the logged-out form with its addition captcha, a successful login that shows three
 * tabs, an unlocked drawer, a summary notification and a started background service, the rejection
 * of bad input, the reuse of a remembered session, and the maintenance and registration messages.
 * Each test changes the forum's state before launching, because the app reads that state while it
 * logs in.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webkit.HtmlUnitWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    @Test
    public void startLoggedOutShowsTheFormWithTheCaptchaQuestion() {
        launch();
        // Right after launch the loading overlay is up and the form scroller is hidden. These two
        // checks must come before the wait, which lasts until the form appears.
        assertEquals(true, shown(R.id.rlLoading));
        assertEquals(false, shown(R.id.scroller));
        waitFor("the login form", () -> shown(R.id.scroller));
        // The hint must be an addition of two whole numbers, such as "Güvenlik Sorusu: 3 + 4 = ?".
        // Other tests answer it through captchaSum().
        assertTrue(((TextView) activity.findViewById(R.id.edtxCaptcha)).getHint().toString()
                .matches("Güvenlik Sorusu: [0-9]+ \\+ [0-9]+ = \\?"));
        assertEquals(false, shown(R.id.rlLoading));
    }

    @Test
    public void logInShowsTabsDrawerNotificationAndStartsTheService() {
        // Adds one friend request for member 40. The notification then reports 1 private message +
        // 1 visitor message + 1 friend request = 3.
        forum.members.get(40).friendRequests.add(57);
        loginAsMehmet();
        // The title starts with a space before the name, and the welcome text likewise has two
        // spaces after "Sayın".
        assertEquals(" mehmet", activity.getTitle().toString());
        assertTrue(((android.webkit.WebView) activity.findViewById(R.id.webView)).getUrl().startsWith("https://evbetec.org"));
        assertTrue(((TextView) activity.findViewById(R.id.txvTht2)).getText().toString()
                .startsWith("Hoşgeldiniz Sayın  mehmet"));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mesajlar", tabs.getTabAt(0).getText().toString());
        assertEquals("Forum", tabs.getTabAt(1).getText().toString());
        assertEquals("Profil", tabs.getTabAt(2).getText().toString());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The login summary is posted as notification id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("3 yeni bildirimiz var.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big text has one line per kind of news, and each line ends with " \n".
        assertEquals("Özel Mesajlar: 1 \nZiyaretçi Mesajları: 1 \nArkadaşlık İstekleri: 1 \n",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Login also starts AppService. MenuTest keeps this same intent to run the service again.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void wrongInputIsRefused() {
        launch();
        // A username and password that are both too short each get a field error.
        submitLogin("me", "gi", "5", false);
        assertNotNull(((EditText) activity.findViewById(R.id.edtxKad)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.edtxPass)).getError());

        // Sending one more than the correct sum puts the error on the captcha field itself.
        submitLogin("mehmet", "gizli%123", String.valueOf(Integer.parseInt(captchaSum()) + 1), false);
        assertEquals("Güvenlik sorusunu yanlış girdiniz.", ((EditText) activity.findViewById(R.id.edtxCaptcha)).getError().toString());

        // An answer that is not a number is reported by a toast instead of a field error.
        submitLogin("mehmet", "gizli%123", "beş", false);
        assertEquals("Güvenlik sorusunu yanlış girdiniz.", ShadowToast.getTextOfLatestToast());

        // The captcha is right but the password is wrong. The form returns with a fresh captcha
        // hint and an empty password field, and the tabs never show.
        submitLogin("mehmet", "yanlis99", captchaSum(), false);
        waitFor("the form with a new captcha", () -> shown(R.id.scroller)
                && ((TextView) activity.findViewById(R.id.edtxCaptcha)).getHint().length() > 0);
        assertEquals("", ((EditText) activity.findViewById(R.id.edtxPass)).getText().toString());
        assertEquals(false, shown(R.id.tabs));
    }

    @Test
    public void aRememberedSessionGoesStraightToTheTabs() {
        // Logs in with the true flag, then destroys the activity and calls endSession. After that,
        // the relaunch must go to the tabs without showing the form.
        loginAsMehmet(true);
        controller.pause().stop().destroy();
        HtmlUnitWebView.endSession();

        launch();
        waitFor("the tabs", () -> shown(R.id.tabs));
        assertEquals(false, shown(R.id.scroller));
    }

    @Test
    public void maintenanceIsAnnounced() {
        // With the forum's maintenance flag set, login ends in the maintenance toast.
        forum.maintenance = true;
        loginAsMehmet();
        assertTrue(ShadowToast.showedToast("Kısa süreli bir bakım çalışması nedeniyle şu an için hizmet veremiyoruz."));
    }

    @Test
    public void registrationHintShowsASnackbar() {
        launch();
        waitFor("the login form", () -> shown(R.id.scroller));
        // Tapping the registration text shows a snackbar saying that registration is done on the
        // website.
        activity.findViewById(R.id.txvKayit).performClick();
        waitFor("the snackbar", () -> activity.findViewById(R.id.snackbar_text) != null);
        TextView snack = (TextView) activity.findViewById(R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("Kayıtlarımız sitemiz üzerinden yapılmaktadır."));
    }
}
