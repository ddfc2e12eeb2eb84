/*
 * Opens the list screen for the pseudo-category ids and counts the tiles each one shows, then
 * opens the catch-up screen for one channel. The helper opened builds a CategoryModel from an id
 * and a type. It starts StreamWithCatActivity through Robolectric and waits until the grid has an
 * adapter. It also keeps the activity in last, so a test can reach the latest screen's views
 * afterwards. The tests count on the store already holding live category 1 and movie category 10
 * streams, which they do not insert themselves.
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StreamListsTest extends ImportedStoresTest {

    /**
     * Overwritten by every opened call, so after the three calls in the first test it holds the
     * catch-up list screen.
     */
    private static StreamWithCatActivity last;

    /**
     * Returns the grid's item count, read only after waitFor sees an adapter, because the adapter
     * is not yet set when setup returns and reading it at once would hit null.
     */
    private static int opened(String id, String type) {
        CategoryModel model = new CategoryModel();
        model.setCategoryId(id);
        model.setCategoryName("list");
        model.setCategoryType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamWithCatActivity.class).putExtra("model", model);
        StreamWithCatActivity activity = last = Robolectric.buildActivity(StreamWithCatActivity.class, intent).setup().get();
        RecyclerView grid = CategoryBrowseTest.findRecycler(activity.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter().getItemCount();
    }

    @Test
    public void favouritesRecentAndCatchUpListsShowTheirChannels() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // Copies the first live stream of category 1 into the favourite table; the subList is
        // wrapped in a new ArrayList, as every insertStreams call here passes one.
        db.insertStreams(new ArrayList<>(db.getStreamsByPlaylist("1", "live", null).subList(0, 1)), "favourite", false);
        // One movie in the recent history, so the recent list for movie has exactly one row.
        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(db.getStreamsByPlaylist("10", "movie", null).get(0), "movie");

        // With type live, -3 gives the favourites list: the one channel just added. With type
        // movie, -4 gives the recent list: the one movie just recorded.
        assertEquals(1, opened("-3", "live"));
        assertEquals(1, opened("-4", "movie"));
        // Live 101 and 103 have tv_archive=1 and an EPG id.
        assertEquals(2, opened("-1", "tv_archive"));
        RecyclerView grid = CategoryBrowseTest.findRecycler(last.getWindow().getDecorView());
        // Robolectric records the started activity instead of launching it. The first catch-up
        // tile must lead to CatchUpActivity.
        grid.getChildAt(0).performClick();
        Intent catchUp = Shadows.shadowOf(last).getNextStartedActivity();
        assertEquals(CatchUpActivity.class.getName(), catchUp.getComponent().getClassName());
    }

    @Test
    public void catchUpListsTheEndedProgrammesAndPlaysOnlyBehindTheChecks() {
        // The screen is keyed by the stream_id extra; 101 is one of the two archive channels
        // counted above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatchUpActivity.class).putExtra("stream_id", "101");
        CatchUpActivity screen = Robolectric.buildActivity(CatchUpActivity.class, intent).setup().get();
        ListView list = CategoryBrowseTest.find(screen.getWindow().getDecorView(), ListView.class);
        // The stand-in's archive: a programme an hour over the day before the current hour.
        waitFor(() -> list.getAdapter().getCount() == 24);
        assertEquals(24, list.getAdapter().getCount());
        // The first row ends with the text StandInAccount.worldNewsAt gives for -24, so the list
        // begins with the earliest of the 24 programmes.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith(StandInAccount.worldNewsAt(-24)));
        // The package and licence checks stay in force: no player is started.
        list.performItemClick(null, 0, 0);
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
