/*
 * Drives the dashboard's profile menu without imported data. A single reset clears singletons left
 * by earlier tests. Each row is clicked and the intent it starts is checked: the class for the
 * plain screens, the CategoryModel extra for catch-up and playlists, and a start-for-result for
 * parental control. The confirm dialogs of Refresh data and Log out are then clicked through. The
 * second test checks that Back on the home tab shows an exit dialog, and that its negative button
 * closes the dialog and keeps the activity open.
 */
package com.zenvizo.xtreamproiptv.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EnterActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.ImportEPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.ProfileFragment;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    @Test
    public void eachMenuEntryAndTheAccountIconOpenTheirScreensAndLogOutReturnsToTheLogIn() {
        // This class does not extend ImportedStoresTest, so reset alone clears helpers and caches
        // left by earlier tests.
        DashFixture.reset();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ProfileFragment profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_menu);
        RecyclerView menu = profile.getView().findViewById(ViewIds.rv_profile_menu);
        // local media, recording, catch-up, playlists, refresh data, refresh EPG, settings, parental
        // control, external player, player selection, language, speed test, VPN, EPG settings, theme,
        // backup, update check, log out
        assertEquals(18, menu.getAdapter().getItemCount());

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // rows as the menu lists them: position, screen
        Object[][] screens = {{0, MainActivity.class}, {1, RecordingActivity.class}, {6, SettingActivity.class},
                {8, AddedExternalPlayerActivity.class}, {9, PlayerSelectionActivity.class}, {10, AppLanguageActivity.class},
                {11, SpeedTestActivity.class}, {12, com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity.class}, {5, ImportEPGActivity.class},
                {13, com.zenvizo.xtreamproiptv.activities.EPGSettingActivity.class}, {14, com.zenvizo.xtreamproiptv.activities.ThemeActivity.class},
                {15, com.zenvizo.xtreamproiptv.activities.BackUpActivity.class}, {16, com.zenvizo.xtreamproiptv.activities.AppUpdateActivity.class}};
        for (Object[] screen : screens) {
            CategoryBrowseTest.row(menu, (Integer) screen[0]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
        }
        CategoryBrowseTest.row(menu, 2).performClick();
        CategoryModel catchUp = shadow.getNextStartedActivity().getParcelableExtra("model");
        assertEquals("tv_archive", catchUp.getCategoryType());
        // The catch-up row's model carries category type "tv_archive" and id "-1".
        assertEquals("-1", catchUp.getCategoryId());
        CategoryBrowseTest.row(menu, 3).performClick();
        Intent playlists = shadow.getNextStartedActivity();
        assertEquals(StreamWithCatActivity.class.getName(), playlists.getComponent().getClassName());
        assertEquals("playlist", ((CategoryModel) playlists.getParcelableExtra("model")).getCategoryType());
        CategoryBrowseTest.row(menu, 7).performClick();
        // Parental control is started for a result, so it is read from the result queue with
        // request code 1010.
        ShadowActivity.IntentForResult parental = shadow.getNextStartedActivityForResult();
        assertEquals(ParentalControlActivity.class.getName(), parental.intent.getComponent().getClassName());
        assertEquals(1010, parental.requestCode);
        // Drops any queued intents, so the null peek below sees only what the refresh row starts.
        shadow.clearNextStartedActivities();

        // Refresh data asks first; nothing starts until it is confirmed, then everything is fetched again.
        CategoryBrowseTest.row(menu, 4).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        // Answering No starts nothing.
        assertNull(shadow.peekNextStartedActivity());
        // The status is set to "1" so the check below proves that confirming resets it to "0".
        UserSession.INSTANCE.setLiveDataStatus("1");
        CategoryBrowseTest.row(menu, 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent refresh = shadow.getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), refresh.getComponent().getClassName());
        // The confirmed refresh opens ImportActivity with action "drop all".
        assertEquals("drop all", refresh.getAction());
        assertEquals("0", UserSession.INSTANCE.getLiveDataStatus());

        profile.getView().findViewById(ViewIds.iv_account_info).performClick();
        assertEquals(AccountInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The login flag is set true first, so the final assertFalse proves that logging out
        // cleared it.
        UserSession.INSTANCE.setUserLogin(true);
        CategoryBrowseTest.row(menu, 17).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // the dialog is wide enough to show its Yes button
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logout.findViewById(R.id.btn_yes).getWidth() > 0);
        logout.findViewById(R.id.btn_yes).performClick();
        Intent enter = shadow.getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
        // The flag is tested as a bit, since other flags may be set on the same intent.
        assertTrue((enter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserSession.INSTANCE.getUserLogin());
    }

    @Test
    public void backOnTheHomeTabAsksBeforeExiting() {
        DashFixture.reset();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The activity opens on the home tab, where Back shows the exit dialog instead of
        // finishing.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.btn_positive));
        exit.findViewById(R.id.btn_negative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }
}
