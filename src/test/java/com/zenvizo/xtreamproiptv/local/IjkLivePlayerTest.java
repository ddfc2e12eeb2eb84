/*
 * Drives the native live player screen, IJKLivePlayerActivity, on channels imported from a local
 * Xtream server after IjkTestSupport.mediaPlayerPlaysAnyStream has prepared playback. Each test
 * opens a stored channel with the intent that IjkTestSupport.tapStored builds, as a list tap
 * would. It then sends clicks and key events and reads the results back from the views,
 * UserSession, AppSettings and the Recent watch and EPG databases. The screen holds playback
 * behind isPlayable, so tests either call startPlayback by reflection or check only channel names
 * and guide text. After each action, work posted to the main looper is flushed with
 * IjkTestSupport.idle or ShadowLooper, and results fetched from the server are polled with short
 * sleeps.
 */
package com.zenvizo.xtreamproiptv.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.TestWait;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubs.xtream.XtreamServer;

/** The "Native Player" live screen (IJKLivePlayerActivity) on channels of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IjkLivePlayerTest {

    private XtreamServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before the import because importStreams is given its port, and
        // tearDown stops it so every test starts a new one.
        server = StandInAccount.start();
        app = RuntimeEnvironment.getApplication();
        IjkTestSupport.importStreams(app, server.port(), "get_live_streams", "live");
        IjkTestSupport.mediaPlayerPlaysAnyStream();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IJKLivePlayerActivity openStoredChannel(String streamId) {
        // Uses category "1" of the live list for both kind and list type, which is where channel
        // 101 is opened from in most tests.
        return openChannel(streamId, "1", "live", "live");
    }

    /** Taps the stored channel as a list of this kind and category does (StreamViewHolder's call). */
    private IJKLivePlayerActivity openChannel(String streamId, String categoryId, String kind, String listType) {
        // tapStored returns the intent a list would have started, so building the activity from it
        // gives the screen the same extras a real tap passes.
        Intent started = IjkTestSupport.tapStored(app, streamId, categoryId, kind, listType, IJKLivePlayerActivity.class);
        return Robolectric.buildActivity(IJKLivePlayerActivity.class, started).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Polls the main looper (up to 10 s) until the server's short EPG shows this title as now. */
    private void awaitEpg(Activity activity, String now) throws InterruptedException {
        // 100 rounds of 100 ms give the 10 s limit, and the loop ends early once the now line ends
        // with the title. On a timeout it returns quietly, so a missing EPG shows up as the
        // caller's assertion failing.
        for (int i = 0; i < 100 && !text(activity, ViewIds.nowTitleText).endsWith(now); i++) {
            Thread.sleep(100);
            IjkTestSupport.idle();
        }
    }

    /** The remote's MENU key opens one channel menu per press (it used to toggle on key down and again on key up). */
    @Test
    public void theMenuKeyOpensTheChannelMenuOnce() throws Exception {
        IJKLivePlayerActivity activity = openStoredChannel("101");
        // Both the down and the up event are sent, as a remote sends them, so the count below
        // would be 2 if each event opened a menu.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        IjkTestSupport.idle();
        // Every DialogFragment is counted rather than one looked up by tag, so a second menu under
        // any tag fails the test.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof DialogFragment).count());
    }

    @Test
    public void liveJobsRunThroughTheScreensCodeAfterTheCheck() throws Exception {
        // EPG settings: the server's EPG ("internal") rather than the imported XMLTV guide.
        UserSession.INSTANCE.setExternalEpg(false);
        IJKLivePlayerActivity activity = openStoredChannel("101");
        IJKPlayerVOD video = activity.findViewById(R.id.video_view);
        // Built from the server's port and the account path; it must equal the data source the
        // player reports after startPlayback.
        String url = "http://127.0.0.1:" + server.port() + "/live/demo/demo123/101.ts";
        // The stored channel waits behind isPlayable; the screen's step once it lets the channel through plays it.
        assertFalse(activity.isFinishing());
        assertNull(IjkTestSupport.playingSource(video));
        // Calls startPlayback by reflection with the URL; this is the step the screen runs once
        // isPlayable lets the channel through.
        IjkTestSupport.call(activity, "startPlayback", new Class<?>[]{String.class}, url);
        IjkTestSupport.idle();
        // The URL is wrapped with DataSource.toDataSource so it compares equal to what
        // playingSource returns.
        assertEquals(DataSource.toDataSource(url), IjkTestSupport.playingSource(video));
        assertTrue(video.isPlaying());

        activity.findViewById(R.id.exo_pause).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.exo_play).performClick();
        assertTrue(video.isPlaying());

        boolean decoder = UserSession.INSTANCE.getDecoder();
        // Clicks the button for the other decoder: with decoder true the hw button is clicked and
        // the stored flag must turn false. In both cases the stream must still be playing
        // afterwards.
        activity.findViewById(decoder ? R.id.exo_decoder_hw : R.id.exo_decoder_sw).performClick();
        assertEquals(!decoder, UserSession.INSTANCE.getDecoder());
        IjkTestSupport.idle();
        assertTrue(video.isPlaying());

        int aspect = UserSession.INSTANCE.getAspectRatioIjk();
        activity.findViewById(R.id.btn_aspect_ratio).performClick();
        // Only a change is checked, not a particular mode, so the test holds whatever ratio was
        // stored at the start.
        assertTrue(UserSession.INSTANCE.getAspectRatioIjk() != aspect);

        // Next releases this channel and moves to the category's next one (its playback waits
        // behind isPlayable again).
        AppSettings.INSTANCE.setSeriesEnabled(false);
        // seriesEnabled is cleared first, so the later isSeriesEnabled check passes only if
        // leaving the channel set it. The shadow clock then moves one second forward so the
        // channel has that much watch time when Next leaves it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.exo_next).performClick();
        IjkTestSupport.idle();
        // Checked with endsWith, so any text shown before the channel name does not affect the
        // match.
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("City News"));
        // the channel left after a second is kept in Recent watch, and the live categories are told to count it
        assertTrue(new RecentWatchDatabase(app).existsRecentWatch("101", "live"));
        assertTrue(AppSettings.INSTANCE.isSeriesEnabled());
        // A null source shows the new channel is again waiting behind isPlayable and nothing has
        // been handed to the player.
        assertNull(IjkTestSupport.playingSource(video));
        activity.findViewById(R.id.exo_prev).performClick();
        IjkTestSupport.idle();
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("World News 24"));
        // Now/next come from the server's get_short_epg for the channel.
        awaitEpg(activity, StandInAccount.worldNewsAt(0));
        assertEquals(app.getString(R.string.now) + ": " + StandInAccount.worldNewsAt(0), text(activity, ViewIds.nowTitleText));
        assertTrue(text(activity, ViewIds.nextTitleText).endsWith(StandInAccount.worldNewsAt(1)));

        // Channel picker: the menu opens, and a channel picked there is handed back to the screen.
        activity.findViewById(R.id.btn_channel_menu).performClick();
        IjkTestSupport.idle();
        // "dialog" is the tag the channel menu is shown under, and the picker's list lives in that
        // fragment's dialog.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView streams = picker.getDialog().findViewById(ViewIds.rvStreams);
        // Waits until the picker's adapter exists and holds exactly two rows before tapping, since
        // the rows arrive after the dialog opens.
        TestWait.waitFor(() -> streams.getAdapter() != null && streams.getAdapter().getItemCount() == 2);
        // Row 1, the second entry, is City News, so picking it must switch the screen to that
        // channel.
        CategoryBrowseTest.row(streams, 1).performClick();
        IjkTestSupport.idle();
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("City News"));
    }

    /** A typed channel of a locked category plays once the PIN is given, however long that takes. */
    @Test
    public void aLockedChannelTypedByNumberPlaysAfterThePin() throws Exception {
        IJKLivePlayerActivity activity = openStoredChannel("101");
        // Category 2 is locked with a PIN after the screen is already open, so the channel reached
        // by typing 3 must ask for the PIN.
        CategoryBrowseTest.lockWithPin("2", "live");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        // Three seconds of main-looper time pass before the dialog is read, so the typed number
        // has been acted on and the PIN dialog is showing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five more seconds pass before the PIN is entered, so the test checks that a late answer
        // still switches the channel.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ((EditText) dialog.findViewById(R.id.etPwd)).setText("1234");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("Sports One"));
    }

    @Test
    public void recordingButtonAsksForStorageThenRecordsTheChannelFromTheServer() throws Exception {
        IJKLivePlayerActivity activity = openStoredChannel("101");
        // without the storage permission the button asks for it and opens no dialog
        activity.findViewById(R.id.exo_recording).performClick();
        // Without the grant, the click requests WRITE_EXTERNAL_STORAGE and, as the null dialog
        // shows, does nothing else.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        // The permission is granted on the application shadow, so the next click gets past the
        // check and opens the recording dialog.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.exo_recording).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText("news");
        ((EditText) dialog.findViewById(R.id.et_duration)).setText("1");
        // The name "news" and the duration "1" are submitted, so the file is expected as news.ts
        // in the recording directory.
        dialog.findViewById(R.id.btn_positive).performClick();
        File file = new File(RecordingManagerKt.getRecordingDirectory(), "news.ts");
        // Polls for up to 10 s, idling the looper each round, until UserSession reports the
        // recording status "completed".
        for (int i = 0; i < 100 && !"completed".equals(UserSession.INSTANCE.getRecordingCurrentStatus()); i++) {
            Thread.sleep(100);
            IjkTestSupport.idle();
        }
        assertEquals("completed", UserSession.INSTANCE.getRecordingCurrentStatus());
        // The finished file must be exactly 512 * 188 = 96,256 bytes long.
        assertEquals(512 * 188, file.length());
    }

    /** The imported XMLTV guide (external EPG): the programme on air, its progress, kept after Previous. */
    @Test
    public void externalGuideShowsTheProgrammeOnAirAndItsProgressAlsoAfterPrevious() throws Exception {
        UserSession.INSTANCE.setExternalEpg(true);
        // Clears the held EpgDatabase instance so getOrCreateInstance below creates a new one for
        // this test.
        EpgDatabase.Companion.setInstance(null);
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        // Times are formatted in UTC with a +0000 offset, so the stored start and stop do not
        // depend on the machine's time zone.
        xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        EpgProgram onAir = new EpgProgram();
        onAir.setChannelId("worldnews.stand");
        onAir.setTitle("Half Time");
        // The start is 900,000 ms (15 min) before now and the stop is 2,700,000 ms (45 min) after,
        // a 60 min programme with 15 min gone. That is 25% elapsed, so the bar should read 100 -
        // 25 = 75.
        onAir.setStart(xmltv.format(now - 900_000L));
        onAir.setStop(xmltv.format(now + 2_700_000L));
        EpgDatabase.Companion.getOrCreateInstance().insertPrograms(new ArrayList<>(Arrays.asList(onAir)));

        IJKLivePlayerActivity activity = openStoredChannel("101");
        // Next and then Previous return to channel 101, so the guide must be looked up again after
        // switching back.
        activity.findViewById(R.id.exo_next).performClick();
        activity.findViewById(R.id.exo_prev).performClick();
        IjkTestSupport.idle();
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("World News 24"));
        assertTrue(text(activity, ViewIds.nowTitleText).endsWith("Half Time"));
        // a quarter of the programme has run: the bar shows the remaining three quarters
        assertEquals(75, ((ProgressBar) activity.findViewById(ViewIds.epgProgress)).getProgress());
    }

    /** A channel tapped in a user playlist: Next steps through the channel's live category. */
    @Test
    public void channelFromAPlaylistStepsThroughItsLiveCategory() throws Exception {
        StreamDataModel channel = new StreamDatabaseHelper(app).getStreamsByPlaylist("1", "live", "live").get(0);
        channel.setPlaylistCategoryId("p1");
        // Takes the first live channel of category 1 and stores it again under playlist category
        // "p1". insertStreams$default is Kotlin's default-argument bridge: mask 4 marks the third
        // parameter, so the false passed is replaced by that parameter's default.
        StreamDatabaseHelper.insertStreams$default(new StreamDatabaseHelper(app), new ArrayList<>(Arrays.asList(channel)), "playlist", false, 4, null);

        // The channel is opened as a playlist entry in category p1, yet Next must land on City
        // News, the next channel of its live category.
        IJKLivePlayerActivity activity = openChannel(channel.getStreamId(), "p1", "playlist", "playlist");
        activity.findViewById(R.id.exo_next).performClick();
        IjkTestSupport.idle();
        assertTrue(text(activity, ViewIds.channelNameText).endsWith("City News"));
    }
}
