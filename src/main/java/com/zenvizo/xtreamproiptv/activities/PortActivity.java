/*
 * Applies the theme, shows the port layout and reads the launching intent's action into a local
 * variable.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class PortActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState0) {
        super.onCreate(savedInstanceState0);
        ThemeUtils.applyTheme(this);
        this.setContentView(R.layout.activity_port);
        Intent intent = this.getIntent();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(intent, "intent");
        String action = intent.getAction();
    }

    /**
     * Caches views by id. Ids with no view are looked up again on each call because a stored null
     * reads the same as a missing entry.
     */
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
