package com.evbetec.mobil;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Background service that loads the forum in a zero-sized WebView overlay and fetches
 * announcements, posting notifications for both. START_STICKY lets the system restart it after
 * killing it, but an explicit stopService is not undone.
 */
public class AppService extends Service {
    private WebView wv;
    JSHandler scripts = new JSHandler();
    private WindowManager windowManager;
    /**
     * Empty until the first page load finishes, then set once to "Fetching...". That makes the
     * login script run a single time and lets handle() forward page source only after that point.
     */
    private String command = "";
    @Override
    public void onCreate() {
        super.onCreate();
    }
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // The announcement fetch runs independently of the WebView. A failure here is
            // swallowed so the overlay setup below still runs.
            new GetAnns().execute();
        }
        catch (Exception e) {

        }
        try {

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Not focusable and not touchable, so the overlay never takes input away from whatever
            // is on screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // Invisible zero-sized overlay placed in the top-left corner
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 0;
            params.y = 0;
            params.width = 0;
            params.height = 0;

            // A start while running replaces the overlay of the start before.
            removeOverlay();
            wv = new WebView(this);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.addJavascriptInterface(new WebAppInterface(this), "android");
            try {
                // If the window cannot be added, the error is only logged and the page still loads
                // in the detached WebView.
                windowManager.addView(wv, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GoToPage(wv);
            wv.setWebViewClient(new WebViewClient(){

                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view, url);
                    // onPageFinished fires for every load, including any caused by the login
                    // script. The empty check limits injection to once per service instance.
                    if (command.equals("")) {
                        command = "Fetching...";
                        wv.loadUrl(scripts.getLoginScript());
                    }
                }

                // Any load error stops the service.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Intent i = new Intent(AppService.this, AppService.class);
                    stopService(i);
                }

            });
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // A script error stops the service. Other console output from the page doesn't.
                    if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR)
                        return super.onConsoleMessage(consoleMessage);
                    try {
                        Intent i = new Intent(AppService.this, AppService.class);
                        stopService(i);
                    } catch (Exception e) {
                    }
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }
    private void GoToPage(WebView webView) {
        webView.loadUrl("https://www.evbetec.org");
    }
    /**
     * Expects the notifications part and the page HTML joined by "♦meta♦". Without that separator,
     * index 1 throws and is only logged, so no notification is posted. Source without the
     * "Bildirimleriniz:" marker stops the service.
     */
    public void HandleSource(String src) {
        try {
            if(src.contains("Bildirimleriniz:")) {
                String notifications = String.valueOf(scripts.fetchNotifications(src.split("♦meta♦")[0]));
                Document doc = Jsoup.parse(src.split("♦meta♦")[1]);
                // Counts stay 0 when a row is missing or its number does not parse, which drops
                // that line from the notification.
                int msg = 0;
                int vm = 0;
                int fr = 0;
                try {
                    // Rows are matched by label text, and column 1 holds the count. A bad row is
                    // skipped by the inner catch. A missing notifications_menu element ends the
                    // loop through the outer catch.
                    for (int i = 0; i < doc.getElementById("notifications_menu").getElementsByTag("tr").size(); i++) {
                        try {
                            if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Okunmamış özel mesajlar")) {
                                msg = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                            } else if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Okunmamış Ziyaretçi Mesajları")) {
                                vm = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                            } else if (doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).text().contains("Gelen Arkadaşlık İstekleriniz")) {
                                fr = Integer.valueOf(doc.getElementById("notifications_menu").getElementsByTag("tr").get(i).getElementsByTag("td").get(1).text());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                catch (Exception e) {

                }
                NotifyUser(notifications, msg, vm, fr);
            }
            else {
                Intent i = new Intent(this, AppService.class);
                stopService(i);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Lines for zero counts are left out. For example, msg=2, vm=0, fr=1 gives two lines. Id 0 is
     * always used, so each call replaces the previous summary.
     */
    public void NotifyUser(String cnt, int msg, int vm, int fr) {
        String subtext = "";
        if (msg != 0) {
            subtext += "Özel Mesajlar: " + String.valueOf(msg) + " \n";
        }
        if (vm != 0) {
            subtext += "Ziyaretçi Mesajları: " + String.valueOf(vm) + " \n";
        }
        if (fr != 0) {
            subtext += "Arkadaşlık İstekleri: " + String.valueOf(fr) + " \n";
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.tht)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.tht))
                        .setContentTitle("Example Forum")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(subtext))
                        .setContentText(cnt + " yeni bildirimiz var.");
        Intent resultIntent = new Intent(this, MainActivity.class);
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
        // mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());
    }
    /**
     * A post missing its h3, timestamp, snippet or jump-link element is skipped entirely, which
     * keeps the lists index-aligned.
     */
    private void HandleAnnounces(String param) {
        try {
            Document document = Jsoup.parse(param);
            ArrayList<Object> annTitle = new ArrayList<Object>();
            ArrayList<Object> annTime = new ArrayList<Object>();
            ArrayList<Object> annMsg = new ArrayList<Object>();
            ArrayList<Object> annHtml = new ArrayList<Object>();
            ArrayList<Object> annMsgLink = new ArrayList<Object>();
            Elements elements = document.getElementsByClass("post-outer");
            for (int i = 0; i < elements.size(); i++) {
                try {
                    String title = elements.get(i).getElementsByTag("h3").get(0).text();
                    String time = elements.get(i).getElementsByClass("timestamp-link").get(0).text();
                    String msg = elements.get(i).getElementsByClass("post-snippet").get(0).text();
                    String strHtml = elements.get(i).getElementsByClass("post-snippet").get(0).html();
                    String msglink = "";
                    // group() is the whole match, so after the quotes are removed the stored value
                    // still begins with href=. Only the last match is kept.
                    Pattern pattern = Pattern.compile("href=\"(.+?)\"");
                    Matcher matcher = pattern.matcher(elements.get(i).getElementsByClass("jump-link").get(0).html());
                    while (matcher.find()) {
                        msglink = matcher.group().replace("\"", "");
                    }
                    annTitle.add(title);
                    annTime.add(time);
                    annMsg.add(msg);
                    annHtml.add(strHtml);
                    annMsgLink.add(msglink);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            Intent resultIntent = new Intent(this, AnnouncementActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(AnnouncementActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            try {
                // The stored info is "dayOfWeek|count". The default " | " splits into two spaces,
                // so neither check matches and every announcement is posted.
                String[] dbValues = getDbInfo().split("[|]");
                // DAY_OF_WEEK runs from 1 to 7. A new weekday reposts everything even when the
                // count is unchanged. The same weekday a week later, with the same count, posts
                // nothing.
                if(!String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).equals(dbValues[0])) {
                    for(int i=0;i<annTitle.size();i++) {
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.mipmap.tht)
                                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.tht))
                                        .setContentTitle(annTitle.get(i).toString())
                                        .setSubText(annTime.get(i).toString())
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(annMsg.get(i).toString()))
                                        .setContentText(annMsg.get(i).toString());
                        mBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // mId allows you to update the notification later on.
                        mNotificationManager.notify((i+1), mBuilder.build());
                    }
                }
                else if(!String.valueOf(annTitle.size()).equals(dbValues[1])) {
                    for(int i=0;i<annTitle.size();i++) {
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.mipmap.tht)
                                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.tht))
                                        .setContentTitle(annTitle.get(i).toString())
                                        .setSubText(annTime.get(i).toString())
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(annMsg.get(i).toString()))
                                        .setContentText(annMsg.get(i).toString());
                        mBuilder.setContentIntent(resultPendingIntent);
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // mId allows you to update the notification later on.
                        mNotificationManager.notify((i+1), mBuilder.build());
                    }
                }
                // Written whether or not anything was posted. A failed fetch records count 0, so
                // the next successful fetch on the same day reposts everything.
                updateDbInfo(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + "|" + String.valueOf(annTitle.size()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    // DATABASE METHODS
    public String getDbInfo() {
        // Returned when the table is empty or the read fails. When several rows exist, the last
        // one read wins.
        String info = " | ";
        try {
            SqlDbHandler db1 = new SqlDbHandler(getApplicationContext());
            SQLiteDatabase db = db1.getWritableDatabase();
            ContentValues cv = new ContentValues();
            String column[] = {"info"};
            Cursor read = db.query("thttable", column, null, null, null, null, null);
            while (read.moveToNext()) {
                info = read.getString(read.getColumnIndex("info"));
            }
            read.close();
            db.close();
        } catch (Exception e) {

        }
        return info;
    }
    public void updateDbInfo(String newInfo) {
        try {
            SqlDbHandler db1 = new SqlDbHandler(getApplicationContext());
            SQLiteDatabase db = db1.getWritableDatabase();
            // The table holds a single row, and deleting before inserting keeps it that way.
            db.execSQL("DELETE FROM thttable");
            ContentValues cv1 = new ContentValues();
            cv1.put("info", newInfo);
            db.insertOrThrow("thttable", null, cv1);
            db.close();
        } catch (Exception e) {

        }
    }
    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }
    /**
     * Takes the overlay WebView, if there is one, off the window manager and frees it.
     */
    private void removeOverlay() {
        if (wv == null)
            return;
        try {
            windowManager.removeView(wv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wv.destroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public class GetAnns extends AsyncTask<Void, Void, Void> {
        private String pageSource;
        public GetAnns() {
            pageSource = "";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // updated-max carries only the current year number. At most 100 posts are
                // requested.
                URL url = new URL("https://announcements.example/search?updated-max=" +
                        String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "&max-results=100");
                URLConnection conn = url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                String allText = "";
                while ((line = reader.readLine()) != null) {
                    allText += line + "\n";
                }
                reader.close();
                // On failure pageSource stays empty and HandleAnnounces finds no posts.
                pageSource = allText;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so parsing, notifications and database work
            // happen there.
            HandleAnnounces(pageSource);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }
    public class WebAppInterface {
        Context mContext;
        final JSHandler scripts = new JSHandler();
        WebAppInterface(Context context) {
            mContext = context;
        }
        /**
         * Called from page JavaScript on a WebView background thread. Ignored until the login
         * script has been injected.
         */
        @JavascriptInterface
        public void handle(final String source) {
            if (command.contains("Fetching...")) {
                try {
                    HandleSource(source);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
