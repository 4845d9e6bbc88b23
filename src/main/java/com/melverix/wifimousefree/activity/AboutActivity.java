/*
 * Fills the about screen's title, app name and version from resources and the package manager, and
 * wires the back button to close the screen.
 */
package com.melverix.wifimousefree.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melverix.wifimousefree.BaseActivity;
import com.melverix.wifimousefree.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.about);
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_appname)).setText(R.string.app_name);
        // If the package lookup throws, the label reads "Version " with nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.tv_version)).setText("Version " + version);
    }
}
