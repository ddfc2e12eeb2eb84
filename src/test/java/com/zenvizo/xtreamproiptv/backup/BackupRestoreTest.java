/*
 * Fills every store the backup covers with known values and takes a JSON snapshot of them. It then
 * drives BackUpActivity's button and list as a user would. The backup button first requests
 * storage permission, then writes a file once the permission is granted. After the data is cleared
 * and two settings are changed, picking the first listed backup restores it, and the snapshot must
 * match the first one exactly. Controls are found by type and text rather than by id.
 */
package com.zenvizo.xtreamproiptv.backup;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.BackupManager;
import com.zenvizo.xtreamproiptv.utils.BackupManagerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Backup to a file from BackUpActivity and restore from it: every stored field comes back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Depth-first collection of every view of the given type under root, root included, in layout
     * order, whatever each view's visibility.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), type));
        }
        return found;
    }

    /**
     * Most fields get a distinct value built from the id, so a field lost or swapped in the round
     * trip changes the snapshot.
     */
    private static StreamDataModel stream(String id, String type) {
        StreamDataModel m = new StreamDataModel();
        m.setNum(7);
        m.setUserId("1");
        m.setName("Name " + id);
        m.setStreamType(type);
        m.setStreamId(id);
        m.setSeriesId("s" + id);
        m.setLastModified("1700000000");
        m.setStreamIcon("http://127.0.0.1/i" + id + ".png");
        m.setAdded("1600000000");
        m.setCategoryId("10");
        m.setCategoryName("Cat 10");
        m.setContainerExtension("mp4");
        m.setPlot("plot " + id);
        m.setCast("cast " + id);
        m.setDirector("dir " + id);
        m.setGenre("genre");
        m.setReleaseDate("2020-01-02");
        m.setRating("7.5");
        m.setRating5based("3.7");
        m.setYoutubeTrailer("yt" + id);
        m.setActors("actors");
        m.setCover("cover" + id);
        m.setCoverBig("coverbig" + id);
        m.setMovieImage("img" + id);
        m.setBackdropPath("backdrop" + id);
        m.setDescription("desc " + id);
        m.setEpgChannelId("epg" + id);
        m.setTvArchive("1");
        m.setDuration("01:40:00");
        m.setWatchtime("12345");
        m.setPlaylistCategoryId("5");
        return m;
    }

    /**
     * Turning all the reads into one JSON string makes the final check a single string equality
     * over every table and setting.
     */
    private static String snapshot(Application app) {
        StreamDatabaseHelper streams = new StreamDatabaseHelper(app);
        RecentWatchDatabase recent = new RecentWatchDatabase(app);
        Gson gson = new Gson();
        return gson.toJson(Arrays.asList(
                new MultiUserDbHelper(app).getAllUsers(),
                streams.getStreamsByPlaylist("all", "favourite", "all"),
                streams.getStreamsByPlaylist("all", "playlist", "all"),
                streams.getCategories("playlist_category", "all", true),
                recent.getRecentWatches("all"),
                recent.getSeriesHistory("all"),
                new ExternalPlayerDatabase(app).getAllPlayers(),
                Arrays.asList(UserSession.INSTANCE.getLanguage(), UserSession.INSTANCE.getTimeFormat(),
                        UserSession.INSTANCE.getThemes(), UserSession.INSTANCE.getAutoPlay(),
                        UserSession.INSTANCE.getHideLiveTv(), UserSession.INSTANCE.getEpgTimeShift())));
    }

    @Test
    public void backupToFileThenRestoreKeepsEveryField() {
        Application app = RuntimeEnvironment.getApplication();
        // The fields are filled in the layout the profile table uses, the same layout LogViewModel
        // reads its form from.
        MultiUserDBModel user = new MultiUserDBModel();
        user.setUsername("Home");
        user.setUrl("demo");
        user.setHost("demo123");
        user.setProtocol("http://127.0.0.1:8080");
        user.setProfileName("xtream");
        user.setPassword("1");
        new MultiUserDbHelper(app).insertUser(user);
        StreamDatabaseHelper streams = new StreamDatabaseHelper(app);
        // The two streams are stored under different list names, "favourite" and "playlist", which
        // the snapshot reads back separately.
        streams.insertStreams(new ArrayList<>(List.of(stream("201", "movie"))), "favourite", true);
        streams.insertStreams(new ArrayList<>(List.of(stream("202", "movie"))), "playlist", true);
        CategoryModel category = new CategoryModel();
        category.setUserId("1");
        category.setCategoryId("5");
        category.setCategoryName("My list");
        category.setCategoryType("movie");
        // The category id matches the playlist category id that stream() sets on every stream.
        streams.insertCategories(new ArrayList<>(List.of(category)), "playlist_category", true);
        new RecentWatchDatabase(app).insertRecentWatches(new ArrayList<>(List.of(stream("203", "movie"))));
        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3011);
        episode.setUserId("1");
        episode.setName("Pilot");
        episode.setTitle("S01E01 Pilot");
        episode.setStreamIcon("http://127.0.0.1/e.png");
        episode.setMovieImage("http://127.0.0.1/m.png");
        episode.setAdded("1600000000");
        episode.setContainerExtension("mkv");
        episode.setPlot("episode plot");
        episode.setCast("episode cast");
        episode.setReleaseDate("2019-05-06");
        episode.setRating("8");
        episode.setBackdropPath("backdrop");
        episode.setDescription("episode desc");
        episode.setDuration("00:45:00");
        // Watch time and season are numbers here, unlike the text fields of StreamDataModel, so
        // the round trip checks numeric values too.
        episode.setWatchTime(999L);
        episode.setSeason(1);
        new RecentWatchDatabase(app).insertSeriesRecent(new ArrayList<>(List.of(episode)));
        ExternalPlayerModelClass vlc = new ExternalPlayerModelClass();
        vlc.setAppName("VLC");
        vlc.setPackageName("org.videolan.vlc");
        new ExternalPlayerDatabase(app).insertPlayers(List.of(vlc));
        UserSession.INSTANCE.setLanguage("fr");
        UserSession.INSTANCE.setTimeFormat("HH:mm");
        UserSession.INSTANCE.setThemes(3);
        UserSession.INSTANCE.setAutoPlay(true);
        UserSession.INSTANCE.setHideLiveTv(true);
        UserSession.INSTANCE.setEpgTimeShift("2");
        // The seeded state, compared against the state after the restore.
        String before = snapshot(app);

        BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        View root = screen.findViewById(android.R.id.content);
        // The button is matched by its label in the current locale. get() throws if no button
        // carries that label.
        Button backup = views(root, Button.class).stream().filter(b -> b.getText().toString().equals(screen.getString(
                com.velbevel.naturalplus.R.string.backup))).findFirst().get();
        // without the storage permission the button asks for it
        backup.performClick();
        // The first click only records a permission request, and Robolectric's shadow keeps that
        // request so the test can read it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the permission through the application's shadow lets the second click go on to
        // write the file.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backup.performClick();
        File dir = new File(BackupManagerKt.getBackupDirectory());
        // The write may finish after performClick returns, so this waits for exactly one non-empty
        // file. The backup directory must start empty for the count to hold.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        // The result of waitFor is not asserted, so this line is what fails on a timeout or an
        // extra file.
        assertEquals(1, dir.listFiles().length);

        BackupManager.INSTANCE.clearUserData(app);
        // Language and theme are changed by hand as well, so the restore has to write settings
        // back, not only tables.
        UserSession.INSTANCE.setLanguage("en");
        UserSession.INSTANCE.setThemes(1);
        // Guards the test itself: if clearing had changed nothing, the final equality would pass
        // without any restore.
        assertNotEquals(before, snapshot(app));

        // A new activity is built, so its list is read after the backup file exists.
        ActivityController<BackUpActivity> restoreScreen = Robolectric.buildActivity(BackUpActivity.class).setup();
        ListView list = views(restoreScreen.get().findViewById(android.R.id.content), ListView.class).get(0);
        // populateItems makes the list build its rows without a real layout pass, so item 0 can be
        // clicked.
        Shadows.shadowOf(list).populateItems();
        // Item 0 is the single backup file checked above.
        Shadows.shadowOf(list).performItemClick(0);
        // The activity finishing is taken as the sign that the restore is done.
        waitFor(() -> restoreScreen.get().isFinishing());
        assertTrue(restoreScreen.get().isFinishing());
        // Exact string equality, so any field lost or changed in the round trip fails here.
        assertEquals(before, snapshot(app));
    }
}
