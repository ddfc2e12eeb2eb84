/*
 * Checks how PlayerUtils builds a stream's address from the saved server, user name and password,
 * and how PlayExternalPlayerActivity passes that address to another app. The address test changes
 * UserSession's live format and log-in type partway through, so each assertion depends on the
 * settings left by the lines above it. The hand-over test launches the same intent twice: once
 * with the target package absent, then after installing it in Robolectric's package manager.
 */
package com.zenvizo.xtreamproiptv.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zenvizo.xtreamproiptv.activities.PlayExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The stream addresses, and the external player screen handing a stream on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLaunchRulesTest {

    @Before
    public void setUp() {
        // Every expected address starts from these three values. The URL has no trailing slash,
        // yet the addresses have exactly one slash before the kind, so the builder adds it.
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:8080");
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
    }

    /**
     * Fills only the fields the assertions vary. With a null extension, a live address takes its
     * ending from the live format setting.
     */
    private static StreamDataModel stream(String type, String id, String extension) {
        StreamDataModel m = new StreamDataModel();
        m.setStreamType(type);
        m.setStreamId(id);
        m.setContainerExtension(extension);
        return m;
    }

    @Test
    public void addressesFollowTheKindTheFormatSettingAndTheLogInType() {
        // Before the format is changed on the next line, the live ending is .ts, so this check
        // must stay first.
        assertEquals("http://127.0.0.1:8080/live/demo/demo123/101.ts", PlayerUtils.getStreamUrl(stream("live", "101", null)));
        UserSession.INSTANCE.setLiveFormat(".m3u8");
        assertEquals("http://127.0.0.1:8080/live/demo/demo123/101.m3u8", PlayerUtils.getStreamUrl(stream("live", "101", null)));
        // Movies ignore the live format and take their own container extension: 202 with mkv gives
        // 202.mkv.
        assertEquals("http://127.0.0.1:8080/movie/demo/demo123/202.mkv", PlayerUtils.getStreamUrl(stream("movie", "202", "mkv")));
        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3111);
        episode.setContainerExtension("mkv");
        assertEquals("http://127.0.0.1:8080/series/demo/demo123/3111.mkv", PlayerUtils.seriesStreamUrl(episode));

        // an M3U list's entries carry their own address
        UserSession.INSTANCE.setLoginType("xtream code m3u");
        // The id field holds the whole address and comes back untouched, with no base, credentials
        // or extension added; this setting comes last so it does not affect the lines above.
        assertEquals("http://host/a.ts", PlayerUtils.getStreamUrl(stream("live", "http://host/a.ts", null)));
    }

    @Test
    public void theExternalPlayerScreenHandsTheStreamOnOnlyToAnInstalledApp() {
        Intent handOver = new Intent(RuntimeEnvironment.getApplication(), PlayExternalPlayerActivity.class)
            .putExtra("url", "http://127.0.0.1:8080/movie/demo/demo123/201.mp4")
            .putExtra("app_name", "VLC").putExtra("package_name", "org.videolan.vlc");

        // The package is not installed yet, so the screen finishes at once and launches nothing.
        PlayExternalPlayerActivity missing = Robolectric.buildActivity(PlayExternalPlayerActivity.class, handOver).setup().get();
        assertTrue(missing.isFinishing());
        assertNull(Shadows.shadowOf(missing).getNextStartedActivity());

        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        // Registers the target package, so the second launch of the same intent finds it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        PlayExternalPlayerActivity installed = Robolectric.buildActivity(PlayExternalPlayerActivity.class, handOver).setup().get();
        // The forwarded intent is a VIEW of the url extra, pinned to the package_name extra.
        Intent view = Shadows.shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals("http://127.0.0.1:8080/movie/demo/demo123/201.mp4", view.getDataString());
    }
}
