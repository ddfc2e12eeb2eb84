/*
 * Fragment showing the profile screen: an account header (name, expiry date and an info icon)
 * above a menu of app actions in a RecyclerView. onViewCreated fills the menuItems list first,
 * then binds the header, and only then builds the RecyclerView, so the adapter receives a filled
 * list. Each entry pairs a numeric id with a title and icon, and the adapter's callback sends the
 * chosen id to onMenuItemClicked. That method maps each id to an activity, dialog or data refresh,
 * closing the dashboard drawer first on non-TV devices. Views are looked up through a per-view
 * cache that onDestroyView empties, and a static holder keeps a single shared instance.
 */
package com.zenvizo.xtreamproiptv.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.AppUpdateActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EPGSettingActivity;
import com.zenvizo.xtreamproiptv.activities.ImportEPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.PurchaseAppActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.adapters.ProfileAdapter;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.callbacks2.ResumeCallBack;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.MenuItemModel;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileFragment extends Fragment {
    /**
     * Shared holder, created in the static block, through which callers create, store and read the
     * single stored ProfileFragment.
     */
    @NotNull
    public static final InstanceHolder holder;
    /**
     * Lazily built map from view id to found view, so repeated lookups skip findViewById; cleared
     * in onDestroyView so no stale views survive the view being destroyed.
     */
    private HashMap viewCache;

    /**
     * Builds the menu before setupRecyclerView so the list is already filled when it is handed to
     * the adapter. For the "xtream code m3u" login type the account icon is made INVISIBLE (4),
     * which hides it but keeps its space in the layout.
     */
    @Override
    public void onViewCreated(@NotNull View views, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(views, "view");
        super.onViewCreated(views, bundle);
        this.buildMenuItems();
        this.bindAccountInfo();
        this.setupAccountClick();
        if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            ImageView accountIcon = (ImageView) this.findCachedView(ViewIds.iv_account_info);
            if (accountIcon != null) {
                accountIcon.setVisibility(4);
            }
        }

        this.setupRecyclerView();
    }

    @Nullable
    public static final ProfileFragment getInstance() {
        return instance;
    }

    public static final void setInstance(@Nullable ProfileFragment _set) {
        instance = _set;
    }

    /**
     * Menu entries in display order; the ids in them must match the cases in onMenuItemClicked, or
     * a tap on that entry falls to the default case and does nothing.
     */
    private ArrayList<MenuItemModel> menuItems = new ArrayList();

    /**
     * Appends one entry, so entries appear in the order of the calls; a null icon from
     * ContextCompat.getDrawable is stored as is.
     */
    private void addMenuItem(int id, String s, Drawable icon) {
        MenuItemModel item = new MenuItemModel();
        item.setId(id);
        item.setTitle(s);
        item.setIcon(icon);
        this.menuItems.add(item);
    }

    /**
     * On a phone or tablet hosted by DashboardActivity, closes its navigation drawer before
     * another screen opens; on a TV device or under any other host activity it does nothing.
     */
    private void returnToDashboard() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            FragmentActivity current = activity;
            if (!AppUtils.isTvDevice(current) && current instanceof DashboardActivity) {
                ((DashboardActivity) current).closeDrawer();
            }
        }

    }

    /**
     * Clears the list first so that a view recreated from the back stack does not add every entry
     * a second time. With a null context nothing is built and the list keeps its old contents.
     * Some entries depend on state: local media only off TV, recording only when live TV is not
     * hidden, EPG refresh only when EPG is enabled, and purchase and about only while
     * isAnimationsEnabled returns false. For example, on a TV device with live TV hidden, the
     * first entry is catch-up (id 2).
     */
    private void buildMenuItems() {
        Context context = this.getContext();
        if (context != null) {
            Context ctx = context;
            this.menuItems.clear();
            if (!AppUtils.isTvDevice(ctx)) {
                String localMediaTitle = this.getString(R.string.android_local_media);
                Intrinsics.checkNotNullExpressionValue(localMediaTitle, "getString(R.string.android_local_media)");
                this.addMenuItem(1, localMediaTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_folder_nav));
            }

            if (!UserSession.INSTANCE.getHideLiveTv()) {
                String recordingTitle = this.getString(R.string.recording);
                Intrinsics.checkNotNullExpressionValue(recordingTitle, "getString(R.string.recording)");
                this.addMenuItem(9, recordingTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_record));
            }

            String catchUpTitle = this.getString(R.string.catch_up);
            Intrinsics.checkNotNullExpressionValue(catchUpTitle, "getString(R.string.catch_up)");
            this.addMenuItem(2, catchUpTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_catch_up));
            String playlistTitle = this.getString(R.string.playlist);
            Intrinsics.checkNotNullExpressionValue(playlistTitle, "getString(R.string.playlist)");
            this.addMenuItem(10, playlistTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_play_playlist_nav));
            String refreshMovieTitle = this.getString(R.string.refresh_movie_data);
            Intrinsics.checkNotNullExpressionValue(refreshMovieTitle, "getString(R.string.refresh_movie_data)");
            this.addMenuItem(3, refreshMovieTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_refresh));
            if (!AppUtils.isEpgDisabled()) {
                String refreshEpgTitle = this.getString(R.string.refresh_epg);
                Intrinsics.checkNotNullExpressionValue(refreshEpgTitle, "getString(R.string.refresh_epg)");
                this.addMenuItem(20, refreshEpgTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_refresh));
            }

            String settingsTitle = this.getString(R.string.settings);
            Intrinsics.checkNotNullExpressionValue(settingsTitle, "getString(R.string.settings)");
            this.addMenuItem(4, settingsTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_data_flow));
            String parentalTitle = this.getString(R.string.parental_control);
            Intrinsics.checkNotNullExpressionValue(parentalTitle, "getString(R.string.parental_control)");
            this.addMenuItem(11, parentalTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_password));
            String externalPlayerTitle = this.getString(R.string.external_player);
            Intrinsics.checkNotNullExpressionValue(externalPlayerTitle, "getString(R.string.external_player)");
            this.addMenuItem(12, externalPlayerTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_play_accent));
            String playerSelectionTitle = this.getString(R.string.player_selection);
            Intrinsics.checkNotNullExpressionValue(playerSelectionTitle, "getString(R.string.player_selection)");
            this.addMenuItem(13, playerSelectionTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_player_setting));
            String languageTitle = this.getString(R.string.app_language);
            Intrinsics.checkNotNullExpressionValue(languageTitle, "getString(R.string.app_language)");
            this.addMenuItem(8, languageTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_language));
            String speedTestTitle = this.getString(R.string.speed_test);
            Intrinsics.checkNotNullExpressionValue(speedTestTitle, "getString(R.string.speed_test)");
            this.addMenuItem(15, speedTestTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_motor));
            this.addMenuItem(16, this.getString(R.string.vpn_profile), ContextCompat.getDrawable(ctx, R.drawable.ic_unlock));
            this.addMenuItem(14, this.getString(R.string.epg), ContextCompat.getDrawable(ctx, R.drawable.ic_player_setting));
            this.addMenuItem(5, this.getString(R.string.theme), ContextCompat.getDrawable(ctx, R.drawable.ic_profile_eyes_white));
            this.addMenuItem(17, this.getString(R.string.backup), ContextCompat.getDrawable(ctx, R.drawable.ic_data_flow));
            this.addMenuItem(19, this.getString(R.string.check_update), ContextCompat.getDrawable(ctx, R.drawable.ic_refresh));
            if (!AppSettings.INSTANCE.isAnimationsEnabled()) {
                String purchaseTitle = this.getString(R.string.in_app_purchase);
                Intrinsics.checkNotNullExpressionValue(purchaseTitle, "getString(R.string.in_app_purchase)");
                this.addMenuItem(18, purchaseTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_shopping_cart));
            }

            if (!AppSettings.INSTANCE.isAnimationsEnabled()) {
                String aboutTitle = this.getString(R.string.about);
                Intrinsics.checkNotNullExpressionValue(aboutTitle, "getString(R.string.about)");
                this.addMenuItem(6, aboutTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_information_white));
            }

            String logoutTitle = this.getString(R.string.logout);
            Intrinsics.checkNotNullExpressionValue(logoutTitle, "getString(R.string.logout)");
            this.addMenuItem(7, logoutTitle, ContextCompat.getDrawable(ctx, R.drawable.ic_logout_gray));
        }

    }

    /**
     * Opens the refresh-data dialog for "all"; a DropAllCallback is passed so the import starts
     * once the dialog is shown.
     */
    private void refreshMovieData() {
        Context context = this.getContext();
        if (context != null) {
            DialogHelper.showRefreshDataDialog(context, "all", new DropAllCallback(context));
        }

    }

    /**
     * Does nothing when the fragment has no context or the layout lacks rv_profile_menu.
     */
    private void setupRecyclerView() {
        Context context = this.getContext();
        if (context != null) {
            Context ctx = context;
            // Phones (neither TV nor tablet) get a vertical single-column list (orientation 1 is
            // VERTICAL); TV devices and tablets get a two-column grid.
            RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.rv_profile_menu);
            if (recyclerView != null) {
                ((RecyclerView) recyclerView).setLayoutManager((RecyclerView.LayoutManager) (!AppUtils.isTvDevice(ctx) && !AppUtils.isTablet(ctx) ? new LinearLayoutManager(ctx, 1, false) : new GridLayoutManager(ctx, 2)));
            }

            // The adapter callback passes the selected entry's id back to onMenuItemClicked, so
            // each tap goes through the single switch there.
            RecyclerView menuList = (RecyclerView) this.findCachedView(ViewIds.rv_profile_menu);
            if (menuList != null) {
                ((RecyclerView) menuList).setAdapter(new ProfileAdapter(ctx, this.menuItems, new ResumeCallBack() {
                    @Override
                    public void onOptionSelected(int itemId) {
                        ProfileFragment.this.onMenuItemClicked(itemId);
                    }
                }));
            }
        }

    }

    /**
     * Fills the name line from the stored name, falling back to the username when the name is null
     * or empty, and the expiry line from AppUtils.getExpiryDateText.
     */
    private void bindAccountInfo() {
        // Sets the header line to the stored name as is; the fallback to the username below
        // applies only to the labelled name line.
        TextView accountNameText = (TextView) this.findCachedView(ViewIds.tv_account_name);
        if (accountNameText != null) {
            ((TextView) accountNameText).setText(AppPrefs.INSTANCE.getName());
        }

        CharSequence displayName = AppPrefs.INSTANCE.getName();
        // A null or empty name selects the username, e.g. name "" with username "demo" shows
        // "Name: demo".
        boolean useUsername = displayName == null || displayName.length() == 0;
        displayName = useUsername ? AppPrefs.INSTANCE.getUsername() : AppPrefs.INSTANCE.getName();
        TextView usernameText = (TextView) this.findCachedView(ViewIds.tv_name);
        if (usernameText != null) {
            usernameText.setText(AppUtils.fromHtmlText("<font color='#ffffff'><b>" + this.getString(R.string.name) + ":</b></font> " + displayName));
        }
        // For the "xtream code m3u" login the expiry line is set to GONE (8); its text is still
        // filled below but not shown.
        if (Intrinsics.areEqual(UserSession.INSTANCE.getLoginType(), "xtream code m3u")) {
            TextView expiryText = (TextView) this.findCachedView(ViewIds.tv_expiry_date);
            if (expiryText != null) {
                expiryText.setVisibility(8);
            }
        }
        TextView expiryDateText = (TextView) this.findCachedView(ViewIds.tv_expiry_date);
        if (expiryDateText != null) {
            // The label is wrapped in white bold HTML and rendered through fromHtmlText; a null
            // expiry text becomes "", so only the label is shown.
            StringBuilder builder = (new StringBuilder()).append("<font color='#ffffff'><b>")
                    .append(this.getString(R.string.account_expiry_date)).append("</b></font> ");
            String s = AppUtils.getExpiryDateText(this.getContext());
            expiryDateText.setText(AppUtils.fromHtmlText(builder.append(s != null ? s : "").toString()));
        }

    }

    /**
     * Empties the view cache because the cached views belong to the view hierarchy being
     * destroyed; a later view would otherwise be served stale views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the view with the given id from the cache, or finds it under getView() and caches
     * it. Returns null when the fragment has no view, i.e. before onCreateView or after the view
     * is destroyed.
     */
    public View findCachedView(int i) {
        HashMap hashMap;
        if (this.viewCache == null) {
            hashMap = this.viewCache = new HashMap();
        }

        hashMap = this.viewCache;
        View view = (View) hashMap.get(i);
        // A null result from findViewById is also stored, but get then returns null again, so a
        // missing id is looked up again on every call.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(i);
            hashMap = this.viewCache;
            hashMap.put(i, view);
        }

        return view;
    }

    /**
     * Maps a menu id to its action; unknown ids fall to default and do nothing. Any exception from
     * starting an activity is printed and swallowed.
     */
    public final void onMenuItemClicked(int iid) {
        try {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                FragmentActivity it = activity;
                // Closes the drawer before any action, so the new screen or dialog is not shown
                // behind an open drawer.
                this.returnToDashboard();
                Intent intent;
                CategoryModel model;
                Intent modelIntent;
                // Cases that only pick an Intent break to the single startActivity call at the
                // end; cases that start their own activity, show a dialog or refresh data return
                // early.
                switch (iid) {
                    case 1:
                        intent = new Intent((Context) it, MainActivity.class);
                        break;
                    case 2:
                        model = new CategoryModel();
                        model.setCategoryName(this.getString(R.string.all));
                        // Category id "-1" with the "all" title and type "tv_archive" opens the
                        // stream list for catch-up; case 10 builds the same model with type
                        // "playlist".
                        model.setCategoryId("-1");
                        model.setCategoryType("tv_archive");
                        modelIntent = new Intent((Context) it, StreamWithCatActivity.class);
                        modelIntent.putExtra("model", model);
                        this.startActivity(modelIntent);
                        return;
                    case 3:
                        this.refreshMovieData();
                        return;
                    case 4:
                        intent = new Intent((Context) it, SettingActivity.class);
                        break;
                    case 5:
                        intent = new Intent((Context) it, ThemeActivity.class);
                        break;
                    case 6:
                        intent = new Intent((Context) it, AboutActivity.class);
                        break;
                    case 7:
                        DialogHelper.showLogoutDialog(it);
                        return;
                    case 8:
                        intent = new Intent((Context) it, AppLanguageActivity.class);
                        break;
                    case 9:
                        intent = new Intent((Context) it, RecordingActivity.class);
                        break;
                    case 10:
                        this.returnToDashboard();
                        model = new CategoryModel();
                        model.setCategoryName(this.getString(R.string.all));
                        model.setCategoryId("-1");
                        model.setCategoryType("playlist");
                        modelIntent = new Intent(this.getContext(), StreamWithCatActivity.class);
                        modelIntent.putExtra("model", model);
                        ((FragmentActivity) it).startActivity(modelIntent);
                        return;
                    // Started through the host activity with request code 1010, so the result is
                    // delivered to that activity's onActivityResult, not to this fragment.
                    case 11:
                        intent = new Intent((Context) it, ParentalControlActivity.class);
                        ((FragmentActivity) it).startActivityForResult(intent, 1010);
                        return;
                    case 12:
                        intent = new Intent((Context) it, AddedExternalPlayerActivity.class);
                        break;
                    case 13:
                        intent = new Intent((Context) it, PlayerSelectionActivity.class);
                        break;
                    case 14:
                        intent = new Intent((Context) it, EPGSettingActivity.class);
                        break;
                    case 15:
                        intent = new Intent((Context) it, SpeedTestActivity.class);
                        break;
                    case 16:
                        intent = new Intent((Context) it, VPNConnectActivity.class);
                        break;
                    case 17:
                        intent = (new Intent((Context) it, BackUpActivity.class)).setAction("BackUp");
                        break;
                    case 18:
                        intent = new Intent((Context) it, PurchaseAppActivity.class);
                        break;
                    case 19:
                        intent = new Intent((Context) it, AppUpdateActivity.class);
                        break;
                    case 20:
                        intent = new Intent((Context) it, ImportEPGActivity.class);
                        break;
                    default:
                        return;
                }

                // Reached only by cases that picked an Intent; the host activity starts it.
                Intent i = intent;
                ((FragmentActivity) it).startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the title text (GONE), then makes the account icon open AccountInfoActivity after
     * closing the drawer. Relies on iv_account_info being present in the layout.
     */
    public final void setupAccountClick() {
        TextView titleText = (TextView) this.findCachedView(ViewIds.tv_title);
        if (titleText != null) {
            ((TextView) titleText).setVisibility(8);
        }
        ImageView accountIcon = (ImageView) this.findCachedView(ViewIds.iv_account_info);
        accountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToDashboard();
                ProfileFragment.this.startActivity(new Intent(getContext(), AccountInfoActivity.class));
            }
        });
    }


    /**
     * Inflates fragment_profile without attaching it; the fragment manager adds the returned view
     * to the container.
     */
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Single stored fragment, read and replaced only through getInstance and setInstance, which
     * the holder wraps.
     */
    @Nullable
    private static ProfileFragment instance;


    /**
     * Wrapper with a private constructor, so the shared holder field is its only instance.
     */
    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        @Nullable
        public final ProfileFragment currentInstance() {
            return ProfileFragment.getInstance();
        }

        /**
         * Creates a fresh fragment on every call, replaces the stored instance with it and returns
         * it.
         */
        @Nullable
        public final ProfileFragment createInstance() {
            this.storeInstance(new ProfileFragment());
            return this.currentInstance();
        }

        public final void storeInstance(@Nullable ProfileFragment fragment) {
            ProfileFragment.setInstance(fragment);
        }
    }


    static {
        // Runs once when the class is loaded, so holder is ready before any static access.
        holder = new InstanceHolder();
    }
}
