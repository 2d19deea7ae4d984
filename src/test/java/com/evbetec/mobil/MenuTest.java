/*
 * Robolectric tests for the options menu, the navigation drawer, links the app is opened with,
 * access blocks and the background service. They build on ProfileHarness's login and profile
 * helpers. The helpers select drawer items directly, wait for the fragment placed in the
 * drawer_layout container, and run AppService with the intent that MainActivity started it with.
 * The service tests follow a fixed order: log in, take the started-service intent, cancel all
 * notifications, change the fake forum, run the service, then read notifications by id. Id 0 is
 * the news summary, and ids 1 and up are announcements.
 */
package com.evbetec.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import webkit.HtmlUnitWebView;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ProfileHarness {

    /**
     * Fragment transactions do not apply at once, so this waits until the container holds the
     * wanted type. A direct lookup could still return the previous fragment.
     */
    private Fragment topAfter(String what, Class<?> type) {
        waitFor(what, () -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout)));
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    /**
     * Calls the activity's selection handler with the menu item, skipping the drawer UI. It
     * returns the activity that was started, or null when the item shows something in place, as
     * the mission item does.
     */
    private Intent drawer(int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Uses the application's manager, so notifications posted from the activity and from the
     * service are both visible here.
     */
    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs AppService with the intent MainActivity started it with. */
    private ServiceController<AppService> runService(Intent started) {
        // Each call builds a new service instance from the same intent and delivers one start
        // command with flags 0 and start id 1.
        return Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void logOutAsksAndClearsTheAppData() {
        loginAsMehmet(true);
        // Opens and closes the database once, so the file exists before logout. Without this, the
        // later check that the file is gone would prove nothing.
        new SqlDbHandler(activity).getWritableDatabase().close();
        File db = activity.getDatabasePath("thtdb");
        assertTrue(db.exists());
        shadowOf(activity).clickMenuItem(R.id.logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Çıkış yapmak istediğinize emin misiniz?", shadowOf(ask).getMessage().toString());
        // Cancelling keeps the database and starts nothing, even after 2 seconds.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2000);
        assertTrue(db.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the database within 100 ms. About 1.6 seconds later, the home screen
        // is started.
        idle(100);
        assertFalse(db.exists());
        idle(1600);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // A fresh launch after logout shows the login form rather than the tabs, so the stored
        // login was removed along with the data.
        controller.pause().stop().destroy();
        launch();
        waitFor("the login form", () -> shown(R.id.scroller));
        assertFalse(shown(R.id.tabs));
    }

    @Test
    public void goToAThreadOrAProfileByLink() {
        loginAsMehmet();
        // A link that is not one of the forum's thread links only gets a toast. The valid link is
        // taken from the fixture's "Hoş geldiniz" thread.
        goTo(R.id.gototopic, "http://www.example.org/1-konu.html");
        assertEquals("Geçerli bir konu linki giriniz.", ShadowToast.getTextOfLatestToast());
        String hello = forum.threads.values().stream().filter(t -> t.title.equals("Hoş geldiniz")).findFirst().get().url();
        goTo(R.id.gototopic, hello);
        topAfter("the thread", ForumFragment.class);
        // The thread opens in a dialog above ForumFragment. Its list adapter arrives later, so the
        // test waits for it before counting the 3 posts.
        waitFor("the thread view", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs) != null
                && ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs)).getAdapter() != null);
        assertEquals(3, ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // A profile path of the wrong shape is refused, while the /members/12.html form opens
        // member 12.
        goTo(R.id.gotoprofile, "http://www.evbetec.org/profil/12");
        assertEquals("Geçerli bir üye linki giriniz.", ShadowToast.getTextOfLatestToast());
        goTo(R.id.gotoprofile, "http://www.evbetec.org/members/12.html");
        View profile = loaded(topAfter("the profile", ProfileFragment.class).getView());
        assertEquals("ahmet", text(profile, R.id.txvPrfName).trim());
    }

    @Test
    public void drawerItems() {
        loginAsMehmet();
        // Each social or magazine item starts an outside activity. The test checks either its data
        // URI prefix or, for one item, its target package and ACTION_VIEW.
        assertEquals(activity.getString(R.string.facebook), drawer(R.id.nav_facebook).getDataString());
        assertTrue(drawer(R.id.nav_twitter).getDataString().startsWith("twitter://user?screen_name="));
        assertTrue(drawer(R.id.nav_youtube).getDataString().startsWith("vnd.youtube://"));
        Intent instagram = drawer(R.id.nav_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals(activity.getString(R.string.dergi), drawer(R.id.nav_dergi).getDataString());
        // The mission item starts no activity. Instead it shows a dialog whose first text begins
        // with "Misyonumuz".
        assertNull(drawer(R.id.nav_misyon));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        android.view.ViewGroup mission = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(((TextView) ((android.view.ViewGroup) mission.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("Misyonumuz"));

        Intent about = drawer(R.id.nav_hakkinda);
        // Builds AboutActivity from the intent it was started with, so that its text can be read.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Evbetec Mobil\nSürüm 1.0", ((TextView) ((android.view.ViewGroup) aboutScreen.findViewById(android.R.id.content))
                .getChildAt(0)).getText().toString());

        Intent ann = drawer(R.id.nav_ann);
        AnnouncementActivity annScreen = Robolectric.buildActivity(AnnouncementActivity.class, ann).setup().get();
        WebView web = (WebView) annScreen.findViewById(R.id.web);
        waitFor("the blog", () -> web.getUrl() != null);
        // The announcements page URL uses the current year as updated-max and asks for at most 100
        // results.
        assertEquals("https://announcements.example/search?updated-max=" + Calendar.getInstance().get(Calendar.YEAR)
                + "&max-results=100", web.getUrl());
    }

    @Test
    public void openedByALinkOrTheExtra() {
        // When the app is opened with a member link, it shows the login first; after login, member
        // 57's profile replaces it.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.evbetec.org/members/57.html"))).setup();
        activity = controller.get();
        submitLogin("mehmet", "gizli%123", captchaSum(), false);
        View profile = loaded(topAfter("the linked profile", ProfileFragment.class).getView());
        assertEquals("zeynep", text(profile, R.id.txvPrfName).trim());
        controller.pause().stop().destroy();
        HtmlUnitWebView.endSession();

        String hello = forum.threads.values().stream().filter(t -> t.title.equals("Hoş geldiniz")).findFirst().get().url();
        // A thread link works the same way and opens the thread dialog after login.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(hello))).setup();
        activity = controller.get();
        submitLogin("mehmet", "gizli%123", captchaSum(), false);
        topAfter("the linked thread", ForumFragment.class);
        waitFor("the thread view", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lstTopicMsgs) != null);
        controller.pause().stop().destroy();
        HtmlUnitWebView.endSession();

        // An "Extra" value of "1" opens the profile of member 100001 after login.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Extra", "1")).setup();
        activity = controller.get();
        submitLogin("mehmet", "gizli%123", captchaSum(), false);
        Fragment team = topAfter("the team profile", ProfileFragment.class);
        assertEquals("https://www.evbetec.org/members/100001.html", team.getArguments().getString("data"));
    }

    @Test
    public void blockedAccessPages() {
        // A nonzero ips code makes the launch show the suspicious-traffic toast. The form still
        // appears, and the forum's code reads 0 afterwards.
        forum.ipsCode = 48151;
        launch();
        waitFor("the login form after the check", () -> shown(R.id.scroller));
        assertTrue(ShadowToast.showedToast("Evbetec \"ips detection\" algoritması, sisteme doğru şüpheli trafik geldiğini tespit etti. "
                + "Foruma yapılan girişler için ön kontrol işlemi uygulanmaktadır. Bu süre zarfında mobil uygulamaya erişim sağlanamayabilir."));
        assertEquals(0, forum.ipsCode);
        controller.pause().stop().destroy();

        // A ban reason makes the launch show the ban toast, which ends with the reason text.
        forum.banReason = "Sebep: kurallara aykırı mesajlar.";
        launch();
        waitFor("the ban toast", () -> ShadowToast.showedToast("Bu forumdan yasaklandınız. Sebep: kurallara aykırı mesajlar."));
    }

    @Test
    public void theServicePostsTheForumNewsOrStops() {
        loginAsMehmet();
        // The intent is taken before anything else, so that runService starts the service exactly
        // as MainActivity did.
        Intent started = shadowOf(activity).getNextStartedService();
        notifications().cancelAll();
        // One more private message makes 2 unread messages plus 1 visitor message, which is 3.
        // There is no friend request line because none was added in this test.
        forum.pm(57, 40, "Yine ben", "metin", System.currentTimeMillis());
        runService(started);
        waitFor("the news", () -> shadowOf(notifications()).getNotification(0) != null);
        Notification news = shadowOf(notifications()).getNotification(0);
        assertEquals("3 yeni bildirimiz var.", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Özel Mesajlar: 2 \nZiyaretçi Mesajları: 1 \n", news.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Application app = RuntimeEnvironment.getApplication();
        // While there is unread news, the service does not stop itself.
        assertNull(shadowOf(app).getNextStoppedService());

        // With every message read, this run should make the service stop itself.
        forum.pms.forEach(pm -> pm.read = true);
        forum.vms.forEach(vm -> vm.read = true);
        ServiceController<AppService> service = runService(started);
        // getNextStoppedService hands out each stop record only once. The array keeps the result
        // between polls, and |= keeps it true after it has been seen.
        boolean[] stopped = {false};
        waitFor("the service to stop", () -> {
            Intent next = shadowOf(app).getNextStoppedService();
            return stopped[0] |= next != null && next.getComponent().getClassName().equals(AppService.class.getName());
        });
        // Destroying the service removes exactly one view from the window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int overlays = windows.getViews().size();
        service.destroy();
        assertEquals(overlays - 1, windows.getViews().size());
    }

    @Test
    public void announcementsArePostedOncePerDayAndCount() {
        loginAsMehmet();
        Intent started = shadowOf(activity).getNextStartedService();
        notifications().cancelAll();
        runService(started);
        // The first run posts the news at id 0 and the two fixture announcements at ids 1 and 2.
        // Waiting for id 2 means both have been posted.
        waitFor("the announcements", () -> shadowOf(notifications()).getNotification(2) != null);
        Notification first = shadowOf(notifications()).getNotification(1);
        assertEquals("Bakım duyurusu", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("12 Aralık", first.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Cumartesi 02:00-04:00 arası bakım yapılacaktır.", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(AnnouncementActivity.class.getName(), tap.getComponent().getClassName());
        // The stored value is the day of the week, "|", and the number of announcements; for
        // example, "3|2" on a Tuesday with two. It is read back through getDbInfo.
        String stored = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "|2";
        waitFor("the stored day and count", () -> stored.equals(runReadingDb()));

        notifications().cancelAll();
        runService(started);
        // A second run on the same day, with the count unchanged, posts only the news. Id 1 stays
        // empty.
        idle(1000);
        waitFor("the news only", () -> shadowOf(notifications()).getNotification(0) != null);
        assertNull(shadowOf(notifications()).getNotification(1));

        // Adding a third announcement at the front changes the stored count. The same day then
        // posts all three again at ids 1 to 3, with the new one first.
        forum.announcements.add(0, new String[] {"Yarışma", "18 Aralık", "Yeni yarışmamız başladı."});
        runService(started);
        waitFor("all three again", () -> shadowOf(notifications()).getNotification(3) != null);
        assertEquals("Yarışma", shadowOf(notifications()).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private String runReadingDb() {
        // Overrides only getApplicationContext, so getDbInfo can reach the database from a service
        // that was never created.
        return new AppService() {
            @Override
            public Context getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }
        }.getDbInfo();
    }
}
