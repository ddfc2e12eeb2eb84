/*
 * Drives MovieDetailActivity against a running XtreamServer. setUp logs in, imports the VOD list
 * into the movie table and picks movie 201; tearDown stops the server after each test. open builds
 * the activity for whatever the movie field holds, so a test may reassign it and open again.
 * Screen content comes in two stages: fields from the model show at once, while server details
 * arrive later and are awaited.
 */
package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.YouTubePlayerActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;

/** The movie detail screen opened from a tile after an import from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {

    private XtreamServer server;
    private StreamDataModel movie;
    /**
     * Kept whole so a test can switch to another movie from the same import.
     */
    private ArrayList<StreamDataModel> movies;

    @Before
    public void setUp() throws Exception {
        server = DetailTestSupport.startAndLogIn();
        // get_vod_streams stored as movie also gives the related list its rows from category 10.
        movies = DetailTestSupport.importList("get_vod_streams", "movie", AppPrefs.INSTANCE.getUrl());
        movie = DetailTestSupport.find(movies, "201");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MovieDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
            .putExtra("type", "movie").putExtra("model", movie);
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheHeaderTheServersDetailsAndTheCategorysOtherMovies() throws Exception {
        MovieDetailActivity activity = open();
        // The name comes straight from the model extra, so no wait is needed.
        assertEquals("The Long Chase", ((TextView) activity.findViewById(ViewIds.movieNameText)).getText().toString());

        TextView director = activity.findViewById(ViewIds.directorText);
        // The director is filled only after the server's details arrive.
        await(() -> director.getText().length() > 0);
        assertEquals("C. Diaz", director.getText().toString());
        assertEquals("Action", ((TextView) activity.findViewById(ViewIds.genreText)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.detailsLayout).getVisibility());

        // category 10 holds 201 and 202: the shown movie is left out
        RecyclerView related = activity.findViewById(ViewIds.relatedList);
        assertEquals(1, related.getAdapter().getItemCount());

        // a movie alone in its category shows the no-data text in place of the list
        movie = DetailTestSupport.find(movies, "203");
        View none = open().findViewById(ViewIds.noRelatedText);
        // isShown waits until the view and all its parents are visible.
        await(none::isShown);
    }

    @Test
    public void playDoesNotStartWhileThePackageCheckRefuses() {
        MovieDetailActivity activity = open();
        // Both play controls are clicked; neither may start an activity.
        activity.findViewById(R.id.ll_play).performClick();
        activity.findViewById(R.id.iv_play).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void favouriteTurnsOnAndOff() {
        MovieDetailActivity activity = open();
        StreamDatabaseHelper db = new StreamDatabaseHelper(activity);
        // Each click flips the stored state, read back through a second helper on the same
        // activity.
        activity.findViewById(R.id.ll_heart_favourite).performClick();
        assertTrue(db.isStreamSaved(movie, "favourite"));
        activity.findViewById(R.id.ll_heart_favourite).performClick();
        assertFalse(db.isStreamSaved(movie, "favourite"));
    }

    @Test
    public void trailerOpensTheYouTubePlayerWithTheServersTrailer() throws Exception {
        MovieDetailActivity activity = open();
        View trailer = activity.findViewById(R.id.ll_watch_tailler);
        // Clicked only once visible and laid out with a width.
        await(() -> trailer.getVisibility() == View.VISIBLE && trailer.getWidth() > 0);
        trailer.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), started.getComponent().getClassName());
        // The trailer id comes from the server's details for movie 201.
        assertEquals("trailer201", started.getStringExtra("youtube_trailer"));
    }

    @Test
    public void downloadAsksForStorageThenQueuesTheMovieIntoTheAppsDownloadsFolder() {
        MovieDetailActivity activity = open();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(manager);

        // without the storage permission the "yes" asks for it and queues nothing
        activity.findViewById(R.id.ll_download).performClick();
        // The positive button of the confirm dialog starts the download path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted permission request run before it is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadow.getRequestCount());

        // the permission granted, the download is queued
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(shadow.getRequest(0));
        // The request points at movie 201's stream address on this server, built from the log-in
        // details with an .mp4 extension.
        assertEquals(Uri.parse("http://127.0.0.1:" + server.port() + "/movie/demo/demo123/201.mp4"), request.getUri());
        File folder = new File(Environment.getExternalStorageDirectory(), "NATURAL PLUS/Downloads");
        // The download step must have created the app's folder under external storage.
        assertTrue(folder.isDirectory());
        // The file name is the movie name plus .mp4.
        assertEquals(Uri.fromFile(new File(folder, "The Long Chase.mp4")), request.getDestination());
    }
}
