/*
 * Checks the player-choice and EPG settings screens, which restore saved values from UserSession
 * on start and write new choices back when the user changes them. Each content type has a spinner
 * listing "Native Player", then "Default Player", then each player saved in
 * ExternalPlayerDatabase. A pick stores the player's name and, for external players, its package.
 * The EPG screen keeps the internal or external source and a time-shift value. Selection listeners
 * run through the main looper, so each test idles it before reading UserSession.
 */
package com.zenvizo.xtreamproiptv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.EPGSettingActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndEpgSettingsTest {

    private static void idle() {
        // Runs work posted to the main looper, such as spinner selection callbacks, so that
        // UserSession holds the choice before the assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachContentTypeGetsNativeDefaultOrASavedExternalPlayer() {
        ExternalPlayerModelClass vlc = new ExternalPlayerModelClass();
        vlc.setAppName("VLC");
        vlc.setPackageName("org.videolan.vlc");
        new ExternalPlayerDatabase(RuntimeEnvironment.getApplication()).insertPlayers(Collections.singletonList(vlc));
        // The movie choice is saved beforehand so the screen has a selection to restore.
        UserSession.INSTANCE.setMoviePlayer(vlc);

        PlayerSelectionActivity a = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        idle();
        Spinner live = a.findViewById(R.id.spinner_live);
        Spinner movie = a.findViewById(R.id.spinner_movie);
        // Three entries: the two built-in players plus the one saved player.
        assertEquals(3, live.getCount());
        assertEquals("Native Player", live.getItemAtPosition(0));
        assertEquals("Default Player", live.getItemAtPosition(1));
        assertEquals("VLC", live.getItemAtPosition(2));
        // the saved choice is restored
        assertEquals(2, movie.getSelectedItemPosition());

        // Position 2 is the saved VLC, position 1 the default player and position 0 the native
        // one.
        live.setSelection(2);
        movie.setSelection(1);
        ((Spinner) a.findViewById(R.id.spinner_series)).setSelection(0);
        idle();
        assertEquals("VLC", UserSession.INSTANCE.getLivePlayerName());
        // An external pick stores its package as well as its name.
        assertEquals("org.videolan.vlc", UserSession.INSTANCE.getLivePlayerPackageName());
        assertEquals("Default Player", UserSession.INSTANCE.getMoviePlayerName());
        assertEquals("Native Player", UserSession.INSTANCE.getSeriesPlayerName());
    }

    @Test
    public void recordingRowIsHiddenForM3uLogins() {
        // The m3u login type is what hides the recording option.
        UserSession.INSTANCE.setLoginType("xtream code m3u");
        PlayerSelectionActivity a = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.view_recording).getVisibility());
    }

    @Test
    public void epgSourceAndTimeShiftAreRestoredAndSaved() {
        UserSession.INSTANCE.setExternalEpg(false);
        // Saved values the screen must restore on start.
        UserSession.INSTANCE.setEpgTimeShift("-5");
        EPGSettingActivity a = Robolectric.buildActivity(EPGSettingActivity.class).setup().get();
        idle();
        assertTrue(((RadioButton) a.findViewById(R.id.radio_internal)).isChecked());
        Spinner spinner = a.findViewById(R.id.spinner);
        assertEquals("-5", spinner.getSelectedItem());
        // Restoring the selection writes the same value back, so the stored shift is unchanged.
        assertEquals("-5", UserSession.INSTANCE.getEpgTimeShift());

        a.findViewById(R.id.radio_external).performClick();
        // The test expects position 14 to hold "+2".
        spinner.setSelection(14);
        idle();
        assertTrue(UserSession.INSTANCE.getExternalEpg());
        assertEquals("+2", UserSession.INSTANCE.getEpgTimeShift());
        a.findViewById(R.id.radio_internal).performClick();
        // Each radio click is saved at once, without a separate save step.
        assertFalse(UserSession.INSTANCE.getExternalEpg());
    }
}
