/*
 * Shows the app name and the installed version name, which it reads from the package manager. If
 * the package lookup fails, only the stack trace is logged and the message view keeps its layout
 * text.
 */
package com.ralvizo.hejing.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvizo.hejing.R;

/**
 * The app's name and installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView binds titleText, so setTitleText must come after it.
        setContentView(R.layout.activity_about);
        setTitleText("关于我们");
        ((TextView) findViewById(R.id.name)).setText(R.string.app_name);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.message)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
