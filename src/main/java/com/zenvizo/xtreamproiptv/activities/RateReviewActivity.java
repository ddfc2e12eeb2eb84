/*
 * Has no layout: onCreate opens the store page and finishes at once. AppUpdateActivity also calls
 * openStorePage.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Opens this app's store page for a rating, then closes. */
public class RateReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openStorePage(this);
        finish();
    }

    /** The Play Store app when present, else its web page. */
    static void openStorePage(android.app.Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market scheme is tried first; ActivityNotFoundException means no app on the
            // device handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                // Falls back to the web page; if nothing handles that either, the call does
                // nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
