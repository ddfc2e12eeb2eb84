/*
 * Shows parental-control settings once the parental password dialog is passed. onCreate reads the
 * stored password, with null becoming "", and hands it to the dialog. The dialog's onShow builds
 * the tabs and its onDismiss leaves through onBackPressed. The tabs are category fragments for
 * movies, series and, unless live TV is hidden, live, followed by a tab for updating the password.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.google.android.material.tabs.TabLayout;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.PagerFragmentAdapter;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.ParentalCategoryFragment;
import com.zenvizo.xtreamproiptv.fragments.UpdateParentalPasswordFragment;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class ParentalControlActivity extends BaseActivity {
    /**
     * When true, back sets RESULT_OK and finishes instead of using the default back handling.
     */
    private boolean returnOnBack;

    private HashMap viewCache;

    public final void setReturnOnBack(boolean returnOnBack) {
        this.returnOnBack = returnOnBack;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState0) {
        super.onCreate(savedInstanceState0);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_parental_control);

        TextView textView = (TextView) this.findViewCached(ViewIds.titleText);
        if (textView != null) textView.setText(getString(R.string.parental_control));

        ImageView ivBack = (ImageView) this.findViewCached(ViewIds.backButton);
        if (ivBack != null) ivBack.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ParentalControlActivity.this.onBackPressed();
            }
        }));
         String password = new ParentalControlDb(this).getPassword("");
         if (password==null)password="";
        DialogHelper.showParentalPasswordDialog(this, (String) password, new DialogListener() {
            @Override
            public void onShow() {
                ParentalControlActivity.this.setupTabs();
            }

            @Override
            public void onDismiss() {
                ParentalControlActivity.this.onBackPressed();
            }
        });
    }

    public final void setupTabs() {
        PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(this.getSupportFragmentManager());


        final ParentalCategoryFragment.Companion companion = ParentalCategoryFragment.companion;
        pagerAdapter.addFragment(companion.newInstance("movie"), this.getString(R.string.movies));
        pagerAdapter.addFragment(companion.newInstance("series"), this.getString(R.string.series));
        UserSession userSession = UserSession.INSTANCE;
        // Insertion order fixes the pager positions: movie 0 and series 1, then live 2 and update
        // 3, or update 2 when live TV is hidden.
        if (!userSession.getHideLiveTv())
            pagerAdapter.addFragment(companion.newInstance("live"), this.getString(R.string.live));

        final UpdateParentalPasswordFragment.Factory companion2 = UpdateParentalPasswordFragment.Factory;
        pagerAdapter.addFragment(companion2.create(), this.getString(R.string.update));

        ViewPager viewPager = (ViewPager) this.findViewCached(ViewIds.viewPager);
        if (viewPager != null) viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) this.findViewCached(ViewIds.tabLayout);
        // Linking after setAdapter lets the TabLayout build its tabs from the adapter already
        // attached to the pager.
        if (tabLayout != null) tabLayout.setupWithViewPager((ViewPager) this.findViewCached(ViewIds.viewPager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewCached(ViewIds.containerLayout);
        this.applyBackground(relativeLayout);
    }

    @Override
    public void onBackPressed() {
        if (this.returnOnBack) {
            // -1 is RESULT_OK, which is returned to the activity that started this one.
            this.setResult(-1);
            this.finish();
        } else {
            super.onBackPressed();
        }

    }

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
