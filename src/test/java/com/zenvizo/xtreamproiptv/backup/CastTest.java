/*
 * Checks the MediaInfo that CastManager builds for a movie, an episode and a live channel when no
 * Cast device is present. For the movie and the episode, castAfterResolve builds a callback by
 * reflection and hands it to CastManager.resolveUrl. A PostedCast handler catches the Runnable
 * that the callback posts, and the test reads that Runnable's mediaInfo field. For live, castLive
 * loads straight into a ReceiverClient, which keeps the loaded media and the registered callback
 * so the test can fire a status update and see the expanded controls start. A server from
 * StandInAccount runs around each test.
 */
package com.zenvizo.xtreamproiptv.backup;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.zenvizo.xtreamproiptv.callbacks.TextListener;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;
import com.zenvizo.xtreamproiptv.utils.chromecast.CastManager;
import com.zenvizo.xtreamproiptv.utils.chromecast.ExpandedControlsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import stubs.xtream.XtreamServer;

/**
 * Casting with no Cast device: the media info the cast paths build, as handed to the session's
 * media client (live) or posted for the session after the stream URL is resolved (movie, episode).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Started before each test and stopped after it, so no server outlives a test.
     */
    private XtreamServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInAccount.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The receiver side of a session: keeps what is loaded and the status callback. */
    static class ReceiverClient extends RemoteMediaClient {
        /**
         * Set by load and null until a cast path calls it.
         */
        MediaInfo loaded;
        /**
         * The last callback registered; the test calls onStatusUpdated on it to act as the
         * receiver reporting a status change.
         */
        Callback callback;

        ReceiverClient() {
            // Only load and registerCallback are overridden below; every other RemoteMediaClient
            // method keeps the superclass behaviour built on this argument.
            super(new com.google.android.gms.cast.internal.zzah(null));
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
            loaded = request.getMediaInfo();
            // The returned PendingResult is null; the live assertions read only the loaded field.
            return null;
        }

        @Override
        public void registerCallback(Callback callback) {
            this.callback = callback;
        }
    }

    /** The main-thread handler the cast paths post to; keeps the posted cast step. */
    static class PostedCast extends Handler {
        /**
         * volatile because the posting may happen on another thread while waitFor polls this field
         * from the test thread.
         */
        volatile Runnable posted;

        PostedCast() {
            super(Looper.getMainLooper());
        }

        /**
         * Handler.post and sendMessage both end in this method, so overriding it captures the
         * Runnable instead of queuing it. Only the last post is kept, and returning true reports
         * it as accepted.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            posted = msg.getCallback();
            return true;
        }
    }

    /**
     * Looks up the callback by simple name in the utils package and builds it with its first
     * declared constructor, so args must follow that constructor's parameter order. args[2] must
     * be the PostedCast, because the handler is read back from that slot. The movie call, for
     * example, passes the URL, the metadata, the handler, null, the model and the app.
     */
    private static MediaInfo castAfterResolve(String callbackClass, String url, Object... args) throws Exception {
        Class<?> type = Class.forName("com.zenvizo.xtreamproiptv.utils." + callbackClass);
        // Index 0 assumes there is a single constructor, since reflection returns constructors in
        // no particular order.
        Constructor<?> ctor = type.getDeclaredConstructors()[0];
        ctor.setAccessible(true);
        TextListener callback = (TextListener) ctor.newInstance(args);
        CastManager.INSTANCE.resolveUrl(url, callback);
        PostedCast handler = (PostedCast) args[2];
        // The callback may post after resolveUrl returns, so the test polls until the cast step
        // shows up.
        waitFor(() -> handler.posted != null);
        assertNotNull(handler.posted);
        // Reads the private mediaInfo field of the posted Runnable, so that object must declare a
        // field with exactly this name.
        Field field = handler.posted.getClass().getDeclaredField("mediaInfo");
        field.setAccessible(true);
        return (MediaInfo) field.get(handler.posted);
    }

    private static MediaMetadata titled(String title) {
        // The media type is always MOVIE here, even for the episode and live metadata; only the
        // title is asserted.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        return metadata;
    }

    @Test
    public void castsMovieEpisodeAndChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StreamDataModel movie = new StreamDataModel();
        movie.setStreamId("201");
        movie.setStreamType("movie");
        movie.setContainerExtension("mp4");
        // The URL comes from the id, type and container extension set above, and the cast content
        // id must equal it unchanged.
        String movieUrl = PlayerUtils.getStreamUrl(movie);
        // The arguments after the URL go, in order, to the StreamCastCallback constructor.
        MediaInfo movieInfo = castAfterResolve("StreamCastCallback", movieUrl,
                movieUrl, titled("Movie"), new PostedCast(), null, movie, app);
        assertEquals(movieUrl, movieInfo.getContentId());
        // An mp4 container must map to video/mp4 and to a buffered stream rather than a live one.
        assertEquals("video/mp4", movieInfo.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, movieInfo.getStreamType());
        assertEquals("Movie", movieInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));

        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3011);
        episode.setContainerExtension("mp4");
        String episodeUrl = PlayerUtils.seriesStreamUrl(episode);
        // The episode callback takes one more argument, an empty string, before the app; the
        // handler stays at index 2.
        MediaInfo episodeInfo = castAfterResolve("EpisodeCastCallback", episodeUrl,
                episodeUrl, titled("Pilot"), new PostedCast(), null, episode, "", app);
        assertEquals(episodeUrl, episodeInfo.getContentId());
        assertEquals("video/mp4", episodeInfo.getContentType());

        ReceiverClient client = new ReceiverClient();
        String liveUrl = PlayerUtils.liveStreamUrl("101");
        // Live casting loads into the given client directly, with no URL resolution and no handler
        // post.
        CastManager.INSTANCE.castLive(client, liveUrl, titled("News"), app);
        assertEquals(liveUrl, client.loaded.getContentId());
        // A live channel is cast as video/mp2t with the LIVE stream type.
        assertEquals("video/mp2t", client.loaded.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, client.loaded.getStreamType());
        // Firing the registered callback acts as a status update; the cast path answers by
        // starting ExpandedControlsActivity from the app.
        client.callback.onStatusUpdated();
        Intent controls = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
    }
}
