/*
 * Exercises the long-press options menu of stream tiles in two places: the related row of a movie
 * detail screen and a live category's grid. Each test starts a local Xtream server, logs in,
 * imports the server's movie list and opens the detail screen for movie 201. The tests then
 * long-press a tile through CategoryBrowseTest.pick and check one outcome: a started
 * CatchUpActivity intent, a favourite row in StreamDatabaseHelper, or no started activity at all.
 * storeLiveChannels and openLiveGrid are public and static so other tests can reuse them, and
 * storeLiveChannels must run before openLiveGrid so the grid has channels to show.
 */
package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The options menu of a stream tile (long press), on the related row of the movie detail screen and a live category's grid. */
@RunWith(RobolectricTestRunner.class)
public class StreamOptionsMenuTest {

    private XtreamServer server;
    private ArrayList<StreamDataModel> movies;
    private MovieDetailActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Order matters: the import below is given the URL read from AppPrefs, and that read
        // happens only after startAndLogIn has run.
        server = DetailTestSupport.startAndLogIn();
        movies = DetailTestSupport.importList("get_vod_streams", "movie", AppPrefs.INSTANCE.getUrl());
        Intent intent = new Intent(app, MovieDetailActivity.class)
            .putExtra("type", "movie").putExtra("model", DetailTestSupport.find(movies, "201"));
        // setup() takes the activity through create, start and resume, so the related row can
        // start filling before any test body runs.
        activity = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Long-presses the related tile (movie 202) and picks the menu entry with the given id. */
    private void pick(int itemId) throws Exception {
        RecyclerView related = activity.findViewById(ViewIds.relatedList);
        // The related row is filled after setup, and the long press needs a tile, so await polls
        // until position 0 has a bound view holder.
        await(() -> related.findViewHolderForAdapterPosition(0) != null);
        CategoryBrowseTest.pick(related, itemId);
    }

    /** Stores the server's live channels as the import does. */
    public static void storeLiveChannels() throws Exception {
        DetailTestSupport.importList("get_live_streams", "live", AppPrefs.INSTANCE.getUrl());
        StreamDatabaseHelper.Companion.setCurrentInstance(null);   // the grid reads this test's store
    }

    /** A live category's grid of channel tiles, opened as its category row opens it. */
    public static RecyclerView openLiveGrid(String categoryId) {
        // Only the id and the type "live" are set on the category model, and that model is the
        // single extra the grid screen receives.
        CategoryModel category = new CategoryModel();
        category.setCategoryId(categoryId);
        category.setCategoryType("live");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamWithCatActivity.class).putExtra("model", category);
        StreamWithCatActivity activity = Robolectric.buildActivity(StreamWithCatActivity.class, intent).setup().get();
        RecyclerView grid = CategoryBrowseTest.findRecycler(activity.getWindow().getDecorView());
        // Both conditions are polled because the adapter may still be null right after setup, and
        // the long press needs a bound first tile.
        await(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        return grid;
    }

    @Test
    public void liveTileMenuOpensCatchUpOfThatChannel() throws Exception {
        storeLiveChannels();
        RecyclerView grid = openLiveGrid("2");   // Sports One (103), archived by the server
        CategoryBrowseTest.pick(grid, R.id.catchup);
        // Robolectric records each startActivity, and getNextStartedActivity returns the intent
        // the menu entry sent without launching the catch-up screen.
        Intent catchUp = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CatchUpActivity.class.getName(), catchUp.getComponent().getClassName());
        // The stream id travels as a String extra, so the check compares against "103" rather than
        // a number.
        assertEquals("103", catchUp.getStringExtra("stream_id"));
        // its Record entry: RecordingTest records through it
    }

    @Test
    public void favouriteFromTheMenuSavesTheTilesStream() throws Exception {
        pick(R.id.favoirte);
        // A new StreamDatabaseHelper is used for the check, so the favourite must have been
        // written to the database under the list name "favourite".
        assertTrue(new StreamDatabaseHelper(app).isStreamSaved(DetailTestSupport.find(movies, "202"), "favourite"));
    }

    @Test
    public void anExternalPlayerIsNotStartedWhileThePackageCheckRefuses() throws Exception {
        pick(R.id.play_with_vlc);
        // A null here means picking the VLC entry led to no startActivity call of any kind.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
