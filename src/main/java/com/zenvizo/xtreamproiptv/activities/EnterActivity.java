/*
 * Hosts the enter layout on a BaseActivity, calling setupWindow and applying the theme before the
 * layout is set. It keeps its own id-to-view cache, and on each configuration change it reapplies
 * full-screen mode for the new orientation; on devices that AppUtils does not treat as tablets it
 * also hides the keyboard for the username input and recreates the activity, which rebuilds the
 * layout.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnterActivity extends BaseActivity {
    // "yes" when the last log-in switched to another account, "no" when it was the same one
    // (written by XtreamApiClient).
    public static String status = "";
    private HashMap viewCache;

    @Override
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Integer keys are boxed explicitly; a null view is not returned early, so a missing id is
        // looked up again each time.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AppUtils.setFullScreen(configuration.orientation, this);
        // Hides the keyboard before recreate so it does not stay on screen for the rebuilt
        // activity.
        if (!AppUtils.isTablet(this)) {
            AppUtils.hideKeyboard(this, (EditText) getCachedView(ViewIds.usernameInput));
            recreate();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setupWindow();
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_enter);
    }
}
