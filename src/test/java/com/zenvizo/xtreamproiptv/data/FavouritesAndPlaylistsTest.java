/*
 * Writes a favourite movie through CastMenuHelper and a user playlist holding one channel as user
 * u1, and checks both read back. It then switches UserSession to u2 and checks that the same calls
 * come back empty or false. One helper instance is used throughout, so the change in results comes
 * from the session user id alone.
 */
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

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndPlaylistsTest extends DataTestBase {

    /** Favourites and user playlists belong to the profile that made them. */
    @Test
    public void favouritesAndPlaylistsAreKeptPerUser() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        StreamDataModel movie = stream("201", "The Long Chase", "10", "movie");
        // The callback does nothing; the result is checked through the store.
        CastMenuHelper.addToFavourite(app, movie, r -> { });
        CategoryModel playlist = category("p1", "Evening");
        playlist.setCategoryType("live");
        // Playlists are stored as categories in playlist_category. The channel goes into the
        // playlist table, carrying p1 as its playlist category id.
        db.insertCategories(new ArrayList<>(Arrays.asList(playlist)), "playlist_category", false);
        StreamDataModel channel = stream("101", "World News 24", "1", "live");
        channel.setPlaylistCategoryId("p1");
        db.insertStreams(new ArrayList<>(Arrays.asList(channel)), "playlist", false);
        // -3 over the favourite table with type movie lists the movie added through
        // CastMenuHelper.
        assertEquals(1, db.getStreamsByPlaylist("-3", "favourite", "movie").size());
        assertTrue(db.isStreamInPlaylist(channel, playlist));

        // Only the session user changes here; every read below goes through the same db object.
        UserSession.INSTANCE.setUserId("u2");
        assertFalse(db.isStreamSaved(movie, "favourite"));
        assertTrue(db.getStreamsByPlaylist("-3", "favourite", "movie").isEmpty());
        assertTrue(db.getCategories("playlist_category", "live", false).isEmpty());
        assertFalse(db.isStreamInPlaylist(channel, playlist));
    }
}
