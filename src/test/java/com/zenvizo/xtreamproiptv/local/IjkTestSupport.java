/*
 * Helpers shared by the player tests. importStreams fetches one action's stream list from the
 * local test server over loopback, parses it with Gson and writes it to the stream table.
 * tapStored then reads one of those rows back by category and kind, replays a list tap through
 * PlayerUtils and returns the Intent it starts, so importStreams must run first. field, call and
 * playingSource use reflection to reach a screen's private state, and idle drains the main looper
 * so posted work runs.
 */
package com.zenvizo.xtreamproiptv.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.PlayerUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared set-up of the IJK player tests: the stand-in server's streams stored as the import stores them. */
public final class IjkTestSupport {

    private IjkTestSupport() {
    }

    /** Stores the server's streams of one action in the stream table of type, as the import does. */
    static ArrayList<StreamDataModel> importStreams(Context context, int port, String action, String type) throws Exception {
        // Assigned inside try-with-resources, so the connection's stream is closed before the body
        // is parsed.
        String json;
        // Fixed demo credentials and the action go in the query string, and the port is the
        // running server's, so each test can use its own free port.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/player_api.php?username=demo&password=demo123&action="
            + action).openStream()) {
            // Reads the whole body at once and decodes it as UTF-8; the stream lists are small
            // JSON arrays.
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The body must be a top-level JSON array. For an empty body Gson returns null and
        // Arrays.asList then throws, failing the test. The ArrayList copy is mutable and is both
        // stored and returned.
        ArrayList<StreamDataModel> list = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, StreamDataModel[].class)));
        // The rows are written under the given type with the same call the import uses, so later
        // reads by category and kind see them as the app would.
        new StreamDatabaseHelper(context).insertStreams(list, type, false);
        return list;
    }

    /** Every MediaPlayer data source answers as a ten-minute stream that prepares at once. */
    public static void mediaPlayerPlaysAnyStream() {
        // MediaInfo takes a duration in milliseconds and a preparation delay, here zero. The
        // provider ignores the data source, so any URL prepares, and being static it holds for
        // every player made afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** Taps the stored stream as a list of this kind and category does (StreamViewHolder's call) and returns the screen it starts. */
    public static Intent tapStored(Context context, String streamId, String categoryId, String kind, String listType, Class<?> screen) {
        // The loop does not break, so if two rows share an id the last one wins.
        StreamDataModel model = null;
        for (StreamDataModel m : new StreamDatabaseHelper(context).getStreamsByPlaylist(categoryId, kind, listType)) {
            if (streamId.equals(m.getStreamId())) {
                model = m;
            }
        }
        // Fails here rather than inside PlayerUtils when the stream is not listed under this
        // category and kind.
        assertNotNull(model);
        // A plain Activity taken through its lifecycle serves as the launching screen, so the
        // Intent it starts can be read from its shadow.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerUtils.playWithCastCheck(list, null, model, categoryId, kind);
        // getNextStartedActivity removes the oldest started Intent. If nothing was started it is
        // null and the next line throws.
        Intent started = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Runs every task already due on the main looper; tasks posted with a delay wait until the
     * clock is advanced.
     */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts at the runtime class and walks up through superclasses, so private fields declared by
     * a parent are found. It throws NoSuchFieldException only after the whole chain has been
     * searched.
     */
    static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls the screen's own private method, as the screen calls it after its check. */
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // Unlike field, this looks only at the runtime class and does not search superclasses.
        // types must match the declared parameters exactly, and an exception thrown by the target
        // arrives wrapped in InvocationTargetException.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** The data source of the video view's current MediaPlayer, or null when none was opened. */
    static DataSource playingSource(Object videoView) throws Exception {
        // The field is read by reflection, and it stays null until the view opens a player.
        Object player = field(videoView, "mediaPlayer");
        if (player == null) {
            return null;
        }
        // The cast assumes the field holds an android.media.MediaPlayer, whose shadow records the
        // data source it was given.
        return Shadows.shadowOf((android.media.MediaPlayer) player).getDataSource();
    }

    /**
     * Consumes the Intent, so a second call returns the next one or null.
     */
    static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
