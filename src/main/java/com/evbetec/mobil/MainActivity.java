/*
 * Drives a hidden WebView through a login-and-scrape sequence and then hosts the forum UI. The
 * `command` string names the current step. onPageFinished advances it by injecting scripts from
 * JSHandler, and WebAppInterface.handle receives the text those scripts post back, sets the next
 * step and reloads `site`. Once login is confirmed, loginSuccessful swaps the loading screen for a
 * drawer and a three-tab pager, starts AppService with the session cookies and opens any deep
 * link. The fields command, pageSource, mainPageSrc, site and cookies carry all state between
 * these callbacks, so the order in which they are set matters.
 */
package com.evbetec.mobil;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives drawer clicks once
 * loginSuccessful registers it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private TextView txvKayit, txvTht2;
    private EditText edtxKad, edtxPass, edtxCaptcha;
    private Button btnLogin;
    private ImageView imgTHT, imgTHTLoad, imgLoad;
    private Toolbar toolbar;
    private AppBarLayout appbar;
    private FloatingActionButton fab;
    private TabLayout tabs, tabLayout;
    private WebView webV;
    private View scroller;
    private RelativeLayout rlLoad;

    /**
     * Absolute links for the entries listed by the "Showing mag..." step, kept in the same order
     * as the titles so a list position indexes both.
     */
    private ArrayList tmpArr;

    private MessageListAdapter MLadapater;

    /**
     * Written only by LoginState and read through IsLoggedIn in the "Login checked" branch.
     */
    private Boolean LoggedIn = false;
    /**
     * Source of the injected script URLs and of the parsers that pull the user name, notification
     * counts and user link out of posted page text.
     */
    final JSHandler scripts = new JSHandler();

    /**
     * Name of the current WebView step; most branches match it with contains, so a new step name
     * must not contain an existing one.
     */
    private String command = "";
    /**
     * Set only on a positive login check: either the full "page♦meta♦main page" text or the marker
     * "Logged in. Reload." after a credential submit.
     */
    private String pageSource = "";
    /**
     * Second half of the last posted login-check content; the profile tab builds its user link
     * from it.
     */
    private String mainPageSrc = "";
    /**
     * Page reloaded between steps; the ips-detection path rewrites it to carry a secure query.
     */
    private String site = "https://evbetec.org";
    /**
     * Refreshed on every finished page and handed to AppService when login succeeds.
     */
    private String cookies = "";
    /**
     * Data URI of the launching intent, or empty when there was none; loginSuccessful opens it
     * after the UI is set up.
     */
    private String deepLink = "";

    private NavigationView navigationView;
    private DrawerLayout drawer;

    private ProgressBar pgbload;
    /**
     * Spinner dialog recreated for feedback, magazine and logout; it is dismissed inside try
     * blocks because it is still null until one of those creates it.
     */
    private AlertDialog pgbDialog;

    private ViewPager viewPager;
    private CheckBox cbxRem;

    /**
     * Binds every view field; must run after setContentView and before any listener touches a
     * view. tabs and tabLayout are bound to the same view.
     */
    private void init(){
        fab = findViewById(R.id.fabScroll1);
        toolbar = findViewById(R.id.toolbar);
        appbar = findViewById(R.id.appbar);
        tabs = findViewById(R.id.tabs);
        edtxKad = findViewById(R.id.edtxKad);
        edtxPass = findViewById(R.id.edtxPass);
        edtxCaptcha = findViewById(R.id.edtxCaptcha);
        btnLogin = findViewById(R.id.btnLogin);
        scroller = findViewById(R.id.scroller);
        webV = findViewById(R.id.webView);
        cbxRem = findViewById(R.id.cbxRem);
        pgbload = findViewById(R.id.pgb1);
        imgTHT = findViewById(R.id.imgTHT);
        imgTHTLoad = findViewById(R.id.imgThtLoad);
        imgLoad = findViewById(R.id.imgLoading);
        rlLoad = findViewById(R.id.rlLoading);
        txvKayit = findViewById(R.id.txvKayit);
        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
        tmpArr = new ArrayList<String>();
        txvTht2 = findViewById(R.id.txvTht2);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();

        // The floating button and tabs stay hidden until loginSuccessful shows the logged-in UI.
        fab.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        // getData returns null for a plain launch, so toString throws, the catch swallows it and
        // deepLink stays empty.
        try {
            Intent intent = getIntent();
            intent.getAction();
            Uri data = intent.getData();
            deepLink = data.toString();
        }catch (Exception e){}

        // Locks the drawer and hides both bars during login; a null bar throws and skips only the
        // steps after it, so the drawer lock always runs first.
        try{
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().hide();
            ActionBar bar = getActionBar();
            bar.hide();
        } catch (NullPointerException e) {
        }

        // Opened with an "Extra" value: show the profile page
        if(getIntent() != null) {
            try {
                if (getIntent().getStringExtra("Extra") != null) {
                    // The fragment is added over the drawer layout at once, before the login
                    // sequence has finished.
                    showProfile("https://www.evbetec.org/members/100001.html");
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the loading overlay and hides the login form until the captcha has been fetched.
        LoginEnable(false);
        /**
         * Sets the WebView's configurations
         */
        webV.getSettings().setJavaScriptEnabled(true);
        webV.getSettings().setDomStorageEnabled(true);
        webV.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webV.getSettings().setSupportMultipleWindows(false);
        // Exposes WebAppInterface to page scripts as `android`; handle is its only method marked
        // for JavaScript, so it is the single way data returns from injected scripts.
        webV.addJavascriptInterface(new WebAppInterface(this), "android");

        /**
         * Sets the WebView command function for fetching the login state
         */
        webV.loadUrl(site);
        // Set after loadUrl; this is safe because onPageFinished arrives later on the UI thread
        // and the first finished page then injects the login-check script.
        command = "Check login";
        pgbload.setProgress(0);

        // Load the loading animation.
        try {
            // The animated loading image is cosmetic, so a load failure is only logged.
            Glide.with(getApplicationContext()).load(R.drawable.loading2).asGif().crossFade().into(imgLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Taps do nothing until handle has stored the captcha question and set the "ready to
        // login" step.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three checks run before deciding, so every invalid field shows its error at
                // the same time.
                Boolean isAllOk = true;
                if(command.contains("Captcha fetched. Ready to login.")){
                    if(isUsernameValid(edtxKad.getText().toString()) == false){
                        edtxKad.setError("Geçerli bir kullanıcı adı giriniz.");
                        isAllOk = false;
                    }
                    if(isPasswordValid(edtxPass.getText().toString()) == false){
                        edtxPass.setError("Geçerli bir şifre giriniz.");
                                isAllOk = false;
                    }
                    try {
                        // An empty or non-numeric answer makes parseInt throw, which is reported
                        // with a toast and blocks the login.
                        if (checkCaptcha(edtxCaptcha.getHint().toString(), Integer.parseInt(edtxCaptcha.getText().toString())) == false) {
                            edtxCaptcha.setError("Güvenlik sorusunu yanlış girdiniz.");
                            isAllOk = false;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Güvenlik sorusunu yanlış girdiniz.", Toast.LENGTH_SHORT).show();
                        isAllOk = false;
                    }
                    if(isAllOk) {
                        pgbload.setProgress(0);
                        // LoginCred reads the fields before they are cleared below, so this order
                        // must stay.
                        LoginCred();
                        LoginEnable(false);
                        // The form submit triggers a page load whose onPageFinished takes the
                        // "Login cred sent" branch.
                        command = "Login cred sent";
                        edtxCaptcha.setText("");
                        edtxCaptcha.setHint("");
                        edtxPass.setText("");
                    }
                }
            }
        });
        // State machine for the hidden WebView: each finished page looks at `command`, injects the
        // next script and renames the step.
        webV.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    // Session cookies are captured on every page so AppService gets the latest
                    // ones after login.
                    cookies = CookieManager.getInstance().getCookie(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (command == "Check login") {
                    // The login script posts the page text back to handle, which decides the login
                    // state and reloads `site` under "Login checked".
                    webV.loadUrl(scripts.getLoginScript());
                    command = "Checking login...";
                    pgbload.setProgress(30);
                }
                else if(command.contains("Login checked")) {

                    if (IsLoggedIn() == true) {
                        // pageSource is still empty if no positive check has stored it, and then
                        // nothing is shown.
                        if (pageSource != "") {
                            try {
                                // If the credential check stored only the "Logged in. Reload."
                                // marker, any exception thrown in this block is caught below and
                                // the login script is injected again, so a full page source
                                // replaces the marker.
                                String username = scripts.fetchUserName(pageSource, getApplicationContext());
                                setTitle(username);
                                txvTht2.setText("Hoşgeldiniz Sayın " + username + "\nYükleniyor...");
                                String notifications = "";
                                loginSuccessful();
                                if (pageSource.contains("Bildirimleriniz:")) {
                                    // The stored text is "page♦meta♦main page": the notification
                                    // count is read from the first part and the notification menu
                                    // is parsed from the second.
                                    notifications = String.valueOf(scripts.fetchNotifications(pageSource.split("♦meta♦")[0]));
                                    Document doc = Jsoup.parse(pageSource.split("♦meta♦")[1]);
                                    int msg = 0;
                                    int vm = 0 ;
                                    int fr = 0 ;
                                    try{
                                        // Each row of the notification menu holds a label and, in
                                        // its second cell, a count; a row labelled as unread
                                        // private messages with "3" in that cell gives msg = 3.
                                        // Rows that fail to parse leave their count at 0.
                                        for(int i = 0; i < doc.getElementById("notifications_menu").getElementsByTag("tr").size(); i++) {
                                            try {
                                                if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Okunmamış özel mesajlar")) {
                                                    msg = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                                                }else if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Okunmamış Ziyaretçi Mesajları")) {
                                                    vm = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                                                }else if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Gelen Arkadaşlık İstekleriniz")) {
                                                    fr = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                                                }
                                            }catch(Exception e){}
                                        }
                                    }catch(Exception e){}
                                    NotifyUser(notifications, msg, vm, fr);
                                } else {
                                    // Formats unread over total; 2 unread of 15 messages gives
                                    // "2/15".
                                    String mData = String.valueOf(scripts.fetchUnreadMessages(pageSource)) + "/" + String.valueOf(scripts.fetchMessageCount(pageSource));
                                }
                            } catch (Exception e) {

                                if (pageSource.contains("Logged in. Reload.")) {
                                    webV.loadUrl(scripts.getLoginScript());
                                    command = "Checking login...";
                                }
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Not logged in, so the captcha question is fetched next; handle shows it
                        // as the answer field's hint.
                        webV.loadUrl(scripts.fetchCaptcha());
                        command = "Fetching captcha...";
                        pgbload.setProgress(100);
                    }
                }
                else if(command.contains("Login cred sent")){
                    // First page finish after the form submit; the injected check posts back under
                    // the "Checking them..." step.
                    pgbload.setProgress(50);
                    webV.loadUrl(scripts.getLoginScript());
                    command = "Login credentials sent. Checking them...";
                }
                else if(command.contains("Login credentials sent. Checking them...")){
                    pgbload.setProgress(70);
                    webV.loadUrl(scripts.getLoginScript());
                    command = "Checking login...";
                }
                else if(command.contains("Get page source")){
                    webV.loadUrl(scripts.getPageSource());
                    command = "Getting page source...";
                }
                else if(command.contains("Show mag")){
                    // Injects the script that posts the magazine page; handle builds the selection
                    // list from it.
                    webV.loadUrl(scripts.fetchMag());
                    command = "Showing mag...";
                }
                else if(command.contains("Send feedback")){
                    // The private-message page has loaded, so the feedback dialog can fill its
                    // form.
                    ShowFeedback();
                }
                else if(command.contains("Feedback sent")){
                    // The page loaded after the save click confirms sending; the spinner started
                    // by the dialog is closed here.
                    Toast.makeText(MainActivity.this, "Geri bildiriminiz gönderilmiştir.", Toast.LENGTH_LONG).show();
                    try {
                        if (pgbDialog.isShowing())
                            pgbDialog.dismiss();
                    }catch(Exception e){}
                }
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl){
                // Load errors are only reported; `command` is not changed.
                Toast.makeText(getApplicationContext(), "Hata kodu: " + String.valueOf(errorCode) + "\nAçıklama: " + description, Toast.LENGTH_LONG).show();
            }
        });
        webV.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only console errors change anything: `site` is reloaded under "Get page source"
                // so the next finished page looks for an ips-detection or ban notice.
                if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR)
                    return super.onConsoleMessage(consoleMessage);
                webV.loadUrl(site);
                command = "Get page source";
                try {
                    if (pgbDialog.isShowing())
                        pgbDialog.dismiss();
                }catch(Exception e){}
                return super.onConsoleMessage(consoleMessage);
            }
        });
        txvKayit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Snackbar snack = Snackbar.make(scroller, "Kayıtlarımız sitemiz üzerinden yapılmaktadır. Kayıt tarihlerini kaçırmamanız için sosyal medya hesaplarımızı takip ediniz.", Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setMaxLines(25);
                snack.show();
            }
        });
    }

    /**
     * Attempts to simulate the user login
     */
    private void LoginCred(){
        // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal, and
        // % becomes %25 so a literal percent sign is not read as an escape when the javascript:
        // URL is decoded; the input 50%off becomes "50%25off". The remember-me box is set from
        // cbxRem.
        try {
            webV.loadUrl("javascript:document.getElementById('navbar_username').value = " + JSONObject.quote(edtxKad.getText().toString()).replace("%", "%25") + ";" +
                    "document.getElementById('captcha_login').value = " + JSONObject.quote(edtxCaptcha.getText().toString()).replace("%", "%25") + ";" +
                    "document.getElementById('navbar_password').value = " + JSONObject.quote(edtxPass.getText().toString()).replace("%", "%25") + ";" +
                    "document.getElementById('cb_cookieuser_navbar').checked = " + cbxRem.isChecked() + ";");
            // Waits 500 ms so the field assignments are applied before the first element with
            // class "button" is clicked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webV.loadUrl("javascript:document.getElementsByClassName('button')[0].click();");
                }
            }, 500L);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the login state for further access
     */
    private void LoginState(Boolean logged, String extra){
        // A false state leaves pageSource untouched and uses neither argument.
        if(logged == true){
            LoggedIn = true;
            pageSource = extra;
        }else{
            LoggedIn = false;
        }
    }

    /**
     * Gets the login state for application
     */
    private Boolean IsLoggedIn(){
        return LoggedIn;
    }

    /**
     * Validates the captcha
     */
    private boolean checkCaptcha(String hint, int result){
        // Strips the prompt text from the hint, sums the two operands and compares the total with
        // the user's answer; a hint of "Güvenlik Sorusu: 3 + 4 = ?" becomes "3+4", splits into 3
        // and 4, and only 7 passes. Any parse failure returns false.
        boolean temp = true;
        try {
            if((edtxCaptcha.getText().toString() != "")) {
                String [] intsarr = hint.replace("Güvenlik Sorusu: ", "").replace(" + ", "+").replace(" = ?", "").trim().split("[+]");

                int res =  Integer.parseInt(intsarr[0]) + Integer.parseInt(intsarr[1]);

                if(result == res){
                    temp = true;
                }else{
                    temp = false;
                }
            }else{
                temp = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            temp = false;
        }
        return temp;
    }
/**
* Password validation
*/
    private boolean isPasswordValid(String password) {
        // Only the length is checked: "ab" fails and "abc" passes.
        return password.length() > 2;
    }

    /**
     * Username validation
     */
    private boolean isUsernameValid(String user) {
        // Same length-only rule as passwords: at least three characters.
        return user.length() > 2;
    }

    /**
     * Toggles the visibility for the login page
     */
    private void LoginEnable(Boolean isEnable){
        // The loading overlay and the login form are never shown together.
        if(isEnable){
            rlLoad.setVisibility(View.GONE);
            scroller.setVisibility(View.VISIBLE);
        }else{
            rlLoad.setVisibility(View.VISIBLE);
            scroller.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the logged-in UI after a 200 ms delay, then starts the background service and
     * handles any deep link.
     */
    public void loginSuccessful(){
        pgbload.setProgress(100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    // The drawer was locked closed during login and is unlocked only here.
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }catch (Exception e){
                    e.printStackTrace();
                }
                LoginEnable(false);
                tabs.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.GONE);
                rlLoad.setVisibility(View.GONE);
                appbar.setVisibility(View.VISIBLE);

                // Links the toolbar's menu button to the drawer; syncState draws the icon in its
                // current open or closed state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        MainActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                navigationView.setNavigationItemSelectedListener(MainActivity.this);

                getSupportActionBar().show();

                // A new adapter is built on each call, so the profile tab reads mainPageSrc as it
                // is at this point.
                viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager()));
                tabLayout.setupWithViewPager(viewPager);

                Intent intent = new Intent(MainActivity.this, AppService.class);
                // AppService receives the cookie string captured from the last finished page.
                intent.putExtra("cookies", cookies);
                startService(intent);

                // Member links open a profile; any other link opens a topic with the same "♦meta♦
                // " suffix the go-to-topic dialog adds. The extra 1 s delay lets the pager settle
                // first.
                if(deepLink.length() > 1){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (deepLink.contains("/members/")) {
                                showProfile(deepLink);
                            }else{
                                showTpc(deepLink + "♦meta♦ ");
                            }
                        }
                    }, 1000L);
                }
            }
        }, 200L);
    }


    /**
     * Reuses the reply layout as a feedback form by hiding the title field, the quoted message and
     * its label.
     */
    private void ShowFeedback(){

        try {
            if (pgbDialog.isShowing())
                pgbDialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final Dialog replyMsgDialog = new Dialog(this);
        replyMsgDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        replyMsgDialog.setContentView(inflater.inflate(R.layout.layout_reply, null));
        TextView txvRUserMsg = replyMsgDialog.findViewById(R.id.txvRUserMsg);
        TextView txvRUserToReply = replyMsgDialog.findViewById(R.id.txvRUserToReply);
        final EditText edtxRRMsg = replyMsgDialog.findViewById(R.id.edtxRRMsg);
        final EditText edtxRRMsgTitle = replyMsgDialog.findViewById(R.id.edtxRRMsgTitle);
        Button btnRReplyMsg = replyMsgDialog.findViewById(R.id.btnRReplyMsg);

        edtxRRMsgTitle.setVisibility(View.GONE);

        // Gives the hidden scroll area a fixed 75 px height placed below the header text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 75);
        params.setMargins(32, 10, 32, 32);
        params.addRule(RelativeLayout.BELOW, R.id.txvRUserToReply);
        ScrollView scrView = replyMsgDialog.findViewById(R.id.scrlRumsg);
        scrView.setLayoutParams(params);
        scrView.setVisibility(View.GONE);

        txvRUserMsg.setText("Mesajınızı Yazınız");
        txvRUserMsg.setVisibility(View.GONE);

        txvRUserToReply.setText("Geri Bildirim Gönder");
        btnRReplyMsg.setText("Gönder");
        btnRReplyMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty message keeps the dialog open and shows a toast.
                if(edtxRRMsg.getText().toString().isEmpty() != true){
                    replyMsgDialog.dismiss();

                    String version = "";
                    try {
                        PackageManager manager = getPackageManager();
                        PackageInfo info = manager.getPackageInfo(
                                getPackageName(), 0);
                        version = info.versionName;
                    }catch(Exception e){}
                    // The version name goes in braces, so version 1.2 gives a title ending in
                    // "{1.2}"; the braces stay empty if the lookup fails.
                    final String title = "Uygulama Geri Bildirimi {" + version + "}";
                    final String msgs = edtxRRMsg.getText().toString();
                    // Set before the save click so the page load it causes takes the "Feedback
                    // sent" branch.
                    command = "Feedback sent";

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pgbDialog = new SpotsDialog(MainActivity.this, R.style.AppPgbLoading);

                            pgbDialog.show();

                            // Fills the private-message editor and the title field, then clicks
                            // save; values are escaped the same way as in LoginCred.
                            webV.loadUrl("javascript:" +
                                    "document.getElementById('vB_Editor_001_textarea').value = " + JSONObject.quote(msgs).replace("%", "%25") + ";" +
                                    "document.getElementsByName('title')[0].value = " + JSONObject.quote(title).replace("%", "%25") + ";" +
                                    "document.getElementById('vB_Editor_001_save').click();");
                        }
                    });

                }else{
                    Toast.makeText(getApplicationContext(), "Geri bildirim giriniz.", Toast.LENGTH_LONG).show();
                }
            }
        });
        replyMsgDialog.show();
    }

    /**
     * Notifies user about new notifications
     */
    public void NotifyUser(String cnt, int msg, int vm, int fr){
        // Adds a line only for non-zero counts: msg = 2 and fr = 1 give two lines, while cnt
        // supplies the summary count.
        String subtext = "";

        if(msg != 0){
            subtext += "Özel Mesajlar: " + String.valueOf(msg) + " \n";
        }
        if(vm != 0){
            subtext += "Ziyaretçi Mesajları: " + String.valueOf(vm) + " \n";
        }
        if(fr != 0){
            subtext += "Arkadaşlık İstekleri: " + String.valueOf(fr) + " \n";
        }


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.tht)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.tht))
                        .setContentTitle("Türk Hack Team")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(subtext))
                        .setContentText(cnt + " yeni bildirimiz var.");
        Intent resultIntent = new Intent(this, MainActivity.class);

        // The back stack built here leads to MainActivity; request code 0 with FLAG_UPDATE_CURRENT
        // means each new notification updates the same pending intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 replaces any earlier notification instead of stacking them.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * getPackageInfo throws when the app is not installed, so the catch opens the web page from
     * resources; a failed app-link start falls back the same way.
     */
    private void openFacebookIntent(Context context) {

        try {
            String id = context.getResources().getString(R.string.fbid);
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.facebook))); //catches and opens a url to the desired page
            startActivity(intent);
        }

    }

    private void openTwitterIntent(Context context) {

        try {
            // The app link uses this fixed value as screen_name; if no app handles the scheme,
            // startActivity throws and the web page is opened.
            String id = "1293138956";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.twitter))); //catches and opens a url to the desired page
            startActivity(intent);
        }

    }

    private void openYoutubeIntent(Context context) {

        try {
            String id = "/T\u00FCrkHackTeamOfficiaI/";
            // The app scheme is tried first; if nothing handles it, the resource URL is opened
            // instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + id));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.youtube))); //catches and opens a url to the desired page
            startActivity(intent);
        }

    }

    private void openInstagramIntent(Context context) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String id = "resmitht";
            intent.setData(Uri.parse("http://instagram.com/_u/" + id));
            // Limiting the intent to one package makes startActivity throw when that app is
            // missing, which triggers the browser fallback.
            intent.setPackage("com.instagram.android");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.instagram))); //catches and opens a url to the desired page
            startActivity(intent);
        }

    }

    /**
     * No fallback here: a failure is only logged.
     */
    private void openMagIntent(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.dergi)));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The parent of the cache directory is the app's data directory; every entry in it except
     * "lib" is deleted.
     */
    public void clearApplicationData() {
        try {
            File cache = getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(appDir, s));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and returns false at the first entry that cannot be deleted, leaving its
     * parent in place; a plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Adds the profile over the drawer layout with "who" set to "nobody", unlike the profile tab,
     * which uses "root"; Back removes it.
     */
    private void showProfile(String url) {
        ProfileFragment nextFrag = ProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("data", url);
        bundle.putString("who", "nobody");
        nextFrag.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Passes the link under "url"; replace removes the current fragment in the drawer layout, and
     * Back restores it.
     */
    private void showTopics(String url) {
        ForumFragment nextFrag = ForumFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        nextFrag.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
    }

    /**
     * Passes the link under "topicurl"; callers append "♦meta♦ " to it first.
     */
    private void showTpc(String url) {
        try {
            ForumFragment nextFrag = ForumFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("topicurl", url);
            nextFrag.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_layout, nextFrag, "").addToBackStack(null).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the logout, go-to-topic, go-to-profile and feedback items
        // handled below.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.logout) {
            // Both buttons share dialogClickListener, which tells them apart by the button code.
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                    .setMessage("Çıkış yapmak istediğinize emin misiniz?")
                    .setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener)
                    .show();
        } else if (id == R.id.gototopic) {

            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            final Dialog linkDialog = new Dialog(MainActivity.this);
            linkDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            linkDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));

            final EditText edtxLink = linkDialog.findViewById(R.id.edtxSetPage);
            // Places the link field 100 px high at the top of the reused picker layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 100);
            params.setMargins(16, 48, 16, 16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.edtxSetPage);
            params.addRule(RelativeLayout.END_OF);
            edtxLink.setInputType(InputType.TYPE_CLASS_TEXT);
            edtxLink.setLayoutParams(params);
            edtxLink.setText("http://");

            Button btnUrl = linkDialog.findViewById(R.id.btnSetPage);
            btnUrl.setText("Konuya Git");

            btnUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any text containing the site name is accepted as a topic link.
                    if(edtxLink.getText().toString().contains("evbetec")){
                        linkDialog.dismiss();
                        showTpc(edtxLink.getText().toString() + "♦meta♦ ");
                    }else{
                        Toast.makeText(MainActivity.this, "Geçerli bir konu linki giriniz.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            linkDialog.show();
        }
        else if (id == R.id.gotoprofile) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            final Dialog linkDialog = new Dialog(MainActivity.this);
            linkDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            linkDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));

            final EditText edtxLink = linkDialog.findViewById(R.id.edtxSetPage);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 100);
            params.setMargins(16, 48, 16, 16);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.edtxSetPage);
            params.addRule(RelativeLayout.END_OF);
            edtxLink.setInputType(InputType.TYPE_CLASS_TEXT);
            edtxLink.setLayoutParams(params);
            edtxLink.setText("http://");

            Button btnUrl = linkDialog.findViewById(R.id.btnSetPage);
            btnUrl.setText("Profile Git");

            btnUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Profile links must also contain "members".
                    if(edtxLink.getText().toString().contains("evbetec") && edtxLink.getText().toString().contains("members")){
                        linkDialog.dismiss();
                        showProfile(edtxLink.getText().toString());
                    }else{
                        Toast.makeText(MainActivity.this, "Geçerli bir üye linki giriniz.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            linkDialog.show();
        }
        else if(id == R.id.feedback ){
            // Opens a new private message to a fixed member; when the page finishes, the "Send
            // feedback" step shows the feedback dialog.
            webV.loadUrl("https://www.evbetec.org/private.php?do=newpm&u=100001");
            command = "Send feedback";
            pgbDialog = new SpotsDialog(MainActivity.this, R.style.AppPgbLoading);

            pgbDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Yes wipes the app data, then after 1.5 s sends the user to the home screen and kills the
     * process; No does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    pgbDialog = new SpotsDialog(MainActivity.this, R.style.AppPgbLogout);

                    pgbDialog.show();
                    clearApplicationData();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                            int pid = android.os.Process.myPid();
                            android.os.Process.killProcess(pid);
                        }
                    }, 1500L);

                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    break;
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Social and magazine items start external intents; mission opens a full-screen dialog;
        // about and announcements start their activities.
        if (id == R.id.nav_facebook) {
            openFacebookIntent(getApplicationContext());
        } else if (id == R.id.nav_twitter) {
            openTwitterIntent(getApplicationContext());
        } else if (id == R.id.nav_youtube) {
            openYoutubeIntent(getApplicationContext());
        } else if (id == R.id.nav_instagram) {
            openInstagramIntent(getApplicationContext());
        } else if (id == R.id.nav_dergi) {
            openMagIntent(getApplicationContext());
        } else if (id == R.id.nav_misyon) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflater.inflate(R.layout.layout_mission, null));
            dialog.show();
        } else if (id == R.id.nav_hakkinda) {
            Intent intent = new Intent(this,
                    AboutActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_ann) {
            Intent anIntent = new Intent(this,
                    AnnouncementActivity.class);
            startActivity(anIntent);
        }

        // The drawer is closed after every item, including ones with no handler.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Keeps one instance per tab so repeated getItem calls return the same fragment.
     */
    private class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        MessageFragment fragment1;
        ForumFragment fragment2;
        ProfileFragment fragment3;

        private CustomFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {

                if (fragment1 == null) {
                    fragment1 = MessageFragment.getInstance();
                }
                return fragment1;
            } else if (position == 1) {

                if (fragment2 == null) {
                    fragment2 = ForumFragment.getInstance();
                }
                return fragment2;

            } else if (position == 2){
                if (fragment3 == null) {
                    Bundle bundle = new Bundle();
                    // The profile tab's link is read from mainPageSrc when the tab is first
                    // created and is not updated later.
                    bundle.putString("data", scripts.getUserLink(mainPageSrc));
                    bundle.putString("who", "root");
                    fragment3 = ProfileFragment.getInstance();
                    fragment3.setArguments(bundle);
                }
                return fragment3;
            }
            // Not reached while getCount returns 3.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from a string array indexed by position, so the array needs at least
            // three entries.
            return getResources().getStringArray(R.array.categories)[position];
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * WebView calls handle on a background thread, so view and WebView work is posted with
     * runOnUiThread; the branch is chosen by the current `command`.
     */
    public class WebAppInterface {
        Context mContext;
        final JSHandler scripts = new JSHandler();
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void handle(final String content ) {

            if(command.contains("Checking login...")){
                // Content is "page♦meta♦main page"; content without the separator makes index 1
                // throw.
                String page = content.split("♦meta♦")[0];
                mainPageSrc = content.split("♦meta♦")[1];
                // Login counts as confirmed only when the page has all four markers; otherwise the
                // state is cleared.
                if(page.contains("Evbetec.net/org") && page.contains("Security Platform...") && page.contains("Hoşgeldiniz") && page.contains("Son Ziyaretiniz")){
                    LoginState(true, page + "♦meta♦" + mainPageSrc);
                    // A maintenance notice is shown as a toast, but the user is still treated as
                    // logged in.
                    if(page.contains("Kısa süreli bir bakım çalışması nedeniyle şu an için hizmet veremiyoruz.")){
                        Toast.makeText(mContext, "Kısa süreli bir bakım çalışması nedeniyle şu an için hizmet veremiyoruz.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    LoginState(false, "");
                }
                // Setting the step and reloading `site` sends control to the "Login checked"
                // branch of onPageFinished.
                command = "Login checked";
                runOnUiThread(new Runnable() {
                    public void run() {
                        webV.loadUrl(site);
                    }
                });
            }else if(command.contains("Fetching captcha...")){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The posted content is the captcha question itself; checkCaptcha later
                        // parses this hint to get the expected sum.
                        edtxCaptcha.setHint(content);
                        edtxCaptcha.setHintTextColor(Color.parseColor("#999999"));
                        LoginEnable(true);
                    }
                });
                // The login button accepts taps only after this step is set.
                command = "Captcha fetched. Ready to login.";
            }else if(command.contains("Login credentials sent. Checking them...")){
                String page = content.split("♦meta♦")[0];
                mainPageSrc = content.split("♦meta♦")[1];
                // Either a thank-you message or the welcome and last-visit markers count as
                // success.
                if(page.contains("Giriş yaptığınız için Teşekkür ederiz Sayın,") || (page.contains("Hoşgeldiniz") && page.contains("Son Ziyaretiniz"))){
                    // Stores only the marker, so the next "Login checked" pass injects the login
                    // script again to get the full page.
                    LoginState(true, "Logged in. Reload.");
                }else{
                    LoginState(false, null);
                }
                command = "Login checked";
                runOnUiThread(new Runnable() {
                    public void run() {
                        webV.loadUrl(site);
                    }
                });
            }
            else if(command.contains("Getting page source...")) {
                if (content.contains("ips detection")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, "Evbetec \"ips detection\" algoritması, sisteme doğru şüpheli trafik geldiğini tespit etti. Foruma yapılan girişler için ön kontrol işlemi uygulanmaktadır. Bu süre zarfında mobil uygulamaya erişim sağlanamayabilir.", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Keeps the last match of the secure index path with its closing quote
                    // removed: "/index.php?secure=123\"" gives "/index.php?secure=123".
                    Pattern pat = Pattern.compile("/index.php\\?secure=[0-9]+\"");
                    Matcher match = pat.matcher(content);
                    String secure = "";
                    while (match.find()){
                        secure = match.group().replace("\"", "");
                    }
                    // Splitting on "/index.php" drops any earlier secure query, so repeated
                    // rewrites do not stack; with no match `site` is reset to its base.
                    site = site.split("/index.php")[0] + secure;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webV.loadUrl(site);
                            command = "Check login";
                        }
                    });
                }
                else if(content.contains("yasaklandınız")){
                    // Shows the text of the first "panelsurround" element, which holds the ban
                    // notice.
                    Document doc = Jsoup.parse(content);
                    Toast.makeText(mContext, doc.getElementsByClass("panelsurround").get(0).text(), Toast.LENGTH_LONG).show();
                }
            }
            else if(command.contains("Showing mag...")){
                // The spinner is closed first because the result is now ready to show.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (pgbDialog.isShowing())
                                pgbDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ArrayList<String> drg = new ArrayList<String>();
                Document document = Jsoup.parse(content);
                try {
                    Elements elements = document.getElementsByClass("col");
                    // Cleared so positions match drg; an entry without an h5 title or a link is
                    // skipped from both lists, because the title is read before either add.
                    tmpArr.clear();
                    for (int i = 0; i < elements.size(); i++) {
                        try {
                            String title = elements.get(i).getElementsByTag("h5").get(0).text();
                            tmpArr.add(elements.get(i).select("a").get(0).attr("abs:href"));
                            drg.add(title);
                        } catch (Exception e) {
                        }
                    }

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final Dialog numPickerDialog = new Dialog(MainActivity.this);
                    numPickerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    numPickerDialog.setContentView(inflater.inflate(R.layout.layout_numberpicker, null));
                    final EditText edtx = numPickerDialog.findViewById(R.id.edtxSetPage);
                    edtx.setVisibility(View.GONE);
                    Button btnUrl = numPickerDialog.findViewById(R.id.btnSetPage);
                    btnUrl.setVisibility(View.GONE);
                    final ListView tmpLst = numPickerDialog.findViewById(R.id.lstTmpPicker);
                    tmpLst.setVisibility(View.VISIBLE);

                    // Titles are listed; the matching links are kept in tmpArr
                    ArrayAdapter<String> urlsAdapter =
                            new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, drg) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView text = view.findViewById(android.R.id.text1);
                                    text.setTextColor(Color.parseColor("#FFFFFF"));
                                    return view;
                                }
                            };
                    tmpLst.setAdapter(urlsAdapter);

                    tmpLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            numPickerDialog.dismiss();
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            final Dialog wbDialog = new Dialog(MainActivity.this);
                            wbDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            wbDialog.setContentView(inflater.inflate(R.layout.layout_webview, null));
                            final WebView web = wbDialog.findViewById(R.id.web);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Opens the link kept at the clicked position in a dialog
                                    // WebView with DOM storage turned on.
                                    web.loadUrl(tmpArr.get(position).toString());
                                    web.getSettings().setDomStorageEnabled(true);
                                }
                            });
                            wbDialog.show();
                        }
                    });

                    numPickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
