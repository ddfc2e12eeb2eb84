/*
 * Drives the local media screens under Robolectric. A ContentProvider registered under the media
 * authority answers the scan with files the test writes to external storage. MainActivity groups
 * them into folders, DetailActivity lists one folder's files, and FilePlayerActivity plays one
 * with its folder as the playlist. setUp clears the static file lists, the VideoListHolder,
 * FileIndex, AudioListHolder and FileIndexCache singletons, and the MediaPlayer info provider, so
 * each test starts fresh. Scans run off the main thread, so awaitList polls the looper until the
 * adapter holds the expected row count.
 */
package com.zenvizo.xtreamproiptv.local;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.media.files.AudioListHolder;
import com.zenvizo.xtreamproiptv.media.files.FileIndex;
import com.zenvizo.xtreamproiptv.media.files.FileIndexCache;
import com.zenvizo.xtreamproiptv.media.files.VideoListHolder;
import com.zenvizo.xtreamproiptv.ndplayer.activities.DetailActivity;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;
import com.zenvizo.xtreamproiptv.ndplayer.player.FilePlayerActivity;
import com.zenvizo.xtreamproiptv.storage.AppPreferences;
import com.zenvizo.xtreamproiptv.storage.PlayerDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The local media flow: folders of the device's media files, one folder's files, the file player. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /** Stand-in for the device's MediaStore: answers the scan's query with the files the test made. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. setUp clears both lists
         * before filling them, so rows never carry over between tests.
         */
        static final List<File> VIDEOS = new ArrayList<>();
        static final List<File> AUDIOS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; there is no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI whose path mentions audio gets the song list; every other query gets the
            // videos.
            boolean audio = uri.getPath().contains("audio");
            // Built on the caller's own projection, so the column names and order match what the
            // scan asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<File> files = audio ? AUDIOS : VIDEOS;
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                Object[] row = new Object[projection.length];
                // Each requested column is filled by name, so the same code answers the video and
                // audio scans even when they ask for different columns.
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case "_data": row[c] = f.getAbsolutePath(); break;
                        case "_display_name": row[c] = f.getName(); break;
                        // Every file reports 5445000 ms, which is 5445 s or 1 h 30 min 45 s. The
                        // details sheet shows it as 01:30:45.
                        case "duration": row[c] = "5445000"; break;
                        // The ids are strings in list order: videos get 1, 2 and 3, and the song
                        // starts at 100. That makes tune.mp3 id "100", which the audio test
                        // expects as the last played id.
                        case "_id": row[c] = String.valueOf((audio ? 100 : 1) + i); break;
                        // Every other column reads "0".
                        default: row[c] = "0";
                    }
                }
                cursor.addRow(row);
            }
            // selection, args and sort are ignored, so rows come back in insertion order. That
            // insertion order is the "Default" folder order the first test expects.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write methods do nothing and report nothing changed; deletes in the tests act on
            // the files on disk.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * The Movies/Trips folder holds two videos, and openTrips and the assertions share this path.
     */
    private File trips;

    /**
     * Creates the folder if needed and writes 2048 zero bytes, so the file exists with a non-zero
     * size. It is not real media; playback relies on the shadowed MediaPlayer.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As on Android 13 and later, where READ_EXTERNAL_STORAGE is never granted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // Under Robolectric this is a temporary folder, so the files written here go away with the
        // test.
        File root = Environment.getExternalStorageDirectory();
        trips = new File(root, "Movies/Trips");
        MediaStoreStandIn.VIDEOS.clear();
        MediaStoreStandIn.AUDIOS.clear();
        // Insertion order matters. beach.mp4 comes before party.mp4, so the scan finds Trips
        // first. A to Z puts Camera first instead, and alps.mp4 sorts ahead of beach.mp4 inside
        // Trips.
        MediaStoreStandIn.VIDEOS.add(make(trips, "beach.mp4"));
        MediaStoreStandIn.VIDEOS.add(make(new File(root, "DCIM/Camera"), "party.mp4"));
        MediaStoreStandIn.VIDEOS.add(make(trips, "alps.mp4"));
        // The only song, alone in its Songs folder, which is why the audio tab shows exactly one
        // folder.
        MediaStoreStandIn.AUDIOS.add(make(new File(root, "Music/Songs"), "tune.mp3"));
        // Registered under the media authority, which MediaStore's content URIs use, so the app's
        // scan queries this provider.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        // A new process: no scan and no playlist held yet.
        VideoListHolder.setInstance(null);
        FileIndex.setInstance(null);
        AudioListHolder.setInstance(null);
        FileIndexCache.setInstance(null);
        // Same ten-minute, instantly prepared stream as the shared helper, so the file player can
        // open any path.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** Idles the main looper until the screen's background scan has filled the list (up to 10 s). */
    private static RecyclerView awaitList(android.app.Activity activity, int rows) throws InterruptedException {
        // Each round sleeps 100 ms so the background scan can finish, then idles the looper so its
        // posted result is applied. The loop stops early once the count matches, after at most 100
        // rounds.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        assertEquals(rows, list.getAdapter().getItemCount());
        // The raw ints are measure specs with no mode bits. Laying the list out at 1000 by 2000
        // creates view holders, so findViewHolderForAdapterPosition returns rows.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Needs the list already laid out. For an unbound position the holder is null and this
        // throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void foldersListWithCountsSortIsKeptAndAFolderOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two folders, Camera and Trips; the song's folder belongs to the audio tab only.
        RecyclerView folders = awaitList(main, 2);
        // Sorted A to Z by default: Camera (1 file), Trips (2 files).
        assertEquals("Camera", rowText(folders, 0, R.id.tv_folder_name));
        assertEquals("Trips", rowText(folders, 1, R.id.tv_folder_name));
        // The count text starts with the number followed by a space, so "2 " means two files
        // rather than twenty.
        assertTrue(rowText(folders, 1, R.id.tv_total_item).startsWith("2 "));

        // "Default" is the order the scan found them in: Trips first. A search typed before is
        // emptied with the new list.
        android.widget.EditText search = main.findViewById(R.id.et_search);
        // A query is typed first to show that choosing an order clears it.
        search.setText("trip");
        main.findViewById(R.id.iv_sort).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // Files have no channel numbers: those choices are not offered.
        assertEquals(View.GONE, order.findViewById(R.id.rb_channel_asc).getVisibility());
        ((android.widget.RadioButton) order.findViewById(R.id.rb_Default)).setChecked(true);
        order.findViewById(R.id.btn_positive).performClick();
        // An effectively final copy for the lambda, because folders is reassigned further down.
        RecyclerView scanned = folders;
        // Re-measures on every poll so the holders show the re-sorted data before row 0 is read.
        waitFor(() -> {
            scanned.measure(1000, 2000);
            scanned.layout(0, 0, 1000, 2000);
            return "Trips".equals(rowText(scanned, 0, R.id.tv_folder_name));
        });
        assertEquals("Trips", rowText(folders, 0, R.id.tv_folder_name));
        assertEquals("", search.getText().toString());

        // Sort Z to A through the sort dialog: stored, and a new screen keeps it.
        main.findViewById(R.id.iv_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) sort.findViewById(R.id.rb_ztoa)).setChecked(true);
        sort.findViewById(R.id.btn_positive).performClick();
        // The stored code for Z to A is 2.
        assertEquals(2, AppPreferences.INSTANCE.getFolderSort());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        folders = awaitList(again, 2);
        // A fresh screen reads the stored order, so Z to A puts Trips first without any dialog.
        assertEquals("Trips", rowText(folders, 0, R.id.tv_folder_name));

        // Opening a folder lists its files.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performClick();
        Intent open = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The folder is passed by absolute path, which DetailActivity uses to pick its files.
        assertEquals(trips.getAbsolutePath(), open.getStringExtra("folder_path"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // The opened screen lists Trips' two files.
        awaitList(detail, 2);
    }

    /** The device's decoder as it answers for a song with cover art: a picture embedded in every file. */
    @Implements(MediaMetadataRetriever.class)
    public static class CoverArtRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected byte[] getEmbeddedPicture() {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }

    @Test
    @Config(shadows = CoverArtRetriever.class)
    public void theAudioTabListsSongsAndOnePlaysWithItsTitleAndCover() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching tabs starts an audio scan, whose single folder is Songs.
        main.findViewById(R.id.tv_audio_tab).performClick();
        RecyclerView folders = awaitList(main, 1);
        assertEquals("Songs", rowText(folders, 0, R.id.tv_folder_name));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView files = awaitList(detail, 1);
        assertEquals("tune.mp3", rowText(files, 0, R.id.tv_name));
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performClick();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(FilePlayerActivity.class.getName(), play.getComponent().getClassName());

        // setup runs create, start and resume, and the idle that follows lets posted start-up work
        // finish.
        ActivityController<FilePlayerActivity> controller = Robolectric.buildActivity(FilePlayerActivity.class, play).setup();
        FilePlayerActivity player = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The song plays from the audio playlist, named, with its cover art, and is remembered as
        // the last played audio.
        assertEquals("tune.mp3", ((TextView) player.findViewById(R.id.exo_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_album_art).getVisibility());
        assertNotNull(((ImageView) player.findViewById(R.id.iv_album_art)).getDrawable());
        // "100" is the song's _id from the provider.
        assertEquals("100", AppPreferences.INSTANCE.getLastPlayAudioId());
        assertEquals("Songs", AppPreferences.INSTANCE.getLastPlayAudioFolder());
        // Unlike a video, a song keeps playing when the screen is left.
        controller.pause();
        // play-when-ready stays true after pause, so playback carries on for a song.
        assertTrue(((PlayerView) player.findViewById(R.id.playerView)).getPlayer().getPlayWhenReady());
        // Stopping and destroying releases the player before the next test.
        controller.stop().destroy();
    }

    private DetailActivity openTrips() throws Exception {
        Intent open = new Intent(app, DetailActivity.class).putExtra("type", "type_video")
            .putExtra("folder_path", trips.getAbsolutePath()).putExtra("folder_name", "Trips");
        return Robolectric.buildActivity(DetailActivity.class, open).setup().get();
    }

    @Test
    public void aFilePlaysWithItsFolderAsThePlaylist() throws Exception {
        DetailActivity detail = openTrips();
        RecyclerView files = awaitList(detail, 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performClick();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(FilePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The Intent carries the file as a Parcelable FileModel. In A to Z order this is alps.mp4.
        FileModel first = play.getParcelableExtra("model");

        ActivityController<FilePlayerActivity> controller = Robolectric.buildActivity(FilePlayerActivity.class, play).setup();
        FilePlayerActivity player = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The played file is remembered for the folder and file lists.
        assertEquals(first.getId(), AppPreferences.INSTANCE.getLastPlayVideoId());
        assertEquals("Trips", AppPreferences.INSTANCE.getLastPlayVideoFolder());
        // The whole folder becomes the playlist: both Trips files.
        assertEquals(2, FileIndex.getInstance().getFiles().size());

        // Watched to the end, a video keeps no resume point and the folder's other file plays.
        player.new PlayerEventListener().onPlayerStateChanged(true, Player.STATE_ENDED);
        String second = AppPreferences.INSTANCE.getLastPlayVideoId();
        // The ending moved playback on to the other file.
        assertFalse(first.getId().equals(second));
        // No saved position is kept, under the file's name, for a video watched to its end.
        assertFalse(new PlayerDatabaseHelper(app).hasEntry(first.getName()));
        // Next comes back to the first (the list wraps); the second has a saved position now, so
        // previous offers the resume choice first.
        player.findViewById(R.id.exo_nextt).performClick();
        assertEquals(first.getId(), AppPreferences.INSTANCE.getLastPlayVideoId());
        player.findViewById(R.id.exo_prevv).performClick();
        // The positive button of the resume dialog picks the choice that plays the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(second, AppPreferences.INSTANCE.getLastPlayVideoId());

        // Forward shows its offset; the track button offers audio, video and subtitles.
        player.findViewById(R.id.exo_ffwdd).performClick();
        assertEquals("+10s", ((TextView) player.findViewById(R.id.tv_seek_overlay)).getText().toString());
        player.findViewById(R.id.btn_player_tracker).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClose).performClick();

        // The aspect ratio steps on and is kept for the next start.
        int aspect = AppPreferences.INSTANCE.getAspectRatio();
        player.findViewById(R.id.btn_aspect_ratio).performClick();
        // The mode cycles through five values, so, for example, 4 steps on to 0.
        assertEquals((aspect + 1) % 5, AppPreferences.INSTANCE.getAspectRatio());
        // Leaving pauses the video.
        controller.pause();
        // Unlike the song, a video stops wanting playback when the screen pauses.
        assertFalse(((PlayerView) player.findViewById(R.id.playerView)).getPlayer().getPlayWhenReady());
        controller.stop().destroy();
    }

    @Test
    public void clearingTheSearchKeepsTheFilesSortedAndLeavesDeletedOnesOut() throws Exception {
        DetailActivity detail = openTrips();
        RecyclerView files = awaitList(detail, 2);
        // A to Z by default, though the scan found beach.mp4 first.
        assertEquals("alps.mp4", rowText(files, 0, R.id.tv_name));
        android.widget.EditText search = detail.findViewById(R.id.et_search);
        search.setText("nothing");
        // A query matching no name empties the list.
        awaitList(detail, 0);
        search.setText("");
        files = awaitList(detail, 2);
        assertEquals("alps.mp4", rowText(files, 0, R.id.tv_name));

        // A file deleted while searching stays gone once the search is cleared.
        search.setText("alps");
        files = awaitList(detail, 1);
        // A long press opens the file's options; delete then asks for confirmation.
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        search.setText("");
        files = awaitList(detail, 1);
        // Only beach.mp4 is left, so the deleted file did not come back with the full list.
        assertEquals("beach.mp4", rowText(files, 0, R.id.tv_name));
    }

    @Test
    public void fileOptionsShowDetailsAndDeleteAfterConfirmation() throws Exception {
        // The folder screen's controller is kept so it can be resumed at the end and made to list
        // again.
        ActivityController<MainActivity> folderScreen = Robolectric.buildActivity(MainActivity.class).setup();
        awaitList(folderScreen.get(), 2);
        DetailActivity detail = openTrips();
        RecyclerView files = awaitList(detail, 2);
        // The file behind row 0, alps.mp4 in A to Z order, checked on disk before and after the
        // delete.
        File shown = new File(trips, rowText(files, 0, R.id.tv_name));
        assertTrue(shown.exists());

        // Details: the info sheet names the file and its folder path, and gives its length.
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(shown.getName(), ((TextView) info.findViewById(R.id.tv_folder_name)).getText().toString());
        // The length shown is the provider's 5445000 ms.
        assertEquals("01:30:45", ((TextView) info.findViewById(R.id.tv_duration)).getText().toString());

        // Delete asks first: "no" keeps the file, "yes" deletes it and drops it from the list.
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        // Declining leaves the file on disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(shown.exists());
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(shown.exists());
        // The delete removes the row from the adapter and the file from FileIndex's playlist.
        assertEquals(1, files.getAdapter().getItemCount());
        assertEquals(1, FileIndex.getInstance().getFiles().size());

        // The other file moved up a row: deleting it takes its own row off.
        files.measure(1000, 2000);
        files.layout(0, 0, 1000, 2000);
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_outer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(0, files.getAdapter().getItemCount());
        // back on the folders, the emptied folder is gone
        folderScreen.pause().resume();
        awaitList(folderScreen.get(), 1);
    }
}
