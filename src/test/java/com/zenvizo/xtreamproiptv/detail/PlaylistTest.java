/*
 * Exercises playlists through MovieDetailActivity's add-to-playlist dialogs and the dashboard's
 * playlist row, then checks the database through StreamDatabaseHelper. setUp opens the detail
 * screen for movie 201 from the local server. create walks the dialogs a user sees and returns the
 * list that reopens afterwards. Every check reads the stored movie categories of type
 * "playlist_category", so names are compared as they were stored, not as typed.
 */
package com.zenvizo.xtreamproiptv.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.TestWait;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Playlists from a detail screen: create, add a stream, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private XtreamServer server;
    private StreamDataModel movie;
    private MovieDetailActivity activity;
    private StreamDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // the Home tab reads through the shared helper: the one of this test's database
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
        server = DetailTestSupport.startAndLogIn();
        movie = DetailTestSupport.find(
            DetailTestSupport.importList("get_vod_streams", "movie", AppPrefs.INSTANCE.getUrl()), "201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
            .putExtra("type", "movie").putExtra("model", movie);
        activity = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // A second helper on the activity's context reads the same database the screens write.
        db = new StreamDatabaseHelper(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ArrayList<CategoryModel> playlists() {
        // Queried again on each call, so it reflects the latest dialog action.
        return db.getCategories("playlist_category", "movie", true);
    }

    /** From the detail screen's add-to-playlist list: new playlist, type a name, create. */
    private Dialog create(String name) {
        // Each click opens a new dialog, and ShadowDialog.getLatestDialog follows them in order:
        // list, then new-playlist form.
        activity.findViewById(R.id.ll_add_playlist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_playlist).performClick();
        Dialog createDialog = ShadowDialog.getLatestDialog();
        ((EditText) createDialog.findViewById(R.id.et_create_playlist)).setText(name);
        createDialog.findViewById(R.id.btn_create).performClick();
        // After create, the playlist list opens again; that reopened dialog is what is returned.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewPlaylistIsCreatedAndTheStreamAddedToIt() {
        // The surrounding spaces are trimmed: "  Weekend " is stored as "Weekend".
        Dialog list = create("  Weekend ");
        assertEquals(1, playlists().size());
        CategoryModel weekend = playlists().get(0);
        assertEquals("Weekend", weekend.getCategoryName());

        // the list opens again with the new playlist: picking it adds the stream
        RecyclerView rows = list.findViewById(R.id.playlist_recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        CategoryBrowseTest.row(rows, 0).performClick();
        // The row tap stores movie 201 in Weekend.
        assertTrue(db.isStreamInPlaylist(movie, weekend));
    }

    @Test
    public void aNameInUseOrBlankCreatesNothing() {
        create("Weekend");
        // A second "Weekend" is a duplicate and "   " is blank once trimmed, so only the first
        // call stores a playlist.
        create("Weekend");
        create("   ");
        assertEquals(1, playlists().size());
    }

    /** The Home tab's playlist row: its rename and delete buttons. */
    @Test
    public void aPlaylistIsRenamedAndDeletedFromItsHomeRow() {
        // Adds the movie to the new playlist first, then opens a fresh DashboardActivity whose
        // Home tab lists it.
        CategoryBrowseTest.row(create("Weekend").findViewById(R.id.playlist_recyclerView), 0).performClick();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView rows = dashboard.findViewById(ViewIds.playlistRecycler);
        // The row's adapter is set asynchronously.
        TestWait.waitFor(() -> rows.getAdapter() != null);
        CategoryBrowseTest.row(rows, 0).findViewById(R.id.ivRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename_playlist)).setText("Sunday");
        rename.findViewById(R.id.btn_positive).performClick();
        assertEquals("Sunday", playlists().get(0).getCategoryName());

        // The rows are looked up again, because the rename may have rebound them.
        CategoryBrowseTest.row(rows, 0).findViewById(R.id.ivDelete).performClick();
        // Delete asks for confirmation; the positive button removes the playlist from the
        // database.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(playlists().isEmpty());
    }
}
