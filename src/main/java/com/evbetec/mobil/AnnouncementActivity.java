/*
 * Opens the announcements blog in an in-app WebView, passing the current year as updated-max and
 * 100 as max-results.
 */
package com.evbetec.mobil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

/**
 * Shows the announcements blog that AppService reads for its notifications.
 */
public class AnnouncementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        WebView web = findViewById(R.id.web);
        // Without a WebViewClient, taps on links would leave for an external browser; this keeps
        // navigation inside the WebView.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("https://announcements.example/search?updated-max=" +
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "&max-results=100");
    }
}
