/*
 * Checks M3U importing end to end and the playlist parser on its own. addPlaylist stores the link
 * and the credentials from its query in AppPrefs and records a start of ImportM3uActivity. The
 * activity built from that intent then downloads the playlist from a local XtreamServer, splits
 * entries into live, movie and series tables with their categories, and opens DashboardActivity
 * or, on a refusal, finishes with nothing stored. parsingRules feeds M3uUtils.parseM3uPlaylist a
 * playlist text directly, covering titles, attributes, type from the link path and unsupported
 * schemes, plus the getFileName and getServerBase helpers.
 */
package com.zenvizo.xtreamproiptv.net;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportM3uActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.xtream.XtreamServer;

/** M3U import: M3uUtils.addPlaylist -> ImportM3uActivity against the stand-in's get.php, and the parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class M3uImportTest {

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        // Drops the cached stream database so rows from an earlier test aren't counted.
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A plain Activity is enough as host; the start of ImportM3uActivity is recorded
     * synchronously, so no idle is needed before reading it.
     */
    private Intent addPlaylist(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        M3uUtils.addPlaylist(host, link, "Home", false, false);
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void playlistIsDownloadedSplitAndStored() throws Exception {
        String link = "http://127.0.0.1:" + server.port() + "/get.php?username=demo&password=demo123&type=m3u_plus";
        Intent start = addPlaylist(link);
        assertEquals(ImportM3uActivity.class.getName(), start.getComponent().getClassName());
        // The whole link is stored as the server URL and the username is taken from its query.
        assertEquals(link, AppPrefs.INSTANCE.getUrl());
        assertEquals("demo", AppPrefs.INSTANCE.getUsername());

        // Built with the recorded intent, so the activity sees the same extras addPlaylist passed.
        ImportM3uActivity activity = Robolectric.buildActivity(ImportM3uActivity.class, start).setup().get();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(),
            Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StreamDatabaseHelper db = new StreamDatabaseHelper(activity);
        assertEquals(3, XtreamImportTest.rows(db, "table_movies_stream"));
        // each series keeps its link, the id it is played and saved by
        java.util.List<StreamDataModel> series4 = db.getStreamsByPlaylist("-1", "series", null);
        assertEquals(4, series4.size());
        for (StreamDataModel series : series4) {
            // The stream id itself as the message shows which link failed.
            assertTrue(series.getStreamId(), series.getStreamId().startsWith("http://127.0.0.1:" + server.port() + "/series/"));
        }
        assertEquals(3, XtreamImportTest.rows(db, "table_live_stream"));
        // Each type holds two categories, one per group title in the served playlist.
        assertEquals(2, db.getCategories("live", null, false).size());
        assertEquals(2, db.getCategories("movie", null, false).size());
        assertEquals(2, db.getCategories("series", null, false).size());
        assertEquals("xtream code m3u", UserSession.INSTANCE.getLoginType());
        assertTrue(UserSession.INSTANCE.getUserLogin());
    }

    @Test
    public void refusedDownloadStoresNothingAndCloses() throws Exception {
        Intent start = addPlaylist("http://127.0.0.1:" + server.port() + "/get.php?username=demo&password=wrong");
        ActivityController<ImportM3uActivity> controller = Robolectric.buildActivity(ImportM3uActivity.class, start).setup();
        // A refused download ends with the activity finishing rather than starting anything, so
        // that is what the test waits for.
        await(() -> controller.get().isFinishing());

        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(0, XtreamImportTest.rows(new StreamDatabaseHelper(controller.get()), "table_live_stream"));
        // The session is not marked as logged in after a refusal.
        assertFalse(UserSession.INSTANCE.getUserLogin());
    }

    @Test
    public void parsingRules() {
        String playlist = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"a.id\" tvg-name=\"Alpha\" tvg-logo=\"http://img.example/a.png\" group-title=\"News\",Alpha HD\n"
            + "https://host.example/live/u/p/1.ts\n"
            + "#EXTINF:-1,Bare Movie\n"
            + "http://host.example/movie/u/p/2.mp4\n"
            + "#EXTINF:-1 group-title=\"Shows\",Show S1 E1\n"
            + "http://host.example/series/u/p/3.mkv\n"
            + "#EXTINF:-1 tvg-name=\"Radio\",Radio One\n"
            + "rtmp://host.example/radio/4\n";
        List<String> progress = new ArrayList<>();
        // Progress messages go to the callback; the first arrives before any entry is counted.
        ArrayList<StreamDataModel> out = M3uUtils.parseM3uPlaylist(playlist, progress::add);

        assertEquals(4, out.size());
        assertEquals("Loading: 0/5", progress.get(0));
        StreamDataModel alpha = out.get(0);
        // num is the entry's 1-based position in the playlist.
        assertEquals(1, alpha.getNum());
        // The title comes after the comma, not from tvg-name.
        assertEquals("Alpha HD", alpha.getName());
        // an https link after an http logo
        assertEquals("https://host.example/live/u/p/1.ts", alpha.getStreamId());
        assertEquals("a.id", alpha.getEpgChannelId());
        assertEquals("http://img.example/a.png", alpha.getStreamIcon());
        assertEquals("News", alpha.getCategoryName());
        assertEquals("TmV3cw==", alpha.getCategoryId());
        assertEquals("live", alpha.getStreamType());

        assertEquals(2, out.get(1).getNum());
        assertEquals("Bare Movie", out.get(1).getName());
        // The type follows the link's path segment: /live/ gives live, /movie/ gives movie,
        // /series/ gives series.
        assertEquals("movie", out.get(1).getStreamType());
        assertEquals("series", out.get(2).getStreamType());
        assertEquals("U2hvd3M=", out.get(2).getCategoryId());
        // other schemes than http(s) give no link and no title
        assertEquals("", out.get(3).getStreamId());
        assertEquals("", out.get(3).getName());
        assertEquals("live", out.get(3).getStreamType());

        // getFileName keeps the last path segment without its extension: "123.ts" gives "123".
        assertEquals("123", M3uUtils.getFileName("http://host.example/live/u/p/123.ts"));
        // getServerBase keeps scheme, host and port with a trailing slash and drops path and
        // query.
        assertEquals("http://host.example:8080/", M3uUtils.getServerBase("http://host.example:8080/get.php?username=a&password=b"));
    }
}
