package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The options menu of a stream tile (long press), on the related row of the movie detail screen. */
@RunWith(RobolectricTestRunner.class)
public class StreamOptionsMenuTest {

    private XtreamServer server;
    private ArrayList<StreamDataModel> movies;
    private MovieDetailActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = DetailTestSupport.startAndLogIn();
        movies = DetailTestSupport.importList("get_vod_streams", "movie", AppPrefs.INSTANCE.getUrl());
        Intent intent = new Intent(app, MovieDetailActivity.class)
            .putExtra("type", "movie").putExtra("model", DetailTestSupport.find(movies, "201"));
        activity = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Long-presses the related tile (movie 202) and picks the menu entry with the given id. */
    private void pick(int itemId) throws Exception {
        RecyclerView related = activity.findViewById(ViewIds.relatedList);
        await(() -> related.findViewHolderForAdapterPosition(0) != null);
        CategoryBrowseTest.pick(related, itemId);
    }

    @Test
    public void favouriteFromTheMenuSavesTheTilesStream() throws Exception {
        pick(R.id.favoirte);
        assertTrue(new StreamDatabaseHelper(app).isStreamSaved(DetailTestSupport.find(movies, "202"), "favourite"));
    }

    @Test
    public void addToPlaylistFromTheMenuOpensThePlaylistDialog() throws Exception {
        pick(R.id.add_to_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.playlist_recyclerView) instanceof RecyclerView);
    }

    @Test
    public void anExternalPlayerIsNotStartedWhileThePackageCheckRefuses() throws Exception {
        pick(R.id.play_with_vlc);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
