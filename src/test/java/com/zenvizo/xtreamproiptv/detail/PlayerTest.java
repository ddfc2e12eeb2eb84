/*
 * Drives the ExoPlayer movie, series and live screens against a local Xtream server that
 * DetailTestSupport starts and logs into, and checks the URI of each player's current media item.
 * Movies and live channels imported from the server's lists open with no player until
 * preparePlayback is called, while episodes handed in with their season play straight away. Key
 * input goes through press, which sends a down and an up event, so each test checks that one press
 * causes one action. Timed behaviour such as delayed seeks, channel switches and number lookups is
 * driven by idling Robolectric's main looper for the delay the screens wait.
 */
package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.dash.CategoryBrowseTest;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.AutoPlayDialogFragment;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.StreamPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ExoPlayer screens with streams of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private XtreamServer server;
    private Application app;
    /**
     * Base URL saved by the log-in; it ends in a slash, so expected addresses append "movie/..."
     * directly.
     */
    private String base;
    /**
     * Movies imported in setUp; DetailTestSupport.find picks an entry by stream id.
     */
    private ArrayList<StreamDataModel> movies;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the channel menu reads through the shared helper: the one of this test's database
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
        server = DetailTestSupport.startAndLogIn();
        base = AppPrefs.INSTANCE.getUrl();
        movies = DetailTestSupport.importList("get_vod_streams", "movie", base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null while the screen has not built its player, which is how the tests tell an
     * unprepared screen from a playing one.
     */
    private static Player player(android.app.Activity activity, int id) {
        return ((PlayerView) activity.findViewById(id)).getPlayer();
    }

    /**
     * Throws a NullPointerException if no media item is loaded, so call it only after playback was
     * prepared.
     */
    private static String playing(Player player) {
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * setup runs create, start and resume, so the returned screen is fully shown.
     */
    private ActivityController<StreamPlayerActivity> movie(StreamDataModel model) {
        Intent intent = new Intent(app, StreamPlayerActivity.class)
            .putExtra("type", "movie").putExtra("model", model).putExtra("category_id", "-1");
        return Robolectric.buildActivity(StreamPlayerActivity.class, intent).setup();
    }

    /** A movie of the store opens behind isPlayable: the screen shows it, the player stays unbuilt. */
    private ActivityController<StreamPlayerActivity> movieBehindTheCheck() {
        ActivityController<StreamPlayerActivity> controller = movie(DetailTestSupport.find(movies, "201"));
        assertNull(player(controller.get(), ViewIds.playerView));
        // the step the check guards: the screen's own prepare entry
        controller.get().preparePlayback();
        return controller;
    }

    @Test
    public void aTilesPlayOpensTheChosenExoPlayerScreenBehindIsPlayable() {
        // Choosing the default player makes playWithCastCheck open StreamPlayerActivity rather
        // than an external app.
        ExternalPlayerModelClass choice = new ExternalPlayerModelClass();
        choice.setAppName("Default Player");
        UserSession.INSTANCE.setMoviePlayer(choice);
        StreamDataModel model = DetailTestSupport.find(movies, "201");

        // A plain activity hosts the call, so the intent it starts can be read back from its
        // shadow.
        android.app.Activity tile = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PlayerUtils.playWithCastCheck(tile, null, model, "10", "movie");
        Intent started = Shadows.shadowOf(tile).getNextStartedActivity();
        assertEquals(StreamPlayerActivity.class.getName(), started.getComponent().getClassName());

        // Builds the screen from the exact intent that was started, so its extras are the ones the
        // tile sent.
        StreamPlayerActivity activity = Robolectric.buildActivity(StreamPlayerActivity.class, started).setup().get();
        assertEquals("The Long Chase", ((TextView) activity.findViewById(R.id.exo_title)).getText().toString());
        assertNull(player(activity, ViewIds.playerView));

        activity.preparePlayback();
        // Stream 201 with its imported extension mp4 gives base + movie/demo/demo123/201.mp4.
        assertEquals(base + "movie/demo/demo123/201.mp4", playing(player(activity, ViewIds.playerView)));
    }

    @Test
    public void leavingSavesThePositionToRecentlyWatched() {
        ActivityController<StreamPlayerActivity> controller = movieBehindTheCheck();
        player(controller.get(), ViewIds.playerView).seekTo(65_000);
        // The position is stored somewhere along pause, stop and destroy; the lines below read it
        // back by stream id.
        controller.pause().stop().destroy();

        RecentWatchDatabase recents = new RecentWatchDatabase(app);
        assertTrue(recents.existsRecentWatch("201", "movie"));
        // The stored watch time is in milliseconds, matching the 65 000 ms seek.
        assertEquals(65_000L, recents.getWatchtimeByStreamId("201"));
    }

    /** Episode 3011 of River Town, opened with its season as the series detail screen hands it on. */
    private StreamPlayerActivity firstEpisode() {
        // Two season-1 episodes, ids 3011 and 3012 with mp4 containers, in play order.
        ArrayList<EpisodeSeasonModel> season = new ArrayList<>();
        for (int id : new int[]{3011, 3012}) {
            EpisodeSeasonModel e = new EpisodeSeasonModel();
            e.setEpisodeId(id);
            e.setSeason(1);
            e.setTitle(id == 3011 ? "Arrival" : "The Flood");
            e.setContainerExtension("mp4");
            season.add(e);
        }
        Intent intent = new Intent(app, StreamPlayerActivity.class).putExtra("type", "series")
            .putExtra("episode_model", season.get(0)).putParcelableArrayListExtra("episode_list", season);
        StreamPlayerActivity activity = Robolectric.buildActivity(StreamPlayerActivity.class, intent).setup().get();
        // Unlike a movie, the episode's player is built during setup, so no preparePlayback call
        // is needed.
        assertEquals(base + "series/demo/demo123/3011.mp4", playing(player(activity, ViewIds.playerView)));
        return activity;
    }

    @Test
    public void nextPlaysTheFollowingEpisode() {
        StreamPlayerActivity activity = firstEpisode();
        // Moves from index 0 to index 1 of episode_list; both the URI and the title follow.
        activity.findViewById(R.id.exo_nextt).performClick();
        assertEquals(base + "series/demo/demo123/3012.mp4", playing(player(activity, ViewIds.playerView)));
        assertEquals("The Flood", ((TextView) activity.findViewById(R.id.exo_title)).getText().toString());
    }

    @Test
    public void atTheEndAutoPlayOffersTheNextEpisodeAndPlaysItOnConfirm() {
        StreamPlayerActivity activity = firstEpisode();
        // Called directly to act as the end of the episode.
        activity.onComplete();
        // Idling runs the fragment transaction that shows the offer, so findFragmentByTag can find
        // it.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AutoPlayDialogFragment offer = (AutoPlayDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The offer names the next episode in the list, not the one that ended.
        assertEquals("The Flood", ((TextView) offer.requireView().findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the offer's root confirms it, and playback switches without a separate prepare
        // step.
        offer.requireView().findViewById(R.id.llRoot).performClick();
        assertEquals(base + "series/demo/demo123/3012.mp4", playing(player(activity, ViewIds.playerView)));
    }

    @Test
    public void keysActOncePerPressAndAspectRatioCycles() {
        StreamPlayerActivity activity = movieBehindTheCheck().get();
        Player player = player(activity, ViewIds.playerView);

        // One play/pause press must leave playWhenReady false; a screen acting on both key down
        // and key up would toggle twice and end where it began.
        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.getPlayWhenReady());
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // The label shows the pending offset at once, before any seek has run.
        assertEquals("+10s", ((TextView) activity.findViewById(ViewIds.seekOffsetText)).getText().toString());
        // the seek runs a second after the press; a press while its label shows adds only its own 10 s
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one press and a one-second wait, the position goes from 0 to 10 000 ms.
        assertEquals(10_000L, player.getCurrentPosition());
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 10 000 + 10 000 = 20 000 ms, so the second press did not add up offsets from the first.
        assertEquals(20_000L, player.getCurrentPosition());

        int before = UserSession.INSTANCE.getAspectRatio();
        activity.findViewById(R.id.btn_aspect_ratio).performClick();
        int after = UserSession.INSTANCE.getAspectRatio();
        // Five modes cycle with wrap-around, for example 4 becomes (4 + 1) % 5 = 0.
        assertEquals((before + 1) % 5, after);
        // The identity table makes the player view's resize mode equal to the new index.
        assertEquals(((PlayerView) activity.findViewById(ViewIds.playerView)).getResizeMode(),
            new int[]{0, 1, 2, 3, 4}[after]);
    }

    /**
     * Sends down then up, like a real remote, so a handler that acts on both would show up as a
     * double action.
     */
    private static void press(android.app.Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Channel 101 (World News 24, number 1 of News) opened as a tapped live channel. */
    private StreamLivePlayerActivity worldNews() throws Exception {
        // The live list is imported only here, so only the live tests request it.
        ArrayList<StreamDataModel> live = DetailTestSupport.importList("get_live_streams", "live", base);
        Intent intent = new Intent(app, StreamLivePlayerActivity.class)
            .putExtra("type", "live").putExtra("model", DetailTestSupport.find(live, "101"));
        return Robolectric.buildActivity(StreamLivePlayerActivity.class, intent).setup().get();
    }

    @Test
    public void liveChannelUpAndDownChangeTheChannel() throws Exception {
        StreamLivePlayerActivity activity = worldNews();
        TextView title = activity.findViewById(R.id.exo_title);
        assertTrue(title.getText().toString().endsWith("World News 24"));
        // the guide and record controls carry their labels
        assertEquals(activity.getString(R.string.ijk_epg), ((TextView) activity.findViewById(R.id.exo_epg)).getText().toString());
        assertEquals(activity.getString(R.string.ijk_record), ((TextView) activity.findViewById(R.id.exo_recording)).getText().toString());
        // A width above zero shows the record control was laid out, not left gone.
        assertTrue(activity.findViewById(R.id.exo_recording).getWidth() > 0);
        // the channels of the store stay behind isPlayable; the guarded step prepares the shown one
        assertNull(player(activity, R.id.exo_vqplayer));
        activity.preparePlayback();
        // Only the prefix is checked; the ending follows the live format setting.
        assertTrue(playing(player(activity, R.id.exo_vqplayer)).startsWith(base + "live/demo/demo123/101."));

        // Channel up moves from 101 to 102, City News. The title changes at once, but the new
        // stream plays only after preparePlayback.
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(title.getText().toString().endsWith("City News"));
        activity.preparePlayback();
        assertTrue(playing(player(activity, R.id.exo_vqplayer)).startsWith(base + "live/demo/demo123/102."));
        press(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertTrue(title.getText().toString().endsWith("World News 24"));
    }

    /** The top bar's arrows walk the live categories from a tapped channel; channel up then walks the new one. */
    @Test
    public void theCategoryArrowsWalkTheLiveCategories() throws Exception {
        // Two stored live categories, News (1) and Sports (2), give the arrows something to walk.
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (String[] c : new String[][] {{"1", "News"}, {"2", "Sports"}}) {
            CategoryModel category = new CategoryModel();
            category.setCategoryId(c[0]);
            category.setCategoryName(c[1]);
            categories.add(category);
        }
        new StreamDatabaseHelper(app).insertCategories(categories, "live", false);
        StreamLivePlayerActivity activity = worldNews();
        TextView bar = activity.findViewById(R.id.tvChannelName);
        // With two categories, the previous arrow from News lands on Sports. The bar updates
        // asynchronously, hence the await.
        activity.findViewById(R.id.btn_zapp_prev_player).performClick();
        await(() -> bar.getText().toString().equals("Sports"));
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        // Channel up now moves within Sports, reaching Sports One.
        assertTrue(((TextView) activity.findViewById(R.id.exo_title)).getText().toString().endsWith("Sports One"));
    }

    /** The remote's MENU key opens one channel list per press (it used to toggle on key down and again on key up). */
    @Test
    public void theMenuKeyOpensTheChannelListOnce() throws Exception {
        StreamLivePlayerActivity activity = worldNews();
        press(activity, KeyEvent.KEYCODE_MENU);
        // Idling commits the fragment transaction, so the count sees what one press produced.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof DialogFragment).count());
    }

    @Test
    public void aChannelPickedInTheChannelMenuIsPlayed() throws Exception {
        StreamLivePlayerActivity activity = worldNews();
        TextView title = activity.findViewById(R.id.exo_title);

        // The menu button must be visible with the controls shown before the tap means anything.
        assertTrue(activity.findViewById(R.id.btn_channel_menu).isShown() && title.isShown());
        activity.findViewById(R.id.btn_channel_menu).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // rvStreams lives in the dialog's window, not in the activity.
        RecyclerView streams = picker.getDialog().findViewById(ViewIds.rvStreams);
        // The rows load asynchronously; the wait is for both of the list's two channels.
        await(() -> streams.getAdapter() != null && streams.getAdapter().getItemCount() == 2);
        // Row 1 is City News.
        CategoryBrowseTest.row(streams, 1).performClick();
        // the switch runs a second after the tap
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(title.getText().toString().endsWith("City News"));
        // the stored channels stay behind isPlayable; the guarded step prepares the picked one
        activity.preparePlayback();
        assertTrue(playing(player(activity, R.id.exo_vqplayer)).startsWith(base + "live/demo/demo123/102."));
    }

    @Test
    public void typingAChannelNumberSwitchesToThatChannel() throws Exception {
        StreamLivePlayerActivity activity = worldNews();
        // number 3 is Sports One, in another category
        press(activity, KeyEvent.KEYCODE_3);
        // The typed digit shows at once in the number box, before the lookup.
        assertEquals("3", ((TextView) activity.findViewById(R.id.player_channel_number)).getText().toString());
        // the lookup runs 3 seconds after the last digit
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((TextView) activity.findViewById(R.id.exo_title)).getText().toString().endsWith("Sports One"));
        activity.preparePlayback();
        // Number 3 resolves to stream 103, even though it belongs to a category other than the one
        // playing.
        assertTrue(playing(player(activity, R.id.exo_vqplayer)).startsWith(base + "live/demo/demo123/103."));
    }

    /** A typed channel of a locked category plays once the PIN is given, however long that takes. */
    @Test
    public void aLockedChannelTypedByNumberPlaysAfterThePin() throws Exception {
        StreamLivePlayerActivity activity = worldNews();
        // Locks category 2 after the screen is open; the typed number 3 lands in it, and 1234
        // below is the PIN set here.
        CategoryBrowseTest.lockWithPin("2", "live");
        press(activity, KeyEvent.KEYCODE_3);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The PIN dialog appears once the lookup reaches the locked channel.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five more seconds pass with the dialog open; confirming afterwards must still switch.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((EditText) dialog.findViewById(R.id.etPwd)).setText("1234");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.exo_title)).getText().toString().endsWith("Sports One"));
    }

    @Test
    public void aVideoHandedInByAnotherAppPlays() {
        Uri video = Uri.parse(base + "movie/demo/demo123/202.mp4");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/mp4");
        // Resolution goes through the manifest's intent filters, as another app's VIEW intent
        // would.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_ALL);
        assertEquals(ExternalVideoPlayerActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Makes the intent explicit, so Robolectric builds exactly that activity.
        view.setClassName(app, handlers.get(0).activityInfo.name);
        ExternalVideoPlayerActivity activity = Robolectric.buildActivity(ExternalVideoPlayerActivity.class, view).setup().get();
        // The handed-in URI plays as given, with no preparePlayback step.
        assertEquals(video.toString(), playing(player(activity, ViewIds.playerView)));
        // The title is the URI's last path segment.
        assertEquals("202.mp4", ((TextView) activity.findViewById(R.id.exo_title)).getText().toString());
    }
}
