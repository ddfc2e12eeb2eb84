/*
 * Exercises RecentWatchDatabase for resume positions, per-type size caps and deletes, all through
 * one instance while UserSession moves between u1 and u2. Reads and writes act for the session's
 * current user, so switching the id is enough to hide one user's rows from the other. clearAll is
 * the exception, as it takes the user id as an argument.
 */
package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecentWatchStoreTest extends DataTestBase {

    /** Resume points (saved by the players) are listed newest first and belong to their user. */
    @Test
    public void resumePositionsAreListedNewestFirstPerUser() {
        RecentWatchDatabase db = new RecentWatchDatabase(app);
        db.insertRecentWatch(stream("201", "The Long Chase", "10", "movie"), "movie");
        db.insertRecentWatch(stream("202", "Laugh Lines", "11", "movie"), "movie");
        // Updating 201's watch time does not move it ahead: 202, inserted later, is still listed
        // first.
        db.updateWatchtimeByStreamId("201", 65000L);
        ArrayList<StreamDataModel> movies = db.loadRecentWatches("movie");
        assertEquals(2, movies.size());
        assertEquals("202", movies.get(0).getStreamId());
        // Episodes are kept by episode id, apart from the movie rows.
        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3011);
        episode.setWatchTime(1200L);
        db.insertSeriesEpisode(episode);
        assertEquals(65000L, db.getWatchtimeByStreamId("201"));
        assertTrue(db.existsSeriesEpisode(3011));

        UserSession.INSTANCE.setUserId("u2");
        assertTrue(db.loadRecentWatches("movie").isEmpty());
        // A stream with no row for the current user reads as watch time 0.
        assertEquals(0L, db.getWatchtimeByStreamId("201"));
        assertFalse(db.existsSeriesEpisode(3011));
    }

    /** Per-type caps: live keeps the 20 newest, movies 50; the oldest goes first. */
    @Test
    public void historyIsCappedPerTypeDroppingTheOldest() {
        RecentWatchDatabase db = new RecentWatchDatabase(app);
        // 21 inserts against a live cap of 20: L1, the oldest, is dropped and L21 is kept.
        for (int i = 1; i <= 21; i++) {
            db.insertRecentWatch(stream("L" + i, "Channel " + i, "1", "live"), "live");
        }
        assertEquals(20, db.countRecentByType("live"));
        assertFalse(db.existsRecentWatch("L1", "live"));
        assertTrue(db.existsRecentWatch("L21", "live"));
        // 51 movies against a cap of 50 drop M1, while the live count stays 20, so each type is
        // capped on its own.
        for (int i = 1; i <= 51; i++) {
            db.insertRecentWatch(stream("M" + i, "Movie " + i, "10", "movie"), "movie");
        }
        assertEquals(50, db.countRecentByType("movie"));
        assertFalse(db.existsRecentWatch("M1", "movie"));
        assertEquals(20, db.countRecentByType("live"));
    }

    /** Deleting one row touches the current user's history, clearing the given user's; the other user's stays. */
    @Test
    public void deleteAndClearTouchOnlyTheirUser() {
        RecentWatchDatabase db = new RecentWatchDatabase(app);
        db.insertRecentWatch(stream("101", "World News 24", "1", "live"), "live");
        db.insertRecentWatch(stream("102", "City News", "1", "live"), "live");
        UserSession.INSTANCE.setUserId("u2");
        db.insertRecentWatch(stream("103", "Sports One", "2", "live"), "live");
        UserSession.INSTANCE.setUserId("u1");

        // The return value is the number of rows removed: 1 for u1's own 101, and 0 for 103, which
        // belongs to u2.
        assertEquals(1, db.deleteRecentWatch("101", "live"));
        assertEquals(0, db.deleteRecentWatch("103", "live"));
        UserSession.INSTANCE.setUserId("u2");
        // clearAll is named for u1 while the session is u2, so u1's remaining row 102 goes and
        // u2's 103 stays.
        db.clearAll("u1");
        assertEquals(1, db.countRecentByType("live"));
        UserSession.INSTANCE.setUserId("u1");
        assertEquals(0, db.countRecentByType("live"));
    }
}
