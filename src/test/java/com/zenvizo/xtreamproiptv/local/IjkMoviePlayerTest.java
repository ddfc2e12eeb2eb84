/*
 * Drives the native movie and episode screen, MyMoviePlayerActivity, with movies imported from a
 * local Xtream server. Tests open the screen from an intent built the way the movie lists or the
 * series screens build it. They press its controls and read back the player's data source and
 * position, UserSession settings and Recent watch rows. Playback held behind isPlayable is started
 * by calling findAndPlay by reflection, and the main looper is flushed after each action. The
 * resume test opens the same episode three times, and the first screen goes through pause, stop
 * and destroy before the second one opens.
 */
package com.zenvizo.xtreamproiptv.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import stubs.xtream.XtreamServer;

/** The "Native Player" movie screen (MyMoviePlayerActivity) on a stream of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IjkMoviePlayerTest {

    private XtreamServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInAccount.start();
        app = RuntimeEnvironment.getApplication();
        IjkTestSupport.importStreams(app, server.port(), "get_vod_streams", "movie");
        IjkTestSupport.mediaPlayerPlaysAnyStream();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DataSource movieUrl(String id, String ext) {
        // Gives the data source the player should report; for example, id "201" with ext "mp4"
        // gives /movie/demo/demo123/201.mp4 on the server's port.
        return DataSource.toDataSource("http://127.0.0.1:" + server.port() + "/movie/demo/demo123/" + id + "." + ext);
    }

    /** A stored movie, as the lists hand it to the player (PlayerUtils.playWithCastCheck). */
    private ActivityController<MyMoviePlayerActivity> openStoredMovie(String streamId) {
        // Category "10", with kind and list type "movie", is what a movie list passes. The
        // controller is returned rather than the activity, so a test can end the lifecycle itself.
        Intent started = IjkTestSupport.tapStored(app, streamId, "10", "movie", "movie", MyMoviePlayerActivity.class);
        return Robolectric.buildActivity(MyMoviePlayerActivity.class, started).setup();
    }

    @Test
    public void movieJobsRunThroughTheScreensCodeAfterTheCheck() throws Exception {
        ActivityController<MyMoviePlayerActivity> controller = openStoredMovie("201");
        MyMoviePlayerActivity activity = controller.get();
        IJKPlayerVOD video = activity.findViewById(R.id.video_view);
        // The stored movie waits behind isPlayable; the screen's step once it lets the model through plays it.
        assertFalse(activity.isFinishing());
        assertNull(IjkTestSupport.playingSource(video));
        // Calls findAndPlay by reflection with id "201", the step the screen takes once isPlayable
        // lets the model through.
        IjkTestSupport.call(activity, "findAndPlay", new Class<?>[]{String.class}, "201");
        IjkTestSupport.idle();
        assertEquals(movieUrl("201", "mp4"), IjkTestSupport.playingSource(video));
        assertTrue(video.isPlaying());

        activity.findViewById(R.id.exo_pause).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.exo_play).performClick();
        assertTrue(video.isPlaying());

        // Fast-forward gathers the offset and seeks one second later.
        activity.findViewById(R.id.exo_ffwd).performClick();
        // Runs 1.5 s of main-looper time, which is past the one-second wait, before the position
        // is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(video.getCurrentPosition() >= 1000);

        // Decoder switch: the other decoder is stored and the stream reopens where it was.
        boolean decoder = UserSession.INSTANCE.getDecoder();
        activity.findViewById(decoder ? R.id.exo_decoder_hw : R.id.exo_decoder_sw).performClick();
        assertEquals(!decoder, UserSession.INSTANCE.getDecoder());
        IjkTestSupport.idle();
        assertTrue(video.isPlaying());
        // The position must still be at least 1000 ms after the switch, so the reopened stream did
        // not start again from zero.
        assertTrue(video.getCurrentPosition() >= 1000);

        // Aspect ratio steps to the next mode and is kept.
        int aspect = UserSession.INSTANCE.getAspectRatioIjk();
        activity.findViewById(R.id.btn_aspect_ratio).performClick();
        assertTrue(UserSession.INSTANCE.getAspectRatioIjk() != aspect);

        // Next plays the category's next movie and saves where the first one stopped.
        activity.findViewById(R.id.exo_next).performClick();
        IjkTestSupport.idle();
        // Movie 202 is played with the mkv extension, unlike 201's mp4, so the URL also checks the
        // extension used for each movie.
        assertEquals(movieUrl("202", "mkv"), IjkTestSupport.playingSource(video));
        RecentWatchDatabase recent = new RecentWatchDatabase(app);
        assertTrue(recent.existsRecentWatch("201", "movie"));
        // The watch time saved for 201 must be at least the 1000 ms reached by the fast-forward.
        assertTrue(recent.getWatchtimeByStreamId("201") >= 1000);

        // Previous goes back to the first; its saved position now waits behind isPlayable again.
        activity.findViewById(R.id.exo_prev).performClick();
        IjkTestSupport.idle();
        assertNull(IjkTestSupport.playingSource(video));
        // Ends the screen's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }

    /** Episode 3011 as the series screens start it (PlayerUtils.startSeriesPlayer; the native player by default). */
    private ActivityController<MyMoviePlayerActivity> openEpisode() {
        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3011);
        episode.setTitle("Arrival");
        episode.setContainerExtension("mp4");
        // A bare Activity is the caller, so the intent sent by startSeriesPlayer can be picked up
        // with nextStarted.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerUtils.startSeriesPlayer(list, episode, null, null);
        ActivityController<MyMoviePlayerActivity> screen =
            Robolectric.buildActivity(MyMoviePlayerActivity.class, IjkTestSupport.nextStarted(list)).setup();
        // Idles the looper so the screen's start-up work, including any resume offer, has run
        // before the controller is returned.
        IjkTestSupport.idle();
        return screen;
    }

    @Test
    public void anEpisodeLeftPartWayOffersResumeWhichSeeksToWhereItStopped() throws Exception {
        // the settings screen's Resume option
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(ViewIds.guideOptionFCheckBox).performClick();
        ActivityController<MyMoviePlayerActivity> first = openEpisode();
        ((IJKPlayerVOD) first.get().findViewById(R.id.video_view)).seekTo(65_000);
        IjkTestSupport.idle();
        first.pause().stop().destroy();

        IJKPlayerVOD video = openEpisode().get().findViewById(R.id.video_view);
        // A null source shows the reopened episode is waiting for the user's choice before playing
        // anything.
        assertNull(IjkTestSupport.playingSource(video));
        Dialog offer = ShadowDialog.getLatestDialog();
        IjkTestSupport.idle();
        // wide enough to show both choices
        assertTrue(offer.findViewById(R.id.btn_positive).getWidth() > 0);
        assertEquals("Arrival", ((TextView) offer.findViewById(R.id.tv_video_name)).getText().toString());
        // In this dialog Resume is the negative button and Start over is the positive one.
        TextView resume = offer.findViewById(R.id.btn_negative);
        assertEquals(app.getString(R.string.resume), resume.getText().toString());
        resume.performClick();
        IjkTestSupport.idle();
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + server.port() + "/series/demo/demo123/3011.mp4"),
            IjkTestSupport.playingSource(video));
        assertTrue(video.isPlaying());
        // The position must lie in the range [65,000, 66,000) ms: where the first screen stopped,
        // plus less than a second of play.
        assertTrue(video.getCurrentPosition() >= 65_000 && video.getCurrentPosition() < 66_000);

        // Start over, the other choice, plays it from the beginning.
        video = openEpisode().get().findViewById(R.id.video_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        IjkTestSupport.idle();
        assertTrue(video.isPlaying());
        // A position under 1000 ms shows the saved 65 s position was not used.
        assertTrue(video.getCurrentPosition() < 1_000);
    }
}
