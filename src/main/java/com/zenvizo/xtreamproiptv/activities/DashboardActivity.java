/*
 * Builds the whole screen in code: a scrollable row of tab buttons above a frame that shows one
 * fragment at a time. On non-TV devices this is wrapped in a DrawerLayout whose start drawer holds
 * ProfileFragment. Which tabs exist depends on the device type and on the hide-live and hide-EPG
 * settings. showTab turns a tab key into a new fragment, records it in currentTab and replaces the
 * content. currentTab is saved across recreation, decides what the back key does and is reused to
 * reload the list after a parental-control change.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.CategoryFragment;
import com.zenvizo.xtreamproiptv.fragments.CategoryListFragment;
import com.zenvizo.xtreamproiptv.fragments.EpgFragment;
import com.zenvizo.xtreamproiptv.fragments.HomeFragment;
import com.zenvizo.xtreamproiptv.fragments.ProfileFragment;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

/**
 * The main screen after the import: a tab row (home, live, movies, series, TV guide) over one
 * content area. ProfileFragment, the menu of the other screens, is a side drawer on phones and a
 * tab on TV devices.
 */
public class DashboardActivity extends BaseActivity {
    /**
     * Keys kept in currentTab and in the saved state. showTab's switch matches on them, and any
     * unknown key falls through to home.
     */
    private static final String TAB_HOME = "home";
    private static final String TAB_LIVE = "live";
    private static final String TAB_MOVIE = "movie";
    private static final String TAB_SERIES = "series";
    private static final String TAB_EPG = "epg";
    private static final String TAB_PROFILE = "profile";

    /**
     * Null on TV devices, where no drawer is built; every drawer method checks for that.
     */
    @Nullable
    private DrawerLayout drawerLayout;
    private LinearLayout tabBar;
    /**
     * Starts at home; after recreation it is read back from the saved state.
     */
    private String currentTab = TAB_HOME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        boolean tv = AppUtils.isTvDevice(this);
        boolean liveShown = !UserSession.INSTANCE.getHideLiveTv();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(this);
        tabBar = new LinearLayout(this);
        tabBar.setGravity(Gravity.CENTER_VERTICAL);
        tabScroll.addView(tabBar);
        content.addView(tabScroll);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.dashboard_content);
        // A height of 0 with weight 1 lets the frame take all the height left below the tab row.
        content.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Phones get a leading menu button that opens the drawer. TV devices instead get a profile
        // tab at the end.
        if (!tv) {
            addTab(R.string.menu, v -> openDrawer());
        }
        addTab(R.string.home, v -> showTab(TAB_HOME));
        if (liveShown) {
            addTab(R.string.live, v -> showTab(TAB_LIVE));
        }
        addTab(R.string.movies, v -> showTab(TAB_MOVIE));
        addTab(R.string.series, v -> showTab(TAB_SERIES));
        // The guide tab appears only when live TV is shown and the guide is not hidden.
        if (liveShown && !UserSession.INSTANCE.getHideEpg()) {
            addTab(R.string.epg, v -> showTab(TAB_EPG));
        }
        // The Cast route button: the session it starts is the one the play menus cast to.
        MediaRouteButton castButton = new MediaRouteButton(this);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
        tabBar.addView(castButton);
        // On TV the content is the whole screen; otherwise it becomes the main child of the drawer
        // layout.
        if (tv) {
            addTab(R.string.profile, v -> showTab(TAB_PROFILE));
            setContentView(content);
        } else {
            drawerLayout = new DrawerLayout(this);
            drawerLayout.setId(R.id.dashboard_drawer);
            drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout menu = new FrameLayout(this);
            menu.setId(R.id.dashboard_menu);
            menu.setBackgroundColor(Color.BLACK);
            DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(
                    (int) (300 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
            // START gravity makes this the start-edge drawer that openDrawer and closeDrawer work
            // on.
            menuParams.gravity = GravityCompat.START;
            drawerLayout.addView(menu, menuParams);
            setContentView(drawerLayout);
        }

        // On first creation the drawer menu and the home tab are added. On recreation the fragment
        // manager restores the fragments already shown, so only currentTab is read back.
        if (savedInstanceState == null) {
            if (!tv) {
                ProfileFragment profile = ProfileFragment.holder.createInstance();
                // createInstance can return null; the drawer then stays empty.
                if (profile != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_menu, profile).commit();
                }
            }
            showTab(TAB_HOME);
        } else {
            String saved = savedInstanceState.getString("tab");
            currentTab = saved != null ? saved : TAB_HOME;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", currentTab);
    }

    private void addTab(int titleRes, View.OnClickListener listener) {
        Button tab = new Button(this);
        tab.setText(titleRes);
        tab.setAllCaps(false);
        tab.setOnClickListener(listener);
        tabBar.addView(tab);
    }

    /**
     * Always builds a new fragment, so calling this with the current tab reloads it.
     */
    private void showTab(String tab) {
        Fragment fragment;
        switch (tab) {
            case TAB_LIVE:
                fragment = CategoryListFragment.companion.newInstance("live");
                break;
            case TAB_MOVIE:
                fragment = CategoryFragment.companion.newInstance("movie");
                break;
            case TAB_SERIES:
                fragment = CategoryFragment.companion.newInstance("series");
                break;
            case TAB_EPG:
                fragment = new EpgFragment();
                break;
            case TAB_PROFILE:
                fragment = ProfileFragment.holder.createInstance();
                break;
            default:
                fragment = HomeFragment.companion.createInstance();
                break;
        }
        // A null fragment leaves both the shown content and currentTab unchanged.
        if (fragment == null) {
            return;
        }
        currentTab = tab;
        // Resets the tab row to transparent, so a newly shown tab starts with a clear row.
        updateForHeight(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content, fragment).commit();
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Closes the side menu (phones); ProfileFragment calls it before it opens a screen. */
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** HomeFragment's scroll offset: the tab row darkens as the content scrolls under it. */
    public void updateForHeight(int scrollY) {
        if (tabBar != null) {
            // Clamped to an alpha of 0 to 255. For example, scrollY 100 gives a partly dark row,
            // 400 gives solid black and a negative value gives a clear row.
            int alpha = Math.max(0, Math.min(255, scrollY));
            tabBar.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010: ParentalControlActivity changed the locked categories; the shown lists reload.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            // Reloads whichever tab is current, using showTab's fresh-fragment behaviour.
            showTab(currentTab);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns any other tab to home, and shows the exit
        // dialog only on home.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (!TAB_HOME.equals(currentTab)) {
            showTab(TAB_HOME);
        } else {
            DialogHelper.showExitDialog(this);
        }
    }
}
