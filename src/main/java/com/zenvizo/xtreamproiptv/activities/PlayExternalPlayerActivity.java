/*
 * Works as a relay with no UI of its own. It reads the URL and the player package from its intent
 * and checks both. It then sends a VIEW intent for the URL as video, pinned to that package, and
 * finishes on every path.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

/**
 * Hands a stream URL ("url") to the chosen external player app ("app_name", "package_name") and
 * closes.
 */
public class PlayExternalPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String appName = intent.getStringExtra("app_name");
        String packageName = intent.getStringExtra("package_name");
        // Without a URL there is nothing to play, so the activity closes with no message.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        // A missing or uninstalled package gives an error toast naming the app, or a blank name if
        // none was sent.
        if (packageName == null || packageName.isEmpty() || !AppUtils.isPackageInstalled(packageName, this)) {
            ToastUtils.INSTANCE.showErrorToastApp((appName != null ? appName : "") + " is not installed");
            finish();
            return;
        }
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setDataAndType(Uri.parse(url), "video/*");
        // setPackage limits resolution to that one app, so no app chooser appears.
        play.setPackage(packageName);
        try {
            startActivity(play);
        } catch (ActivityNotFoundException e) {
            ToastUtils.INSTANCE.showErrorToastApp(e.getMessage());
        }
        finish();
    }
}
