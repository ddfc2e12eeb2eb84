/*
 * Lists saved user profiles and lets the user add, edit, delete or sign in with one. onCreate
 * builds the views, loads profiles from MultiUserDbHelper into a RecyclerView through
 * MultiUserAdapter, and may show the terms dialog. Edit and restore screens both return under
 * request code 300, and a RESULT_OK from either reloads the list. selectProfile either sets up an
 * m3u playlist login from the stored profile fields or hands the profile to XtreamApiClient.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.adapters.MultiUserAdapter;
import com.zenvizo.xtreamproiptv.callbacks.DialogListener;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiUserActivity extends BaseActivity {
    /**
     * Replaced wholesale by each loadProfiles call, and handed to a new adapter whenever it is
     * non-empty.
     */
    @NotNull
    private ArrayList<MultiUserDBModel> profiles = new ArrayList();
    @Nullable
    private MultiUserAdapter adapter;

    private HashMap viewCache;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState0) {
        super.onCreate(savedInstanceState0);
        ThemeUtils.applyTheme(this);
        this.setContentView(R.layout.activity_multi_user);

        this.setupViews();
        this.loadProfiles();
        this.checkLicense();
    }

    private final void setupViews() {
        LinearLayout layAdd = (LinearLayout) this.findViewCached( ViewIds.addUserLayout);
        if (layAdd!=null) layAdd.setVisibility(View.VISIBLE);

        // The back button is hidden and made unfocusable here, while onBackPressed opens the exit
        // dialog.
        ImageView ivBack = (ImageView) this.findViewCached( ViewIds.backButton);
        if (ivBack!=null) ivBack.setVisibility(View.INVISIBLE);

        ImageView ivBack2 = (ImageView) this.findViewCached( ViewIds.backButton);
        if (ivBack2!=null) ivBack2.setFocusable(false);

        TextView textEnter = (TextView) this.findViewCached( ViewIds.titleText);
        if (textEnter!=null)textEnter.setText(this.getString(R.string.profile));

        TextView textAdd = (TextView) this.findViewCached( ViewIds.addUserText);
        if (textAdd!=null) textAdd.setText(this.getString(R.string.add_user));

        RecyclerView rvUsers = (RecyclerView) this.findViewCached( ViewIds.recyclerView);
        // A single-column vertical list is used only on phones in portrait. Tablets and landscape
        // screens get a two-column grid.
        if (rvUsers!=null) rvUsers.setLayoutManager((!AppUtils.isTablet(this) && !AppUtils.isLandscape(this)) ? (RecyclerView.LayoutManager)(new LinearLayoutManager(this, 1, false)) : (RecyclerView.LayoutManager)(new GridLayoutManager(this, 2)));

        LinearLayout layAdd2 = (LinearLayout) this.findViewCached( ViewIds.addButtonLayout);
        // The add button and the add-user row both open EnterActivity.
        if (layAdd2!=null) layAdd2.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MultiUserActivity.this.openEnterScreen();
            }
        }));

        LinearLayout layAdd3 = (LinearLayout) this.findViewCached( ViewIds.addUserLayout);
        if (layAdd3!=null)layAdd3.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MultiUserActivity.this.openEnterScreen();
            }
        }));

        LinearLayout layDownload = (LinearLayout) this.findViewCached( ViewIds.restoreLayout);
        if (layDownload!=null)layDownload.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The restore screen reports back under request code 300, the same code used for
                // editing, so either success reloads the profiles.
                MultiUserActivity.this.startActivityForResult((new Intent(MultiUserActivity.this, BackUpActivity.class)).setAction("restore"), 300);
            }
        }));

        // The same restore row is then set to GONE, so it is not displayed.
        LinearLayout layHide = (LinearLayout) this.findViewCached( ViewIds.restoreLayout);
        if (layHide!=null)layHide.setVisibility(View.GONE);
    }

    private final void loadProfiles() {
        this.profiles = (new MultiUserDbHelper(this)).getAllUsers();

        // The list is shown only when at least one profile exists. Null or empty switches to the
        // empty-state layout.
        if ((this.profiles!=null) && (this.profiles.isEmpty() ^ true)) {
            this.showProfileList(true);
            this.adapter = new MultiUserAdapter(this, this.profiles);
            RecyclerView rvUsers = (RecyclerView) this.findViewCached( ViewIds.recyclerView);
            if (rvUsers!=null) rvUsers.setAdapter(this.adapter);
        } else {
            this.showProfileList(false);
        }

    }

    private final void openEnterScreen() {
        this.startActivity(new Intent(this, EnterActivity.class));
    }

    /**
     * The profile travels to EditProfileActivity as the "model" extra.
     */
    public final void openEditProfile(@NotNull MultiUserDBModel model) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("model", model);
        this.startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. A cancelled result or another request code leaves the list unchanged.
        if (requestCode == 300) {
            if (resultCode == -1) {
                this.loadProfiles();
            }
        }

    }

    public final void selectProfile(@NotNull MultiUserDBModel model) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(model, "model");
        String profileName = model.getProfileName();
        // Only profiles whose profile name is exactly "xtream code m3u" take the playlist path.
        // All others go through XtreamApiClient.loginSavedUser.
        if (profileName!=null && profileName.equals("xtream code m3u")) {
            // The profile table keeps the playlist URL in the protocol column.
            String playlistUrl = model.getProtocol();
            // getProtocol is assumed non-null here; an empty URL silently does nothing.
            if (playlistUrl.length() > 0) {
                AppPrefs serverConfig = AppPrefs.INSTANCE;
                serverConfig.clearAll();
                UserSession userSession = UserSession.INSTANCE;
                // The stored fields are mapped as follows: password becomes the session user id
                // (null gives ""), url becomes the username and host becomes the password (null
                // gives "playlist" for both), and username becomes the display name.
                String userId = model.getPassword();

                if (userId==null) userId="";
                userSession.setUserId(userId);
                String username = model.getUrl();
                if (username==null)username="playlist";

                serverConfig.setUsername(username);
                String password = model.getHost();
                 if (password==null) password="playlist";

                serverConfig.setPassword(password);
                serverConfig.setUrl(playlistUrl);
                serverConfig.setName(model.getUsername());
                // Caches are cleared and the login type is set before M3uUtils.addPlaylist is
                // handed the URL and name.
                AppUtils.clearAllCaches();
                userSession.setLoginType("xtream code m3u");
                M3uUtils.addPlaylist(this, playlistUrl, model.getUsername(), false, true);
            }
        } else {
            XtreamApiClient.INSTANCE.loginSavedUser(this, model, false);
        }

    }

    private final void checkLicense() {
        UserSession userSession = UserSession.INSTANCE;
        // The terms dialog is shown only when both AppSettings.isAnimationsEnabled and
        // UserSession.getShowAgreement return false.
        if (!AppSettings.INSTANCE.isAnimationsEnabled() && !userSession.getShowAgreement()) {
            DialogHelper.showTermsDialog(this);
        }

    }

    public final void confirmDeleteProfile(@Nullable String userName) {
        String confirmationText = this.getResources().getString(R.string.confirmation);
        String msgText = this.getResources().getString(R.string.profile_delete_confirmation);
        // The deletion runs in the listener's onShow callback. It removes the profile row first
        // and then that user's recent-watch and stream data, all keyed by the given user name.
        // onDismiss does nothing.
        DialogHelper.showConfirmationDialog(this, confirmationText, msgText, new DialogListener() {
            @Override
            public void onShow() {
                (new MultiUserDbHelper(MultiUserActivity.this)).deleteUser(userName);
                (new RecentWatchDatabase(MultiUserActivity.this)).clearAll(userName);
                (new StreamDatabaseHelper(MultiUserActivity.this)).clearUserData(userName);
                // The list is reloaded after the deleted profile's recent-watch and stream data
                // are wiped.
                MultiUserActivity.this.loadProfiles();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    private final void showProfileList(boolean showProfile) {
        if (showProfile) {
            LinearLayout layAdd = (LinearLayout) this.findViewCached( ViewIds.emptyLayout);
            if (layAdd!=null) layAdd.setVisibility(View.GONE);
            RecyclerView rvUser = (RecyclerView) this.findViewCached( ViewIds.recyclerView);
            if (rvUser!=null) rvUser.setVisibility(View.VISIBLE);
        } else {
            // In the empty state the add button takes focus in both normal and touch mode, so
            // remote or keyboard input lands on it at once. Moving up from it goes to iv_add.
            LinearLayout layAdd = (LinearLayout) this.findViewCached( ViewIds.emptyLayout);
            if (layAdd!=null)layAdd.setVisibility(View.VISIBLE);
            LinearLayout layAdd2 = (LinearLayout) this.findViewCached( ViewIds.addButtonLayout);
            if (layAdd2!=null)layAdd2.requestFocus();
            LinearLayout layAdd3 = (LinearLayout) this.findViewCached( ViewIds.addButtonLayout);
            if (layAdd3!=null) layAdd3.requestFocusFromTouch();
            LinearLayout layAdd4 = (LinearLayout) this.findViewCached( ViewIds.addButtonLayout);
            if (layAdd4!=null) layAdd4.setNextFocusUpId(R.id.iv_add);
            RecyclerView rvUser = (RecyclerView) this.findViewCached( ViewIds.recyclerView);
            if (rvUser!=null)rvUser.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen directly, because it always opens the exit dialog.
        DialogHelper.showExitDialog(this);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Phones are recreated on rotation so that setupViews runs again and picks the list or
        // grid layout for the new orientation. Tablets keep the current instance, and full-screen
        // mode follows the new orientation in both cases.
        if (!AppUtils.isTablet(this)) {
            this.recreate();
        }
        AppUtils.setFullScreen(newConfig.orientation,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume, and only on non-tablets.
        if (!AppUtils.isTablet(this)) {
            this.applyNavigationBarColor();
        }
    }

    private final void applyNavigationBarColor() {
        // Any failure while colouring the navigation bar is printed and otherwise ignored.
        try {
            Window window = this.getWindow();
            if (window!=null) {
                window.setNavigationBarColor(AppUtils.getMainBackgroundColor(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Null lookups are stored but still searched again on the next call, because get cannot
        // tell a stored null apart from a missing entry.
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

}
