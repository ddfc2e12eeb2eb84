/*
 * Keeps a per-user history of watched streams and series episodes in two SQLite tables,
 * table_recent_watches and table_series_recent_watch, through SQLiteOpenHelper. Most public
 * methods open a handle, store it in the shared database field, run one query or write filtered by
 * UserSession's user id, and close whatever that field holds in a finally block. The single-row
 * inserts first trim the row with the lowest id of the same kind once a count limit is reached.
 * Ids come from nextWatchId, so ordering by id gives watch order. Reads map cursor rows into
 * StreamDataModel or EpisodeSeasonModel, and errors are printed while callers get -1, 0, false,
 * null or the list built so far.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One helper manages both history tables; a shared instance is reached through
 * Companion.getInstance, and the constructor stays public so other instances can also be built.
 */
public final class RecentWatchDatabase extends SQLiteOpenHelper {

    /**
     * Static holder whose methods create, return and replace the shared helper kept in instance.
     */
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Shared helper returned by getInstance; null until the first getInstance call or a
     * setInstance call.
     */
    @Nullable
    private static RecentWatchDatabase instance;
    /**
     * Used only to filter stream lists through AppUtils.excludeHiddenStreams; when it is null the
     * lists come back unfiltered.
     */
    @Nullable
    private Context context;
    /**
     * Handle most methods store after opening; their finally blocks close the handle held here at
     * that moment, so all methods of this instance share this one field rather than a local copy.
     */
    @Nullable
    private SQLiteDatabase database;

    public RecentWatchDatabase(@Nullable Context context) {
        // File name and schema version 2; a database created at version 1 goes through onUpgrade,
        // which drops and recreates the tables.
        super(context, "recent_watch_database.db", null, 2);
        this.context = context;
    }

    /**
     * Last id handed out, in epoch milliseconds or above; static, so every instance shares one
     * sequence, and it is only changed inside the synchronized nextWatchId.
     */
    private static long lastWatchId;

    /**
     * The id of a new row: the time of the watch, or one more than the last id when the clock has
     * not moved on. The queries order the recent items by id and trim the lowest.
     */
    private static synchronized long nextWatchId() {
        // Example: two watches in the same millisecond 1000 get 1000 and then max(1000, 1001) =
        // 1001; if the clock then reads 900, the next id is 1002, so ids keep rising within the
        // process.
        lastWatchId = Math.max(System.currentTimeMillis(), lastWatchId + 1);
        return lastWatchId;
    }

    /**
     * Maps a StreamDataModel into a table_recent_watches row with a new id. userId is a parameter
     * so insertRecentWatch can pass the session user while insertRecentWatches keeps each model's
     * own user.
     */
    private final ContentValues buildValues(StreamDataModel model, String userId) {
        ContentValues values = new ContentValues();
        // The id is the sort key: the trim queries pick the lowest id as the oldest row, and the
        // list queries order by id descending for newest first.
        values.put("id", nextWatchId());
        values.put("num", model.getNum());
        values.put("name", model.getName());
        values.put("stream_id", model.getStreamId());
        values.put("series_id", model.getSeriesId());
        values.put("stream_icon", model.getStreamIcon());
        values.put("added", model.getAdded());
        values.put("plot", model.getPlot());
        values.put("casts", model.getCast());
        values.put("director", model.getDirector());
        values.put("genre", model.getGenre());
        values.put("releaseDate", model.getReleaseDate());
        values.put("rating", model.getRating());
        values.put("rating_based_star", model.getRating5based());
        values.put("youtube_trailer", model.getYoutubeTrailer());
        values.put("actors", model.getActors());
        values.put("cover", model.getCover());
        values.put("cover_big", model.getCoverBig());
        values.put("description", model.getDescription());
        values.put("duration", model.getDuration());
        values.put("backdrop_path", model.getBackdropPath());
        values.put("last_modified", model.getLastModified());
        values.put("movie_image", model.getMovieImage());
        values.put("userid", userId);
        values.put("epg_channel_id", model.getEpgChannelId());
        values.put("episode_id", model.getEpisodeId());
        values.put("season", model.getSeasonNumber());
        values.put("container_extension", model.getContainerExtension());
        String categoryId = model.getCategoryId();
        // A null category is stored as "-2" and a null stream type as "movie", so every row
        // written here has a stream_type that the per-type count, trim and list queries can match.
        values.put("category_id", categoryId != null ? categoryId : "-2");
        String streamType = model.getStreamType();
        values.put("stream_type", streamType != null ? streamType : "movie");
        values.put("watchtime", model.getWatchtime());
        return values;
    }

