/*
 * Shows a screen with a back button and two text entries, each of which opens another app by
 * package name through BrowserUtils.openApp.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.utils.BrowserUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class OtherAppActivity extends AppCompatActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState0) {
        super.onCreate(savedInstanceState0);
        ThemeUtils.applyTheme(this);
        this.setContentView(R.layout.activity_other_app);
        // The back button uses the activity's normal back handling.
        ImageView ivBack = (ImageView) this.findViewCached( ViewIds.backButton);
        if (ivBack!=null) ivBack.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                OtherAppActivity.this.onBackPressed();
            }
        }));
        TextView textView = (TextView) this.findViewCached( ViewIds.titleText);
        if (textView!=null) textView.setText(this.getString(R.string.other_application));
        this.setupClickListeners();
    }

    private final void setupClickListeners() {
        TextView tvNdPlayer = (TextView) this.findViewCached( ViewIds.playerAppText);
        if (tvNdPlayer!=null)tvNdPlayer.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BrowserUtils.openApp( OtherAppActivity.this, "com.example.videoplayer");
            }
        }));

        TextView tvDiary = (TextView) this.findViewCached( ViewIds.diaryAppText);
        if (tvDiary!=null)tvDiary.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BrowserUtils.openApp(  OtherAppActivity.this, "com.example.personaldiary");
            }
        }));
    }

    /**
     * The class extends AppCompatActivity directly, so this lookup is declared here as a plain
     * method. It caches views by id, and ids with no view are looked up again on every call
     * because a stored null reads the same as a missing entry.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
