/*
 * Turns the extra into a watch link and hands it to whichever app handles ACTION_VIEW for it. The
 * activity shows nothing of its own and finishes within onCreate on every path.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;

/**
 * Plays a trailer ("youtube_trailer": a YouTube video id or a full link) in the YouTube app or the
 * browser, and closes.
 */
public class YouTubePlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String trailer = getIntent().getStringExtra("youtube_trailer");
        // A missing or blank extra shows the error toast and closes without starting anything.
        if (trailer == null || trailer.trim().isEmpty()) {
            ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.no_trailer_error));
            finish();
            return;
        }
        trailer = trailer.trim();
        // Any value that begins with http, https included, is used as it is. Any other value is
        // treated as a video id, so abc123 becomes the watch link ending in v=abc123.
        String link = trailer.startsWith("http") ? trailer : "https://www.youtube.com/watch?v=" + trailer;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.INSTANCE.showErrorToastApp(getString(R.string.no_trailer_error));
        }
        finish();
    }
}