    // Removes the oldest series entry once the history holds 50 or more rows.
    private final void trimSeriesHistory() {
        // Only one row is deleted per call, so a table already well above 50 rows shrinks by just
        // one row per insert.
        if (this.countSeriesRecent() >= 50) {
            this.deleteOldestSeries();
        }
    }

    /**
     * Example: with 20 live rows for the session user, the count 20 reaches the limit and the row
     * with the lowest id is deleted, leaving 19 before the caller's insert brings it back to 20;
     * with 19 rows nothing is deleted.
     */
    private final void trimRecentByType(String type) {
        // live entries are limited to 20, every other type to 50
        int limit = "live".equals(type) ? 20 : 50;

        // countRecentByType opens and closes its own handle before deleteOldestByType opens
        // another, so the count and the delete run on separate handles.
        if (countRecentByType(type) >= limit) {
            deleteOldestByType(type);
        }
    }

    /**
     * Counts the session user's series-history rows by fetching every matching row and reading the
     * cursor's row count; any exception leaves the count at 0, which never triggers a trim.
     */
    private final int countSeriesRecent() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query = "SELECT *FROM table_series_recent_watch WHERE userid=?";
        // String.valueOf turns the id into the bound text; a null id would be bound as the text
        // "null".
        String[] args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        Log.i("query", " " + query);
        try {
            db = this.getReadableDatabase();
            this.database = db;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the handle held in the field, which is the one opened above unless another
            // method replaced it in between.
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * Finds the session user's series row with the lowest id and deletes it by that id and user;
     * with no rows the cursor is empty and nothing is deleted.
     */
    private final void deleteOldestSeries() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            this.database = db;
            if (db != null) {
                cursor = db.rawQuery("SELECT *FROM table_series_recent_watch WHERE userid=? ORDER BY id ASC LIMIT 1",
                        new String[]{String.valueOf(UserSession.INSTANCE.getUserId())});
            }
            if (cursor != null && cursor.moveToFirst()) {
                // The id is read back as text and bound unchanged into the delete, so the delete
                // targets exactly the row the query returned.
                String idToDelete = cursor.getString(cursor.getColumnIndex("id"));
                SQLiteDatabase current = this.database;
                if (current != null) {
                    current.delete("table_series_recent_watch", "id=? AND userid=?",
                            new String[]{idToDelete, String.valueOf(UserSession.INSTANCE.getUserId())});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Finds the session user's row of the given stream type with the lowest id, then deletes by id
     * and user only; the type is not part of the delete's condition.
     */
    private final void deleteOldestByType(String type) {
        // The handle is opened outside the try, so an exception while opening it reaches the
        // caller of insertRecentWatch instead of being printed here.
        SQLiteDatabase db = this.getReadableDatabase();
        this.database = db;
        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery("SELECT *FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id ASC LIMIT 1",
                        new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), String.valueOf(type)});
            }
            if (cursor != null && cursor.moveToFirst()) {
                String idToDelete = cursor.getString(cursor.getColumnIndex("id"));
                SQLiteDatabase current = this.database;
                if (current != null) {
                    current.delete("table_recent_watches", "id=? AND userid=?",
                            new String[]{idToDelete, String.valueOf(UserSession.INSTANCE.getUserId())});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Builds a StreamDataModel from the row the cursor is on, so the caller must have moved the
     * cursor to a row first. num, episode_id and season are parsed through AppUtils.parseIntSafe,
     * and null stream_id, series_id and userid become empty strings.
     */
    private final StreamDataModel cursorToStreamModel(Cursor cursor) {
        StreamDataModel streamDataModel = new StreamDataModel();
        String value = cursor.getString(cursor.getColumnIndex("num"));
        streamDataModel.setNum(AppUtils.parseIntSafe(value));
        streamDataModel.setName(cursor.getString(cursor.getColumnIndex("name")));
        streamDataModel.setStreamType(cursor.getString(cursor.getColumnIndex("stream_type")));
        value = cursor.getString(cursor.getColumnIndex("stream_id"));
        streamDataModel.setStreamId(value != null ? value : "");
        value = cursor.getString(cursor.getColumnIndex("series_id"));
        streamDataModel.setSeriesId(value != null ? value : "");
        streamDataModel.setStreamIcon(cursor.getString(cursor.getColumnIndex("stream_icon")));
        streamDataModel.setAdded(cursor.getString(cursor.getColumnIndex("added")));
        streamDataModel.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
        streamDataModel.setContainerExtension(cursor.getString(cursor.getColumnIndex("container_extension")));
        streamDataModel.setActors(cursor.getString(cursor.getColumnIndex("actors")));
        streamDataModel.setCast(cursor.getString(cursor.getColumnIndex("casts")));
        streamDataModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        streamDataModel.setDirector(cursor.getString(cursor.getColumnIndex("director")));
        streamDataModel.setPlot(cursor.getString(cursor.getColumnIndex("plot")));
        streamDataModel.setYoutubeTrailer(cursor.getString(cursor.getColumnIndex("youtube_trailer")));
        streamDataModel.setBackdropPath(cursor.getString(cursor.getColumnIndex("backdrop_path")));
        streamDataModel.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
        streamDataModel.setReleaseDate(cursor.getString(cursor.getColumnIndex("releaseDate")));
        streamDataModel.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        streamDataModel.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        streamDataModel.setCoverBig(cursor.getString(cursor.getColumnIndex("cover_big")));
        streamDataModel.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        streamDataModel.setMovieImage(cursor.getString(cursor.getColumnIndex("movie_image")));
        streamDataModel.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        streamDataModel.setEpgChannelId(cursor.getString(cursor.getColumnIndex("epg_channel_id")));
        streamDataModel.setTvArchive(cursor.getString(cursor.getColumnIndex("tv_archive")));
        streamDataModel.setWatchtime(cursor.getString(cursor.getColumnIndex("watchtime")));
        // The userid column is copied into the model, which insertRecentWatches later passes back
        // to buildValues as that row's owner.
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        streamDataModel.setUserId(userId != null ? userId : "");
        value = cursor.getString(cursor.getColumnIndex("episode_id"));
        streamDataModel.setEpisodeId(AppUtils.parseIntSafe(value));
        value = cursor.getString(cursor.getColumnIndex("season"));
        streamDataModel.setSeasonNumber(AppUtils.parseIntSafe(value));
        return streamDataModel;
    }

    /**
     * Builds an EpisodeSeasonModel from the current row of the series table; season and episode_id
     * go through AppUtils.parseIntSafe and watchtime through AppUtils.parseLongSafe.
     */
    private final EpisodeSeasonModel cursorToEpisodeModel(Cursor cursor) {
        EpisodeSeasonModel episodeSeasonModel = new EpisodeSeasonModel();
        episodeSeasonModel.setName(cursor.getString(cursor.getColumnIndex("name")));
        episodeSeasonModel.setAdded(cursor.getString(cursor.getColumnIndex("added")));
        episodeSeasonModel.setContainerExtension(cursor.getString(cursor.getColumnIndex("container_extension")));
        episodeSeasonModel.setCast(cursor.getString(cursor.getColumnIndex("casts")));
        episodeSeasonModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        episodeSeasonModel.setPlot(cursor.getString(cursor.getColumnIndex("plot")));
        episodeSeasonModel.setBackdropPath(cursor.getString(cursor.getColumnIndex("backdrop_path")));
        episodeSeasonModel.setReleaseDate(cursor.getString(cursor.getColumnIndex("releaseDate")));
        episodeSeasonModel.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        episodeSeasonModel.setMovieImage(cursor.getString(cursor.getColumnIndex("movie_image")));
        episodeSeasonModel.setStreamIcon(cursor.getString(cursor.getColumnIndex("stream_icon")));
        episodeSeasonModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        String value = cursor.getString(cursor.getColumnIndex("season"));
        episodeSeasonModel.setSeason(AppUtils.parseIntSafe(value));
        value = cursor.getString(cursor.getColumnIndex("episode_id"));
        episodeSeasonModel.setEpisodeId(AppUtils.parseIntSafe(value));
        episodeSeasonModel.setWatchTime(AppUtils.parseLongSafe(cursor.getString(cursor.getColumnIndex("watchtime"))));
        // Unlike cursorToStreamModel, the user id is stored as read, so a null column stays null
        // here.
        value = cursor.getString(cursor.getColumnIndex("userid"));
        episodeSeasonModel.setUserId(value);
        return episodeSeasonModel;
    }

    /**
     * Returns the saved watchtime for a stream of the session user, or 0 when no row matches or
     * the query fails.
     */
    public final long getWatchtimeByStreamId(@Nullable String streamId) {
        long watchtime = 0L;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        this.database = this.getReadableDatabase();
        // LIMIT 1 means the loop below runs at most once; with several matching rows there is no
        // ORDER BY, so the value comes from whichever row SQLite returns first.
        String query = "SELECT *FROM table_recent_watches WHERE stream_id=? AND userid=? LIMIT 1";
        String[] args = new String[]{String.valueOf(streamId), String.valueOf(UserSession.INSTANCE.getUserId())};
        try {
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String watchtimeStr = cursor.getString(cursor.getColumnIndex("watchtime"));
                    watchtime = AppUtils.parseLongSafe(watchtimeStr);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return watchtime;
    }

    /**
     * "all" returns every user's episode history; any other value returns only the session user's
     * rows. Both are ordered newest first by id, and the value is not otherwise used as a filter.
     */
    @NotNull
    public final ArrayList<EpisodeSeasonModel> getSeriesHistory(@NotNull String type) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<EpisodeSeasonModel> list = new ArrayList<>();
        String query;
        String[] args;
        if ("all".equals(type)) {
            query = "SELECT * FROM table_series_recent_watch ORDER BY id DESC";
            args = null;
        } else {
            query = "SELECT * FROM table_series_recent_watch WHERE userid=? ORDER BY id DESC";
            args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        }
        Log.i("query", "Recent Watch " + query);

        try {
            db = this.getReadableDatabase();
            this.database = db;
            if (db != null) {
                // The read runs inside a transaction that is marked successful only if the loop
                // finishes; the finally block ends it before closing the handle.
                db.beginTransaction();
            }
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Rows are added one at a time, so an exception partway through returns the
                    // rows already read.
                    list.add(cursorToEpisodeModel(cursor));
                } while (cursor.moveToNext());
            }
            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * "all" returns every row of every user and type, newest first; any other value returns the
     * session user's rows whose stream_type equals that value. The result is then passed through
     * AppUtils.excludeHiddenStreams when a context is set.
     */
    @NotNull
    public final ArrayList<StreamDataModel> getRecentWatches(@NotNull String type) {
        Cursor cursor = null;
        ArrayList<StreamDataModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }

        String query;
        String[] args;
        if ("all".equals(type)) {
            query = "SELECT * FROM table_recent_watches ORDER BY id DESC";
            args = null;
        } else {
            query = "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC";
            args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), type};
        }

        try {
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToStreamModel(cursor));
                } while (cursor.moveToNext());
            }
            // Closed here so the cursor is released before filtering; the finally block closes it
            // again if an earlier step threw.
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
            // Filtering comes after setTransactionSuccessful, so the read's transaction is marked
            // successful even if the filter throws; in that case the unfiltered list is returned.
            Context ctx = this.context;
            if (ctx != null) {
                ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list, type);
                // A null result from the filter keeps the unfiltered list rather than returning
                // null.
                if (filtered != null) {
                    list = filtered;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Same query and filtering as getRecentWatches; it returns the list directly.
     */
    @Nullable
    public final synchronized ArrayList<StreamDataModel> loadRecentWatches(@NotNull String type) {
        // Synchronized on this instance, like countRecentByType, so these two calls do not overlap
        // on the same helper; the other methods are not synchronized.
        Cursor cursor = null;
        ArrayList<StreamDataModel> recentWatches = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }

        String query;
        String[] args;
        if ("all".equals(type)) {
            query = "SELECT * FROM table_recent_watches ORDER BY id DESC";
            args = null;
        } else {
            query = "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC";
            args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), type};
        }

        try {
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recentWatches.add(cursorToStreamModel(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
            Context ctx = this.context;
            if (ctx != null) {
                // Only a non-null filter result replaces the list; if the filter throws, the
                // unfiltered rows read so far are returned.
                ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, recentWatches, type);
                if (filtered != null) {
                    recentWatches = filtered;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return recentWatches;
    }

    /**
     * Returns the session user's newest row of the given type, or null when none exists or the
     * query fails. There is no "all" branch and no hidden-stream filter here.
     */
    @Nullable
    public final StreamDataModel getLatestRecentWatch(@NotNull String type) {
        // The handle is kept in a local variable and not in the database field, so the close in
        // finally always closes the handle opened here.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.beginTransaction();
        }
        // With ORDER BY id DESC and LIMIT 1, the loop runs at most once and yields the row with
        // the highest id.
        String query = "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC LIMIT 1";
        String[] args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), type};
        StreamDataModel model = null;
        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    model = cursorToStreamModel(cursor);
                } while (cursor.moveToNext());
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }
        return model;
    }

    /**
     * Returns one of the session user's rows for the given series, or null. Each matching row
     * overwrites found, so the last row the cursor returns wins, and without ORDER BY that order
     * is SQLite's.
     */
    @Nullable
    public final StreamDataModel getRecentWatchBySeries(@Nullable String seriesId) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }

        String query = "SELECT * FROM table_recent_watches WHERE userid=? AND series_id=?";
        String[] args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), String.valueOf(seriesId)};
        StreamDataModel model = null;

        try {
            StreamDataModel found = null;
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    found = this.cursorToStreamModel(cursor);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
            // model is set only after the transaction is marked successful, so an exception
            // anywhere above leaves the result null even if a row was read.
            model = found;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db = this.database;
            if (db != null) {
                db.endTransaction();
            }

            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return model;
    }

    /**
     * Maps an EpisodeSeasonModel into a table_series_recent_watch row with a new id from
     * nextWatchId; a null stream icon is stored as an empty string.
     */
    @NotNull
    public final ContentValues buildEpisodeValues(@NotNull EpisodeSeasonModel model, @NotNull String userId) {
        ContentValues values = new ContentValues();
        values.put("id", nextWatchId());
        values.put("name", model.getName());
        values.put("episode_id", model.getEpisodeId());
        String streamIcon = model.getStreamIcon();
        values.put("stream_icon", streamIcon != null ? streamIcon : "");
        values.put("added", model.getAdded());
        values.put("plot", model.getPlot());
        values.put("casts", model.getCast());
        values.put("releaseDate", model.getReleaseDate());
        values.put("rating", model.getRating());
        values.put("duration", model.getDuration());
        values.put("backdrop_path", model.getBackdropPath());
        values.put("movie_image", model.getMovieImage());
        // The owner comes from the parameter: insertSeriesEpisode passes the session user,
        // insertSeriesRecent each model's own user id.
        values.put("userid", userId);
        values.put("season", model.getSeason());
        values.put("title", model.getTitle());
        values.put("watchtime", model.getWatchTime());
        values.put("container_extension", model.getContainerExtension());
        return values;
    }

    /**
     * Writes the episode and season onto every table_recent_watches row of the session user for
     * that series and returns how many rows changed, or -1 on an exception.
     */
    public final int updateEpisodeSeason(@Nullable Integer episodeId, int seasonNumber, @Nullable String seriesId) {
        int rows = -1;
        this.database = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // ContentValues.put with a null Integer stores SQL NULL, so a null episodeId clears
            // the column.
            values.put("episode_id", episodeId);
            values.put("season", seasonNumber);
            SQLiteDatabase db = this.database;
            if (db != null) {
                rows = db.update("table_recent_watches", values, "series_id=? AND userid=?",
                        new String[]{String.valueOf(seriesId), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * Sets the watchtime on every series-history row of the session user with that episode id;
     * returns the number of rows changed, or -1 on an exception.
     */
    public final int updateSeriesWatchtime(@Nullable Integer episodeId, long watchtime) {
        int rows = -1;
        try {
            this.database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("watchtime", watchtime);
            SQLiteDatabase db = this.database;
            if (db != null) {
                rows = db.update("table_series_recent_watch", values, "episode_id=? AND userid=?",
                        new String[]{String.valueOf(episodeId), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * Inserts every episode in one transaction and returns the row id of the last insert. The
     * result is -1 for an empty list, and SQLiteDatabase.insert also returns -1 when that last
     * insert fails.
     */
    public final long insertSeriesRecent(@NotNull ArrayList<EpisodeSeasonModel> list) {
        // The trim runs once, before the batch and on its own handle, so it deletes at most one
        // row however many episodes follow.
        this.trimSeriesHistory();
        long result = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }
        try {
            if (!list.isEmpty()) {
                Iterator<EpisodeSeasonModel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    EpisodeSeasonModel model = iterator.next();
                    // Each row keeps the user id carried by its model rather than the session
                    // user.
                    ContentValues values = this.buildEpisodeValues(model, model.getUserId());
                    db = this.database;
                    if (db != null) {
                        result = db.insert("table_series_recent_watch", null, values);
                    } else {
                        result = -1L;
                    }
                }
            }

            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Updates the watchtime on every table_recent_watches row of the session user with that stream
     * id, whatever its stream type; returns the number of rows changed, or -1 on an exception.
     */
    public final int updateWatchtimeByStreamId(@Nullable String streamId, long watchtime) {
        int rows = -1;
        this.database = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("watchtime", watchtime);
            SQLiteDatabase db = this.database;
            if (db != null) {
                rows = db.update("table_recent_watches", values, "stream_id=? AND userid=?",
                        new String[]{String.valueOf(streamId), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * "series" matches the id against series_id and any other value, including null, against
     * stream_id; the type is not used as a filter, so a match under any stream type counts.
     */
    public final boolean existsRecentWatch(@Nullable String streamId, @Nullable String type) {
        boolean exists = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            int count;
            try {
                db = this.getReadableDatabase();
                this.database = db;
                String query;
                if ("series".equals(type)) {
                    query = "SELECT *FROM table_recent_watches WHERE series_id=? AND userid=?";
                } else {
                    query = "SELECT *FROM table_recent_watches WHERE stream_id=? AND userid=?";
                }
                db = this.database;
                if (db != null) {
                    cursor = db.rawQuery(query,
                            new String[]{String.valueOf(streamId), String.valueOf(UserSession.INSTANCE.getUserId())});
                }
                // Existence is decided from the cursor's row count: 1 or more gives true, 0 or a
                // null cursor gives false.
                count = cursor != null ? cursor.getCount() : 0;
            } catch (Exception e) {
                e.printStackTrace();
                // Returning from the inner catch still runs the outer finally, so the cursor and
                // the handle are closed on this path too.
                return false;
            }
            if (count > 0) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return exists;
    }

    /**
     * Reports whether the session user's series history has any row with that episode id;
     * exceptions give false.
     */
    public final boolean existsSeriesEpisode(@Nullable Integer episodeId) {
        boolean exists = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            int count;
            try {
                db = this.getReadableDatabase();
                this.database = db;
                String query = "SELECT *FROM table_series_recent_watch WHERE episode_id=? AND userid=?";
                Log.i("query", " " + query);

                db = this.database;
                if (db != null) {
                    cursor = db.rawQuery(query,
                            new String[]{String.valueOf(episodeId), String.valueOf(UserSession.INSTANCE.getUserId())});
                }
                count = cursor != null ? cursor.getCount() : 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (count > 0) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return exists;
    }

    /**
     * Counts the session user's rows of one stream type by fetching them all and reading the
     * cursor's row count; the count is 0 on an exception.
     */
    public final synchronized int countRecentByType(@NotNull String type) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        this.database = this.getReadableDatabase();
        String query = "SELECT *FROM table_recent_watches WHERE userid=? AND stream_type=?";
        String[] args = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), type};
        try {
            db = this.database;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * Deletes every series-history row of the session user for that episode and returns the number
     * deleted, or -1 on an exception.
     */
    public final int deleteSeriesEpisode(@Nullable Integer episodeId) {
        int rows = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            this.database = db;
            if (db != null) {
                rows = db.delete("table_series_recent_watch", "episode_id=? AND userid=?",
                        new String[]{String.valueOf(episodeId), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            rows = -1;
        } finally {
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * "series" and "recent_watch_series" delete by series_id; any other type, including null,
     * deletes by stream_id. Only those two fixed column names are put into the clause, and the id
     * is bound as an argument.
     */
    public final int deleteRecentWatch(@Nullable String id, @Nullable String type) {
        SQLiteDatabase db = null;
        this.database = this.getWritableDatabase();
        String column;
        if ("series".equals(type) || "recent_watch_series".equals(type)) {
            column = "series_id";
        } else {
            column = "stream_id";
        }

        int rows = -1;
        try {
            db = this.database;
            if (db != null) {
                // Every matching row of the session user is removed, so all entries for that id go
                // at once.
                rows = db.delete("table_recent_watches", column + "=? AND userid=?",
                        new String[]{String.valueOf(id), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rows;
    }

    /**
     * Trims by the type argument and then inserts under the session user. The stored stream_type
     * comes from the model, or "movie" when that is null, so the trim and the new row concern the
     * same rows only when the two values match.
     */
    public final long insertRecentWatch(@NotNull StreamDataModel model, @NotNull String type) {
        // Example: with 50 movie rows, the trim deletes the lowest id and the insert below brings
        // the count back to 50.
        trimRecentByType(type);

        // The handle stays in a local variable here, so the finally block closes exactly this
        // handle.
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
        }

        long rowId = -1L;
        try {
            ContentValues values = buildValues(model, UserSession.INSTANCE.getUserId());
            if (db != null) {
                rowId = db.insert("table_recent_watches", null, values);
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }
        return rowId;
    }

    /**
     * Bulk insert with no trimming, in one transaction; returns the row id of the last insert, or
     * -1 for an empty list or a failed last insert.
     */
    public final long insertRecentWatches(@NotNull ArrayList<StreamDataModel> list) {
        long result = -1L;
        SQLiteDatabase db = this.getWritableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }
        try {
            if (!list.isEmpty()) {
                Iterator<StreamDataModel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    StreamDataModel model = iterator.next();
                    // Each row keeps the user id carried by its model rather than the session
                    // user.
                    ContentValues values = this.buildValues(model, model.getUserId());
                    db = this.database;
                    if (db != null) {
                        result = db.insert("table_recent_watches", null, values);
                    } else {
                        result = -1L;
                    }
                }
            }

            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Creates both tables from statements built by SqlQueryBuilder; SQLiteOpenHelper calls this
     * when the file is first created, and dropAndCreate calls it after dropping.
     */
    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        db.execSQL(SqlQueryBuilder.INSTANCE.createRecentWatchesTableQuery());
        db.execSQL(SqlQueryBuilder.INSTANCE.createSeriesRecentWatchTableQuery());
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases below version 2 are rebuilt, and rebuilding deletes all stored history.
        if (oldVersion < 2) {
            try {
                // The upgrade's own handle is used, and left open, instead of opening another one
                // during the upgrade.
                this.dropAndCreate(db);
            } catch (Exception e) {
                // A failure is only printed, so the open goes on with whatever tables remain.
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the given user's rows from both tables. Returns the series-table count. If that
     * delete fails, it returns the recent-watch count instead.
     */
    public final int clearAll(@Nullable String userId) {
        // Rows are deleted from table_recent_watches first, then from table_series_recent_watch.
        // Example: with 3 recent rows and 5 series rows the result is 5; if the first delete
        // throws, the result is -1.
        SQLiteDatabase db = this.getWritableDatabase();
        this.database = db;
        int totalDeleted = -1;
        int recentDeleted = -1;
        try {
            if (db != null) {
                recentDeleted = db.delete("table_recent_watches", "userid = ?",
                        new String[]{String.valueOf(userId)});
            }
            db = this.database;
            if (db != null) {
                totalDeleted = db.delete("table_series_recent_watch", "userid = ?",
                        new String[]{String.valueOf(userId)});
            }
        } catch (Exception e) {
            // Set only when the series delete throws after the first delete succeeded; then the
            // first delete's count is returned.
            totalDeleted = recentDeleted;
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return totalDeleted;
    }

    /**
     * Trims the series history and then inserts one episode under the session user in its own
     * transaction; returns the new row id, or -1 when no row is inserted.
     */
    public final long insertSeriesEpisode(@NotNull EpisodeSeasonModel model) {
        // Example: with 50 rows the trim deletes the lowest id and the insert below brings the
        // count back to 50.
        trimSeriesHistory();
        long rowId = -1L;

        SQLiteDatabase db = this.getWritableDatabase();
        this.database = db;
        if (db != null) {
            db.beginTransaction();
        }
        try {
            ContentValues values = buildEpisodeValues(model, UserSession.INSTANCE.getUserId());
            db = this.database;
            if (db != null) {
                rowId = db.insert("table_series_recent_watch", null, values);
            }
            db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.endTransaction();
            }
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
        return rowId;
    }

    /**
     * Drops three tables, then recreates only the two built by onCreate; it uses the handle it is
     * given and leaves closing it to the caller.
     */
    private void dropAndCreate(@NotNull SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS table_recent_watches");
        db.execSQL("DROP TABLE IF EXISTS table_series_recent_watch");
        db.execSQL("DROP TABLE IF EXISTS table_series_recent_watch_without_episode");
        this.onCreate(db);
    }

    /**
     * Wipes all history for every user and recreates empty tables; errors are only printed.
     */
    public final void dropAndRecreateTables() {
        // A fresh handle each time: the field may hold one an earlier method has closed.
        this.database = this.getWritableDatabase();

        SQLiteDatabase db = null;
        try {
            db = this.database;
            if (db != null) {
                dropAndCreate(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the saved watchtime for an episode of the session user, or 0 when no row matches or
     * the query fails.
     */
    public final long getSeriesWatchtime(@Nullable Integer episodeId) {
        long watchtime = 0L;
        SQLiteDatabase db = null;

        this.database = this.getReadableDatabase();
        String query = "SELECT *FROM table_series_recent_watch WHERE episode_id=? AND userid=? LIMIT 1";
        String[] args = new String[]{String.valueOf(episodeId), String.valueOf(UserSession.INSTANCE.getUserId())};
        Log.i("query", " " + query);
        try {
            db = this.database;
            Cursor cursor = null;
            if (db != null) {
                cursor = db.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    watchtime = AppUtils.parseLongSafe(cursor.getString(cursor.getColumnIndex("watchtime")));
                } while (cursor.moveToNext());
            }
            // The cursor is closed only inside the try; the finally block closes just the handle.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db = this.database;
            if (db != null) {
                db.close();
            }
        }

        return watchtime;
    }

    /**
     * The shared helper, as Kotlin callers reach it (Companion.getInstance() from Java).
     */
    @NotNull
    public static RecentWatchDatabase getInstance() {
        // Same shared helper as Companion.getInstance(), as a static method on the class.
        return Companion.getInstance();
    }

    // holds the shared instance; creates it on first use
    public static final class Companion {

        /**
         * Private, so the only Companion object is the static Companion field.
         */
        private Companion() {
        }

        /**
         * Creates the helper on the first call, using the context from
         * AppActivity.companion.getContext(), and returns the same object afterwards until
         * setInstance replaces it.
         */
        @NotNull
        public final RecentWatchDatabase getInstance() {
            if (peekInstance() == null) {
                setInstance(new RecentWatchDatabase(AppActivity.companion.getContext()));
            }

            RecentWatchDatabase current = peekInstance();
            // Throws NullPointerException if the field is null at this point instead of returning
            // null.
            Objects.requireNonNull(current);
            return current;
        }

        @Nullable
        public final RecentWatchDatabase peekInstance() {
            return instance;
        }

        /**
         * Replaces or clears the shared helper; after setInstance(null) the next getInstance
         * builds a new one.
         */
        public final void setInstance(@Nullable RecentWatchDatabase database) {
            instance = database;
        }
    }
}
