/*
 * Shared helpers for the app's screens. They provide a lazy per-activity cache of findViewById
 * results, plus window and background setup driven by the current orientation and the chosen
 * theme.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

/**
 * Base of the app's screens: an id -> view cache, the full-screen window set-up and the theme
 * background of a screen's root layout.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Filled on first lookup and never cleared while the activity lives.
     */
    private final HashMap<Integer, View> viewCache = new HashMap<>();

    /** Looks the view up once and keeps it; null when the layout has no such id. */
    @Nullable
    public View findViewCached(int id) {
        View view = viewCache.get(id);
        // Misses are not stored, so an id that is absent now is looked up again on every call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Nullable
    public View getCachedView(int id) {
        // The same lookup under another name; both methods share one cache.
        return findViewCached(id);
    }

    /** Called before setContentView: full screen on phones. */
    public void setupWindow() {
        // Passes the current orientation, so AppUtils can decide whether to go full screen for
        // that orientation.
        AppUtils.setFullScreen(getResources().getConfiguration().orientation, this);
    }

    /** Gives the screen's root (or progress) layout the background of the chosen theme. */
    public void applyBackground(@Nullable RelativeLayout layout) {
        // A null layout is ignored, so screens without such a layout can call this freely.
        if (layout != null) {
            layout.setBackground(ThemeUtils.getThemeShadow(this));
        }
    }

    /** The ad slot of a screen; this build shows no ads, so the slot stays as the layout has it. */
    public void loadAdLayout(@Nullable View adContainer) {
    }
}
