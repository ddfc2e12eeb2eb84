package com.zenvizo.xtreamproiptv.backup;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.StreamPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.DialogHelper;
import com.zenvizo.xtreamproiptv.utils.RecordingManager;
import com.zenvizo.xtreamproiptv.utils.RecordingManagerKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import stubs.xtream.XtreamServer;

/** Records live channel 101 of the stand-in server twice, then lists and plays the recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private XtreamServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInAccount.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a one-minute recording of the channel through the recording dialog. */
    private static void start(RecordingActivity host, StreamDataModel channel, String name) {
        DialogHelper.showRecordingDialog(host, channel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("1");
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    private static void record(RecordingActivity host, StreamDataModel channel, String name, int files) {
        start(host, channel, name);
        waitFor(() -> "completed".equals(UserSession.INSTANCE.getRecordingCurrentStatus())
                && RecordingManager.INSTANCE.listRecordings() != null
                && RecordingManager.INSTANCE.listRecordings().length == files
                && Arrays.stream(RecordingManager.INSTANCE.listRecordings()).allMatch(f -> f.length() == 512 * 188));
    }

    @Test
    public void recordsTwiceThenListsAndPlays() throws InterruptedException {
        StreamDataModel channel = new StreamDataModel();
        channel.setStreamId("101");
        channel.setStreamType("live");
        channel.setName("News");
        RecordingActivity host = Robolectric.buildActivity(RecordingActivity.class).setup().get();

        record(host, channel, "news", 1);
        assertEquals("completed", UserSession.INSTANCE.getRecordingCurrentStatus());
        File first = new File(RecordingManagerKt.getRecordingDirectory(), "news.ts");
        assertEquals(512 * 188, first.length());

        record(host, channel, "news", 2);
        assertEquals("completed", UserSession.INSTANCE.getRecordingCurrentStatus());
        File[] files = RecordingManager.INSTANCE.listRecordings();
        assertEquals(2, files.length);
        assertTrue(Arrays.stream(files).allMatch(f -> f.length() == 512 * 188));

        RecordingActivity list = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        ListView view = BackupRestoreTest.views(list.findViewById(android.R.id.content), ListView.class).get(0);
        Shadows.shadowOf(view).populateItems();
        Shadows.shadowOf(view).performItemClick(0);
        Intent play = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(StreamPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getData().getPath().endsWith(".ts"));

        // a channel the server refuses next leaves no recording "in progress" behind
        channel.setStreamId("999");
        start(host, channel, "gone");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals("processing", UserSession.INSTANCE.getRecordingCurrentStatus());
    }
}
