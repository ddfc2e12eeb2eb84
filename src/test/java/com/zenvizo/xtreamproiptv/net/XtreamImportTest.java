/*
 * Runs the Xtream import against a local stub server and checks what lands in the database and
 * which screen opens next. Each test serves canned responses from stubs/xtream/data on a free port
 * and stores the URL and demo credentials in AppPrefs, as a log-in would. It also clears the
 * cached StreamDatabaseHelper so the next helper belongs to this test's application. A test then
 * either launches ImportActivity or calls XtreamApiClient.fetchCategories itself with the activity
 * as listener. It waits until the activity starts a follow-up screen, then counts table rows and
 * reads the UserSession progress flags.
 */
package com.zenvizo.xtreamproiptv.net;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.ImportEPGActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Paths;

import stubs.xtream.XtreamServer;

/**
 * ImportActivity: its start stays behind DialogHelper.isPackageNameValid(); the steps behind it are
 * run from the first one startImport() takes, XtreamApiClient with the screen as listener.
 */
@RunWith(RobolectricTestRunner.class)
public class XtreamImportTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private XtreamServer server;
    /**
     * Root URL of the running stub, with a trailing slash; it is passed to fetchCategories and
     * stored as the log-in URL.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        // Port 0 lets the system pick a free port, which server.port() then reports.
        server.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
        // what a log-in leaves
        AppPrefs.INSTANCE.setUrl(base);
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        // Without this reset a helper cached by an earlier test's application would be reused, and
        // its rows could leak into the counts below.
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
    }

    @After
    public void tearDown() {
        // Frees the port even after a failed test, because JUnit runs @After either way.
        server.stop();
    }

    /**
     * Only for the fixed table names these tests pass, since the name is concatenated into the
     * SQL. COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table
     * gives 0. The cursor is closed by try-with-resources.
     */
    static int rows(StreamDatabaseHelper db, String table) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void importDoesNotStartWhileThePackageCheckRefuses() throws Exception {
        // Precondition: the package check refuses under the test runner, so launching the screen
        // must not begin any import.
        assertFalse(DialogHelper.isPackageNameValid());
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // Pumps the main looper 25 times with 20 ms pauses, about half a second in all, so any
        // callback an import would post has a chance to run before the checks.
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No step ran, so the first progress flag, the movie table and the started-activity queue
        // all stay empty.
        assertFalse(UserSession.INSTANCE.getMovieCategoryApiStatus());
        assertEquals(0, rows(new StreamDatabaseHelper(activity), "table_movies_stream"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void importStepsStoreTheCatalogueThenOpenTheEpgImport() throws Exception {
        // Launching the screen does not import here, because the package check refuses; the test
        // drives the first step itself below.
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        StreamDatabaseHelper db = new StreamDatabaseHelper(activity);

        // startImport()'s first step
        UserSession.INSTANCE.setDate();
        XtreamApiClient.INSTANCE.fetchCategories(base, activity, "get_vod_categories");
        // The chained steps end by starting the next screen, so a queued intent is the signal that
        // the whole chain finished.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ImportEPGActivity.class.getName(),
            Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each content type gets the two categories the stub serves.
        assertEquals(2, db.getCategories("movie", null, false).size());
        assertEquals(2, db.getCategories("series", null, false).size());
        assertEquals(2, db.getCategories("live", null, false).size());
        assertEquals(3, rows(db, "table_movies_stream"));
        assertEquals(2, rows(db, "table_series_stream"));
        assertEquals(3, rows(db, "table_live_stream"));
        // movies from get_vod_info, then the series covers
        assertEquals(5, rows(db, "table_back_drop"));
        // Flags that a later refresh reads to decide which steps it can skip.
        assertTrue(UserSession.INSTANCE.getMovieDataApiStatus());
        assertEquals("1", UserSession.INSTANCE.getLiveDataStatus());
        assertEquals("1", UserSession.INSTANCE.getBackdropDataStatus());
    }

    @Test
    public void seriesRefreshFetchesOnlySeriesThenOpensTheDashboard() throws Exception {
        // an earlier import finished everything, EPG included
        UserSession s = UserSession.INSTANCE;
        // Every step is marked done, so the refresh has only the series step to redo.
        s.setMovieCategoryApiStatus(true);
        s.setMovieDataApiStatus(true);
        s.setSeriesCatStatus("1");
        s.setSeriesDataStatus("1");
        s.setLiveCatStatus("1");
        s.setLiveDataStatus("1");
        s.setBackdropDataStatus("1");
        s.setEpgApiStatus(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper starts ImportActivity with the given text as the intent action; the test
        // captures that intent to launch the screen the same way.
        AppUtils.startImportOperation(host, "drop only series");
        Intent refresh = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals("drop only series", refresh.getAction());

        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, refresh).setup().get();
        // The status labels show which steps the refresh will skip ("completed") and which it will
        // redo ("updating").
        assertEquals(activity.getString(R.string.completed),
            ((TextView) activity.findViewById(ViewIds.movieStatusText)).getText().toString());
        assertEquals(activity.getString(R.string.updating),
            ((TextView) activity.findViewById(ViewIds.seriesStatusText)).getText().toString());
        // This helper starts with empty tables, so any movie or live rows below could only come
        // from a step that ran.
        StreamDatabaseHelper db = new StreamDatabaseHelper(activity);
        // the step startImport() takes for these flags
        XtreamApiClient.INSTANCE.fetchCategories(base, activity, "get_series_categories");
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        // With the EPG flag already set, the chain ends on the dashboard rather than the EPG
        // import.
        assertEquals(DashboardActivity.class.getName(),
            Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the series step ran: the two series and their two covers are stored, and movies and
        // live stay at 0.
        assertEquals(2, rows(db, "table_series_stream"));
        assertEquals(0, rows(db, "table_movies_stream"));
        assertEquals(0, rows(db, "table_live_stream"));
        assertEquals(2, rows(db, "table_back_drop"));
    }
}
