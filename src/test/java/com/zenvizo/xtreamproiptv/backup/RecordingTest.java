/*
 * Drives recording end to end. A live channel's tile menu opens the recording dialog, which is
 * filled with a name and a one-minute duration and then confirmed. The record helper waits until
 * UserSession reports completed and RecordingManager lists the expected number of files, each 512
 * × 188 bytes. Recording the same name twice must leave two files, and RecordingActivity must list
 * them and open StreamPlayerActivity on a .ts file. A channel the server refuses must not stay
 * processing, and after its retries it must end as failed.
 */
package com.zenvizo.xtreamproiptv.backup;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.detail.StreamOptionsMenuTest;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.StreamPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.RecordingManager;
import com.zenvizo.xtreamproiptv.utils.RecordingManagerKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.xtream.XtreamServer;

/** Records a live channel of the stand-in server twice from its tile's menu, then lists and plays the recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private XtreamServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInAccount.start();
        // Stores the live channels the grids show, so category 1 has a first tile to record.
        StreamOptionsMenuTest.storeLiveChannels();
        // Recordings are written to external storage, so the write permission is granted before
        // any test runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a one-minute recording of a live category's first channel: its tile's menu, Record, the recording dialog. */
    private static void start(String categoryId, String name) {
        // pick long-presses the grid's first tile and chooses the recording entry from its options
        // menu.
        CategoryBrowseTest.pick(StreamOptionsMenuTest.openLiveGrid(categoryId), R.id.recording);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("1");
        // The dialog is confirmed with the name and the one-minute duration typed above.
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    /**
     * Records category 1's first channel under name and waits until files recordings exist. files
     * counts every recording so far, so the second call passes 2. Each file must be exactly 512 ×
     * 188 = 96,256 bytes.
     */
    private static void record(String name, int files) {
        start("1", name);
        // Null is checked before length, so the wait condition cannot throw while no listing is
        // returned yet.
        waitFor(() -> "completed".equals(UserSession.INSTANCE.getRecordingCurrentStatus())
                && RecordingManager.INSTANCE.listRecordings() != null
                && RecordingManager.INSTANCE.listRecordings().length == files
                && Arrays.stream(RecordingManager.INSTANCE.listRecordings()).allMatch(f -> f.length() == 512 * 188));
    }

    @Test
    public void recordsTwiceThenListsAndPlays() throws Exception {
        record("news", 1);
        assertEquals("completed", UserSession.INSTANCE.getRecordingCurrentStatus());
        // The first recording is stored under the chosen name plus .ts.
        File first = new File(RecordingManagerKt.getRecordingDirectory(), "news.ts");
        assertEquals(512 * 188, first.length());

        // The name news is used again, yet two files must exist, so a repeated name must not
        // overwrite the first recording.
        record("news", 2);
        assertEquals("completed", UserSession.INSTANCE.getRecordingCurrentStatus());
        File[] files = RecordingManager.INSTANCE.listRecordings();
        assertEquals(2, files.length);
        assertTrue(Arrays.stream(files).allMatch(f -> f.length() == 512 * 188));

        RecordingActivity list = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // The first ListView under the screen's content holds the recordings.
        ListView view = BackupRestoreTest.views(list.findViewById(android.R.id.content), ListView.class).get(0);
        // populateItems makes the ListView build its rows so that performItemClick(0) has a first
        // row to tap.
        Shadows.shadowOf(view).populateItems();
        Shadows.shadowOf(view).performItemClick(0);
        Intent play = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(StreamPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getData().getPath().endsWith(".ts"));
        // a recording has no previous one: the player's previous button leaves it open
        StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class, play).setup().get();
        player.findViewById(R.id.exo_prevv).performClick();
        assertFalse(player.isFinishing());

        // a stored channel that the server refuses next leaves no recording "in progress" behind
        StreamDataModel gone = new StreamDataModel();
        gone.setStreamId("999");
        gone.setStreamType("live");
        gone.setCategoryId("9");
        // The stream is stored under category 9 only, so it is the first and only tile of that
        // grid.
        StreamDatabaseHelper.Companion.getInstance().insertStreams(new ArrayList<>(List.of(gone)), "live", false);
        start("9", "gone");
        // Ten rounds of a 100 ms sleep plus a main-looper idle, about one second, let the refused
        // attempt run on its thread and post back.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals("processing", UserSession.INSTANCE.getRecordingCurrentStatus());
        // it is tried again every 10 s and, after the last try, reported as failed
        for (int i = 0; i < 60 && !"failed".equals(UserSession.INSTANCE.getRecordingCurrentStatus()); i++) {
            Thread.sleep(100);
            // Each round moves the main looper's clock on by 2 s, so 60 rounds cover up to 120 s
            // of scheduled retries, while the real sleep gives the worker thread time to run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertEquals("failed", UserSession.INSTANCE.getRecordingCurrentStatus());
    }
}
