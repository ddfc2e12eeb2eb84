/*
 * Opens SeriesDetailActivity for series 301 from the local server's get_series list and checks
 * what it builds from get_series_info: name, seasons, episode rows, backdrops, starting episode
 * and what Play launches. openAndLoad waits for the episode adapter, because episodes arrive
 * asynchronously, and every test starts from it. The series player choice in UserSession and the
 * players saved in ExternalPlayerDatabase decide which screen Play or a row menu starts. An entry
 * in the recent-watch database decides which season the screen opens on.
 */
package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.PlayExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity;
import com.zenvizo.xtreamproiptv.adapters.EpisodeAdapter;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** The series detail screen opened from a tile: episodes from get_series_info, seasons, resume, play. */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailTest {

    private XtreamServer server;
    private StreamDataModel series;

    @Before
    public void setUp() throws Exception {
        server = DetailTestSupport.startAndLogIn();
        ArrayList<StreamDataModel> all = DetailTestSupport.importList("get_series", "series", AppPrefs.INSTANCE.getUrl());
        // Stream 301 is the series the assertions call River Town.
        series = DetailTestSupport.find(all, "301");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SeriesDetailActivity openAndLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class)
            .putExtra("type", "series").putExtra("model", series);
        SeriesDetailActivity activity = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        RecyclerView episodes = activity.findViewById(R.id.recyclerView);
        // The adapter is set only after get_series_info has answered.
        await(() -> episodes.getAdapter() != null);
        return activity;
    }

    private static String text(SeriesDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersEpisodesOfTheFirstSeason() throws Exception {
        SeriesDetailActivity activity = openAndLoad();
        assertEquals("River Town", text(activity, R.id.tv_Series_Name_id));
        // The season title is the season string, a space and the number.
        assertEquals(activity.getString(R.string.season) + " 1", text(activity, R.id.tv_season_title));
        // tv_series_title names the episode Play would start: the first of season 1.
        assertEquals("Arrival", text(activity, R.id.tv_series_title));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void seasonPickerShowsThatSeasonsEpisodes() throws Exception {
        SeriesDetailActivity activity = openAndLoad();
        activity.findViewById(R.id.ll_season_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView seasons = dialog.findViewById(R.id.recyclerView);
        // The server's series has two seasons, and the picker lists one row for each.
        assertEquals(2, seasons.getAdapter().getItemCount());

        // Row 1 is season 2.
        CategoryBrowseTest.row(seasons, 1).performClick();

        assertEquals(activity.getString(R.string.season) + " 2", text(activity, R.id.tv_season_title));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // the episode Play starts is that season's
        assertEquals("Return", text(activity, R.id.tv_series_title));
    }

    @Test
    public void aTappedBackdropTurnsToTheNextAndTheLastStays() throws Exception {
        SeriesDetailActivity activity = openAndLoad();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // the backdrop from get_series and the cover
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        // A tap on the first page moves the pager on, after an asynchronous page change.
        await(() -> pager.getCurrentItem() == 1);
        pager.getChildAt(1).performClick();
        // Idling lets any pending page change run, so the check below would catch a wrap back to
        // 0.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void opensAtTheLastWatchedEpisode() throws Exception {
        // what the player stores on leaving an episode of season 2
        StreamDataModel watched = DetailTestSupport.find(
            DetailTestSupport.importList("get_series", "series", AppPrefs.INSTANCE.getUrl()), "301");
        // Episode 3021 of season 2, in the same model shape the player writes when leaving.
        watched.setEpisodeId(3021);
        watched.setSeasonNumber(2);
        // Stored as a series entry under stream id 301, the key the detail screen looks up.
        RecentWatchDatabase.getInstance().insertRecentWatch(watched, "series");

        try {
            SeriesDetailActivity activity = openAndLoad();
            // The screen reads that entry and opens at season 2 on its episode, Return.
            assertEquals(activity.getString(R.string.season) + " 2", text(activity, R.id.tv_season_title));
            assertEquals("Return", text(activity, R.id.tv_series_title));
        } finally {
            // the shared helper outlives the test's application
            RecentWatchDatabase.getInstance().deleteRecentWatch("301", "series");
        }
    }

    @Test
    public void playStartsTheChosenEpisodeInTheChosenPlayer() throws Exception {
        SeriesDetailActivity activity = openAndLoad();
        // With no series player chosen, Play opens the native player screen.
        activity.findViewById(R.id.ll_play).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // no series player chosen: the native player screen
        assertEquals(MyMoviePlayerActivity.class.getName(), started.getComponent().getClassName());
        EpisodeSeasonModel episode = started.getParcelableExtra("episode_model");
        ArrayList<EpisodeSeasonModel> list = started.getParcelableArrayListExtra("episode_list");
        // The episode handed over is the first of season 1, 3011, and the list is the whole
        // season.
        assertEquals(Integer.valueOf(3011), episode.getEpisodeId());
        assertEquals(2, list.size());
        assertTrue(started.getParcelableExtra("model") instanceof StreamDataModel);

        // an external app chosen for series: handed the episode's address and the app's package
        ExternalPlayerModelClass vlc = new ExternalPlayerModelClass();
        vlc.setAppName("VLC");
        vlc.setPackageName("org.videolan.vlc");
        // Choosing an external app for series changes what the same Play button starts.
        UserSession.INSTANCE.setSeriesPlayer(vlc);
        activity.findViewById(R.id.ll_play).performClick();
        Intent external = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayExternalPlayerActivity.class.getName(), external.getComponent().getClassName());
        assertEquals("org.videolan.vlc", external.getStringExtra("package_name"));
        // The address is base + series/demo/demo123/ + episode id + container extension.
        assertEquals(AppPrefs.INSTANCE.getUrl() + "series/demo/demo123/3011.mp4", external.getStringExtra("url"));
    }

    @Test
    public void anEpisodeRowsMenuHandsThatEpisodeToASavedExternalPlayer() throws Exception {
        ExternalPlayerModelClass vlc = new ExternalPlayerModelClass();
        vlc.setAppName("VLC");
        vlc.setPackageName("org.videolan.vlc");
        // Saving a player makes it an entry in an episode row's menu.
        new ExternalPlayerDatabase(RuntimeEnvironment.getApplication()).insertPlayers(Collections.singletonList(vlc));
        SeriesDetailActivity activity = openAndLoad();
        RecyclerView episodes = activity.findViewById(R.id.recyclerView);
        // Waits until row 1 has been bound, since rows appear after the adapter does.
        await(() -> episodes.findViewHolderForAdapterPosition(1) != null);
        EpisodeAdapter.EpisodeViewHolder row = (EpisodeAdapter.EpisodeViewHolder) episodes.findViewHolderForAdapterPosition(1);
        // the package check refuses the long press: no menu
        row.itemView.performLongClick();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // behind the check: the menu the row opens for its episode (The Flood)
        Field list = EpisodeAdapter.class.getDeclaredField("episodes");
        list.setAccessible(true);
        // Index 1 matches row 1, The Flood.
        EpisodeSeasonModel flood = ((ArrayList<EpisodeSeasonModel>) list.get(episodes.getAdapter())).get(1);
        // Opens the row's menu directly, anchored on the row's outer layout, with the arguments
        // shown.
        CastMenuHelper.showEpisodeMenu(activity, row.getOneOuterLayout(), flood, "", "series", null);
        ListView items = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the item whose title is the saved app's name; the menu can hold other entries
        // too.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("VLC".contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
            }
        }
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PlayExternalPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("org.videolan.vlc", started.getStringExtra("package_name"));
        // The address uses the server's real port and episode 3012, the row's episode rather than
        // the first one.
        assertEquals("http://127.0.0.1:" + server.port() + "/series/demo/demo123/3012.mp4", started.getStringExtra("url"));
    }
}
