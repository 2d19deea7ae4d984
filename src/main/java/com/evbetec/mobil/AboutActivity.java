/*
 * Shows one centred text view holding the app name and, on the next line, the installed version
 * name read from the package manager.
 */
package com.evbetec.mobil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The about screen: the application's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = "";
        try {
            // If the package lookup throws, version stays empty, so the screen still shows the
            // name with an empty version.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView txvAbout = new TextView(this);
        txvAbout.setGravity(Gravity.CENTER);
        txvAbout.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, version));
        setContentView(txvAbout);
    }
}
