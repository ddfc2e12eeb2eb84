package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.CastMenuHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndPlaylistsTest extends DataTestBase {

    /** The favourite menu actions: add, is-saved, listed under "-3" for its own user only, remove. */
    @Test
    public void favouriteIsAddedListedPerUserAndRemoved() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        StreamDataModel movie = stream("201", "The Long Chase", "10", "movie");
        AtomicReference<Boolean> result = new AtomicReference<>();

        CastMenuHelper.addToFavourite(app, movie, result::set);
        assertEquals(Boolean.TRUE, result.get());
        assertTrue(db.isStreamSaved(movie, "favourite"));
        assertEquals(1, db.getStreamsByPlaylist("-3", "favourite", "movie").size());
        assertEquals(1, db.countStreams("-3", "favourite", "movie"));
        assertEquals(0, db.countStreams("-3", "favourite", "live"));

        UserSession.INSTANCE.setUserId("u2");
        assertFalse(db.isStreamSaved(movie, "favourite"));
        assertTrue(db.getStreamsByPlaylist("-3", "favourite", "movie").isEmpty());
        UserSession.INSTANCE.setUserId("u1");

        CastMenuHelper.removeFromList(app, movie, "favourite", result::set);
        assertEquals(Boolean.FALSE, result.get());   // false = removed
        assertFalse(db.isStreamSaved(movie, "favourite"));
        CastMenuHelper.removeFromList(app, movie, "favourite", result::set);
        assertEquals(Boolean.TRUE, result.get());    // nothing left to remove
    }

    /** A series favourite is keyed by its series id. */
    @Test
    public void seriesFavouriteIsKeyedBySeriesId() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        StreamDataModel series = stream("", "River Town", "20", "series");
        series.setSeriesId("301");
        CastMenuHelper.addToFavourite(app, series, r -> { });
        assertTrue(db.isStreamSaved(series, "favourite"));
        assertEquals(1, db.deleteStreams("301", "series", "favourite"));
        assertFalse(db.isStreamSaved(series, "favourite"));
    }

    /** User playlists as the playlist dialogs drive them: create, duplicate name, add stream, rename, remove, delete. */
    @Test
    public void playlistIsCreatedFilledRenamedAndDeleted() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        CategoryModel playlist = category("p1", "Evening");
        playlist.setCategoryType("live");
        assertFalse(db.playlistExists("Evening"));
        assertTrue(db.insertCategories(new ArrayList<>(Arrays.asList(playlist)), "playlist_category", false) > 0L);
        assertTrue(db.playlistExists("Evening"));
        assertEquals(1, db.getCategories("playlist_category", "live", false).size());

        StreamDataModel channel = stream("101", "World News 24", "1", "live");
        channel.setPlaylistCategoryId("p1");
        assertFalse(db.isStreamInPlaylist(channel, playlist));
        assertTrue(StreamDatabaseHelper.insertStreams$default(db, new ArrayList<>(Arrays.asList(channel)), "playlist", false, 4, null) > 0L);
        assertTrue(db.isStreamInPlaylist(channel, playlist));
        assertEquals(1, db.getStreamsByPlaylist("p1", "playlist", "playlist").size());
        assertTrue(db.hasStreamsAsync("p1", "playlist", "playlist"));

        playlist.setCategoryName("Late");
        assertTrue(db.updatePlaylistCategory(playlist));
        assertTrue(db.playlistExists("Late"));

        UserSession.INSTANCE.setUserId("u2");
        assertTrue(db.getCategories("playlist_category", "live", false).isEmpty());
        assertFalse(db.isStreamInPlaylist(channel, playlist));
        UserSession.INSTANCE.setUserId("u1");

        assertEquals(1, db.deleteStreams("101", "live", "playlist"));
        assertFalse(db.isStreamInPlaylist(channel, playlist));
        db.deletePlaylistCategory("p1");
        assertFalse(db.playlistExists("Late"));
    }
}
