/*
 * Builds DashboardActivity on the imported stores plus a few rows each test inserts: a recent
 * watch, a playlist category and stream rows in the "playlist" and "backdrop" tables. The
 * dashboard fills its rows asynchronously, so each test polls with waitFor before asserting. The
 * first test checks the row counts, the hidden recent-series row, the slider and the Cast button.
 * The second test drives a slide's buttons: opening the series detail, toggling the favourite and
 * opening the playlist dialog.
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends ImportedStoresTest {

    /**
     * Returns 0 while a recycler has no adapter yet, so the waitFor conditions can poll before
     * loading ends without failing on null.
     */
    private static int items(DashboardActivity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    @Test
    public void homePageShowsTheImportedRowsTheSliderContinueWatchingAndPlaylists() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // The same movie object is reused for every insert below, so the recent watch, playlist
        // and backdrop rows all point at one stream.
        StreamDataModel movie = db.getStreamsByPlaylist("-1", "movie", null).get(0);
        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(movie, "movie");
        CategoryModel playlist = new CategoryModel();
        playlist.setCategoryId("7");
        playlist.setCategoryName("Weekend");
        playlist.setCategoryType("movie");
        // This gives the playlist row exactly one entry, which is asserted as 1 below.
        db.insertCategories(new ArrayList<>(Collections.singletonList(playlist)), "playlist_category", false);
        // As PlaylistCategoryCallback adds a stream to a playlist.
        movie.setPlaylistCategoryId("7");
        db.insertStreams(new ArrayList<>(Collections.singletonList(movie)), "playlist", false);
        // The import's backdrop pass stores get_vod_info answers that carry an image.
        movie.setCoverBig("http://127.0.0.1:" + server.port() + "/backdrop.jpg");
        db.insertStreams(new ArrayList<>(Collections.singletonList(movie)), "backdrop", false);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // All rows are awaited in one condition because they fill at different times. The
        // assertions after it repeat the numbers so that a timed-out wait fails with a clear
        // message.
        waitFor(() -> items(activity, ViewIds.movieRecycler) == 3 && items(activity, ViewIds.seriesRecycler) == 2
                && items(activity, ViewIds.recentMovieRecycler) == 1 && items(activity, ViewIds.playlistRecycler) == 1
                && ((ViewPager) activity.findViewById(ViewIds.viewPager)).getAdapter() != null);

        assertEquals(3, items(activity, ViewIds.movieRecycler));
        assertEquals(2, items(activity, ViewIds.seriesRecycler));
        assertEquals(1, items(activity, ViewIds.recentMovieRecycler));
        // Only a movie was added to recent watches, so the series row stays hidden.
        assertEquals(View.GONE, activity.findViewById(ViewIds.recentSeriesLayout).getVisibility());
        assertEquals(1, items(activity, ViewIds.playlistRecycler));
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        assertNotNull(pager.getAdapter());
        assertTrue(pager.getAdapter().getCount() > 0);
        // The tab row holds the Cast route button that starts a cast session.
        assertNotNull(CategoryBrowseTest.find(activity.getWindow().getDecorView(), MediaRouteButton.class));
    }

    @Test
    public void aSlidesButtonsOpenTheSeriesToggleItsFavouriteAndOfferThePlaylists() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // As the import's series backdrop pass copies a series with a cover.
        StreamDataModel series = db.getStreamsByPlaylist("-1", "series", null).get(0);
        // A single series row in the backdrop table gives the slider exactly one slide, which the
        // wait on one pager child relies on.
        db.insertStreams(new ArrayList<>(Collections.singletonList(series)), "backdrop", false);
        CategoryModel playlist = new CategoryModel();
        playlist.setCategoryId("8");
        playlist.setCategoryName("Binge");
        playlist.setCategoryType("series");
        db.insertCategories(new ArrayList<>(Collections.singletonList(playlist)), "playlist_category", false);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        waitFor(() -> pager.getChildCount() == 1);
        View slide = pager.getChildAt(0);

        slide.findViewById(R.id.ll_info).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("backdrop", detail.getAction());
        assertEquals(series.getSeriesId(), ((StreamDataModel) detail.getParcelableExtra("model")).getSeriesId());

        ImageView heart = slide.findViewById(R.id.iv_favourite_heart);
        // The two clicks toggle: the first saves the series as a favourite and swaps in the
        // selected heart drawable, and the second removes it again.
        slide.findViewById(R.id.ll_heart_favourite).performClick();
        assertTrue(db.isStreamSaved(series, "favourite"));
        assertEquals(R.drawable.ic_heart_selected, Shadows.shadowOf(heart.getDrawable()).getCreatedFromResId());
        slide.findViewById(R.id.ll_heart_favourite).performClick();
        assertFalse(db.isStreamSaved(series, "favourite"));

        // The dialog lists the one series playlist inserted above.
        slide.findViewById(R.id.ll_add_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rows = dialog.findViewById(R.id.playlist_recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
