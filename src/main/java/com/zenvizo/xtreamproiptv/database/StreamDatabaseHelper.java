/*
 * Keeps the app's local SQLite store of categories, content streams, favourites, backdrops and
 * user playlists, and answers the screens' reads and writes against it. Each public method gets a
 * connection from the helper, stores it in the shared database field, runs its statements (many
 * reads inside a transaction), and closes that connection when it finishes, so the next call
 * reopens it. Most query text and table names come from SqlQueryBuilder, and each stream row
 * becomes a StreamDataModel through readStreamModel. The ready flag, set again by every onCreate
 * run, gates inserts and empties read results when false. Callers reach one shared instance
 * through Companion.getInstance().
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.MediaSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses SQLiteOpenHelper, which opens the database file lazily on the first get...Database
 * call and runs onCreate or onUpgrade at that point.
 */
public final class StreamDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version given to the helper; a device holding version 1 reaches onUpgrade, which
     * drops and rebuilds every table.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Shared helper, filled lazily by Companion.getInstance() and replaceable or clearable through
     * setCurrentInstance.
     */
    @Nullable
    private static StreamDatabaseHelper instance;
    /**
     * Static holder in the shape of a Kotlin companion object; Java callers use
     * Companion.getInstance() or the static getInstance() below.
     */
    @NotNull
    public static final Companion Companion = new Companion();

    /**
     * Last connection fetched by any method, shared rather than local: each method overwrites it
     * before use and closes it when done, onCreate stores the connection it is handed, and close()
     * closes whatever is left here.
     */
    @Nullable
    private SQLiteDatabase database;
    /**
     * Context handed to AppUtils.excludeHiddenStreams; when it is null the hidden-stream filter is
     * skipped and lists come back as read.
     */
    @Nullable
    private Context context;
    /**
     * Gate read by insertStreams before each insert and by the stream readers after each query:
     * false skips every insert and clears every read list. It starts true and onCreate overwrites
     * it with MediaSettings.getDataBase().
     */
    private boolean ready;

    /**
     * Only records the file name and version; no connection is opened here, so building the helper
     * does not touch the disk.
     */
    public StreamDatabaseHelper(@Nullable Context context) {
        super(context, "stream_databases.db", null, DATABASE_VERSION);
        this.context = context;
        ready = true;
    }

    // ----- Core queries using SqlQueryBuilder -----

    @Nullable
    public final synchronized ArrayList<CategoryModel> queryCategories(@NotNull String type, @Nullable String from, boolean hidden) {
        // Builds the category list for one kind: playlist kinds read table_playlist_categories,
        // archive kinds read the live rows of table_categories, and any other type string is
        // matched directly as category_type. Example: type "movie" binds "movie" to the
        // category_type placeholder, and with hidden true the rows then pass through
        // excludeHiddenCategories. Errors are printed and whatever was collected is returned,
        // never null.
        ArrayList<CategoryModel> categories = new ArrayList<>();
        // The connection is opened before the try, so a failure to open reaches the caller instead
        // of the catch below.
        database = getReadableDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                database.beginTransaction();
            }
            String query;
            String[] args = null;
            switch (type) {
                case "playlist":
                case "playlist_category":
                    // from picks the playlist filter: "live", "movie" or "series" adds a
                    // category_type condition for the current user, "all" drops every filter
                    // including the user, and anything else, null included, keeps only the current
                    // user's rows.
                    if ("live".equals(from) || "movie".equals(from) || "series".equals(from)) {
                        query = "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()), from };
                    } else if ("all".equals(from)) {
                        query = "SELECT * FROM table_playlist_categories";
                    } else {
                        query = "SELECT * FROM table_playlist_categories WHERE userid=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()) };
                    }
                    break;
                case "tv_archive":
                case "tv_archive_category":
                    // Archive categories are the live categories; no argument is bound, so args
                    // stays null.
                    query = "SELECT * FROM table_categories WHERE category_type ='live'";
                    break;
                default:
                    // The type string itself is bound as category_type, so it must equal a value
                    // stored by insertCategories for any row to come back.
                    query = "SELECT * FROM table_categories WHERE category_type =?";
                    args = new String[] { type };
                    break;
            }
            Log.i("query", type + " " + query);
            if (database != null) {
                cursor = database.rawQuery(query, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryModel cat = new CategoryModel();
                    // userid is copied only for playlist kinds; models of other kinds leave it
                    // unset.
                    if (type.equals("playlist") || type.equals("playlist_category")) {
                        cat.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    }
                    cat.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                    cat.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                    cat.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                    categories.add(cat);
                } while (cursor.moveToNext());
            }
            // Hidden filtering applies only to the three plain kinds and their _category forms;
            // playlist and archive lists come back unfiltered, and an empty list skips the filter
            // call.
            if (hidden) {
                switch (type) {
                    case "live":
                    case "movie":
                    case "series":
                    case "live_category":
                    case "movie_category":
                    case "series_category":
                        if (!categories.isEmpty()) {
                            categories = AppUtils.excludeHiddenCategories(categories, type, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return categories;
    }

    @Nullable
    public final StreamDataModel getStreamByChannelNumber(@NotNull String channelNumber) {
        // Looks up the live stream whose num equals channelNumber; LIMIT 1 means the loop body
        // runs at most once, so the result is that one row or null when no channel has that
        // number. Any error also yields null.
        StreamDataModel model = null;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM table_live_stream WHERE num=? AND stream_type='live' LIMIT 1";
            database = getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }
            if (database != null) {
                cursor = database.rawQuery(query, new String[] { channelNumber });
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    model = readStreamModel(cursor, "live");
                } while (cursor.moveToNext());
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return model;
    }

    @NotNull
    public final synchronized ArrayList<StreamDataModel> getStreamsByType(@NotNull String type) {
        // Reads every row of the query buildLatestQuery makes for type, with no transaction and no
        // bound arguments. Each row is mapped by readStreamModel with type as the kind, so
        // favourite and playlist kinds also get their user columns. Errors end the read early and
        // the rows gathered so far are returned.
        ArrayList<StreamDataModel> list = new ArrayList<>();
        Cursor c = null;
        try {
            database = getReadableDatabase();
            String q = SqlQueryBuilder.INSTANCE.buildLatestQuery(type);
            if (database != null) {
                c = database.rawQuery(q, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(readStreamModel(c, type));
                } while (c.moveToNext());
            }
            // ready is checked after the read, so a false flag still runs the query but always
            // yields an empty list. For "movie" a non-empty list is filtered for hidden streams
            // when a context exists, and a null filter result keeps the unfiltered list.
            if (!ready) {
                list.clear();
            } else if (!list.isEmpty() && type.equals("movie")) {
                Context ctx = context;
                if (ctx != null) {
                    ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list, type);
                    if (filtered != null) {
                        list = filtered;
                    }
                }
            }
        } catch (Exception e) {
            // errors are ignored; whatever was read so far is returned
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    @Nullable
    public final synchronized ArrayList<StreamDataModel> getStreamsByTypeAsync(@NotNull String type) {
        // Same steps and result as getStreamsByType, including the ready gate and the hidden-movie
        // filter; it is a plain synchronized method, so it blocks the calling thread until the
        // query finishes.
        ArrayList<StreamDataModel> list = new ArrayList<>();
        Cursor c = null;
        try {
            database = getReadableDatabase();
            String q = SqlQueryBuilder.INSTANCE.buildLatestQuery(type);
            if (database != null) {
                c = database.rawQuery(q, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(readStreamModel(c, type));
                } while (c.moveToNext());
            }
            if (!ready) {
                list.clear();
            } else if (!list.isEmpty() && type.equals("movie")) {
                Context ctx = context;
                if (ctx != null) {
                    ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list, type);
                    if (filtered != null) {
                        list = filtered;
                    }
                }
            }
        } catch (Exception e) {
            // errors are ignored; whatever was read so far is returned
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    @NotNull
    public final ArrayList<StreamDataModel> getStreamsByCategory(@Nullable String from, @NotNull String type,
            int limit, @NotNull String streamType) {
        // Runs the query buildPagedQuery makes from the category id, kind, limit and stream type
        // inside a read transaction, mapping each row with readStreamModel. Errors are printed and
        // the rows gathered so far are returned.
        ArrayList<StreamDataModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }
            String query = SqlQueryBuilder.INSTANCE.buildPagedQuery(from, type, limit, streamType);
            if (database != null) {
                cursor = database.rawQuery(query, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readStreamModel(cursor, type));
                } while (cursor.moveToNext());
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
            // Only the special ids -1 to -4 get the hidden-stream filter for streamType; any other
            // category id, or null, keeps the list as read. Example: from "-2" with three rows,
            // one of them hidden, returns two, while a normal id such as "17" returns all three.
            if (!ready) {
                list.clear();
            } else if (!list.isEmpty() && from != null) {
                switch (from) {
                    case "-4":
                    case "-1":
                    case "-2":
                    case "-3":
                        Context ctx = context;
                        if (ctx != null) {
                            ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list, streamType);
                            if (filtered != null) {
                                list = filtered;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    /**
     * Returns the single number from buildCountQuery, narrowed to int by the cast; any error in
     * the query gives 0. The connection is opened before the try, so an open failure reaches the
     * caller.
     */
    public final synchronized int countStreams(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        database = getReadableDatabase();
        int count;
        try {
            String query = SqlQueryBuilder.INSTANCE.buildCountQuery(categoryId, type, streamType);
            // longForQuery reads the first column of the first row; a query that returns no rows
            // throws, which the catch turns into 0.
            count = (int) DatabaseUtils.longForQuery(database, query, null);
        } catch (Exception e) {
            e.printStackTrace();
            count = 0; // fallback value in case of error
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    public final boolean hasStreams(@Nullable String from, @NotNull String type, @NotNull String streamType) {
        // True when buildPreviewQuery returns at least one row for the category, kind and stream
        // type; only the cursor's count is used, and a null cursor or any error gives false.
        boolean hasStreams = false;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            String query = SqlQueryBuilder.INSTANCE.buildPreviewQuery(from, type, streamType);
            if (database != null) {
                cursor = database.rawQuery(query, null);
            }
            if ((cursor != null ? cursor.getCount() : 0) > 0) {
                hasStreams = true;
            }
        } catch (Exception e) {
            // errors are treated as "no streams"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return hasStreams;
    }

    public final synchronized boolean hasStreamsAsync(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        // Synchronized twin of hasStreams that still runs on the calling thread; the first
        // argument fills the same slot of the preview query.
        boolean hasStreams = false;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            String query = SqlQueryBuilder.INSTANCE.buildPreviewQuery(categoryId, type, streamType);
            if (database != null) {
                cursor = database.rawQuery(query, null);
            }
            // The same check as hasStreams.
            if ((cursor != null ? cursor.getCount() : 0) > 0) {
                hasStreams = true;
            }
        } catch (Exception e) {
            // errors are treated as "no streams"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return hasStreams;
    }

    // ----- CRUD operations -----

    public final int deleteStreams(@Nullable String favId, @Nullable String savedFrom, @NotNull String type) {
        // Deletes the current user's rows from the table for type whose stream_id equals favId, or
        // whose series_id does when savedFrom is "series", and returns how many rows went, 0 on
        // error. A null favId is bound as the text "null" by String.valueOf, so it matches no
        // ordinary id.
        int deletedRows = 0;
        try {
            database = getWritableDatabase();
            String tableName = SqlQueryBuilder.INSTANCE.getTableName(type);
            String columnName = "stream_id";
            if ("series".equals(savedFrom))
                columnName = "series_id";
            if (database != null) {
                deletedRows = database.delete(tableName, columnName + "=? AND userid=?",
                        new String[] { String.valueOf(favId), String.valueOf(UserSession.INSTANCE.getUserId()) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return deletedRows;
    }

    public static long insertStreams$default(StreamDatabaseHelper helper, ArrayList<StreamDataModel> list,
            String type, boolean keepOld, int mask, Object marker) {
        // Default-argument bridge for insertStreams: bit 4 of the mask set means keepOld was left
        // out, and it then becomes false.
        return helper.insertStreams(list, type, (mask & 4) != 0 ? false : keepOld);
    }

    public final long insertStreams(@Nullable ArrayList<StreamDataModel> list, @NotNull String type, boolean keepOld) {
        // Inserts every model into the table for type inside one transaction and returns the row
        // id of the last insert. The result stays -1 when the list is null or empty or ready is
        // false, and insert itself gives -1 for a row that fails.
        long insertedRow = -1L;
        try {
            String tableName = SqlQueryBuilder.INSTANCE.getTableName(type);
            database = getWritableDatabase();
            if (database != null) {
                database.beginTransaction();
            }
            // One ContentValues serves every row; each pass overwrites the same keys, and since
            // the table is fixed for the whole call every row sets the same table-specific keys
            // too.
            ContentValues initialValues = new ContentValues();
            if (list != null) {
                for (StreamDataModel model : list) {
                    initialValues.put("num", Integer.valueOf(model.getNum()));
                    initialValues.put("name", model.getName());
                    initialValues.put("stream_id", model.getStreamId());
                    initialValues.put("series_id", model.getSeriesId());
                    initialValues.put("stream_icon", model.getStreamIcon());
                    initialValues.put("added", model.getAdded());
                    initialValues.put("plot", model.getPlot());
                    initialValues.put("casts", model.getCast());
                    initialValues.put("director", model.getDirector());
                    initialValues.put("genre", model.getGenre());
                    initialValues.put("releaseDate", model.getReleaseDate());
                    initialValues.put("rating", model.getRating());
                    initialValues.put("rating_based_star", model.getRating5based());
                    initialValues.put("youtube_trailer", model.getYoutubeTrailer());
                    initialValues.put("actors", model.getActors());
                    initialValues.put("cover", model.getCover());
                    initialValues.put("cover_big", model.getCoverBig());
                    initialValues.put("description", model.getDescription());
                    initialValues.put("duration", model.getDuration());
                    initialValues.put("backdrop_path", model.getBackdropPath());
                    initialValues.put("last_modified", model.getLastModified());
                    initialValues.put("movie_image", model.getMovieImage());
                    // keepOld keeps the userid already in the model; otherwise every row is
                    // stamped with the logged-in user.
                    initialValues.put("userid", keepOld ? model.getUserId() : UserSession.INSTANCE.getUserId());
                    initialValues.put("epg_channel_id", model.getEpgChannelId());
                    initialValues.put("container_extension", model.getContainerExtension());
                    // Rows without a category are stored under "-2", one of the special ids whose
                    // listings pass through the hidden-stream filter.
                    initialValues.put("category_id", model.getCategoryId() != null ? model.getCategoryId() : "-2");
                    switch (tableName) {
                        case "table_live_stream":
                            initialValues.put("tv_archive", model.getTvArchive());
                            break;
                        case "table_playlist_stream":
                            initialValues.put("category_name", model.getCategoryName());
                            initialValues.put("playlist_category_id", model.getPlaylistCategoryId());
                            break;
                        case "table_series_stream":
                            initialValues.put("category_name", model.getCategoryName());
                            // Series rows also store series_id in the stream_id column,
                            // overwriting the stream id put above, so stream_id lookups on the
                            // series table find series ids.
                            initialValues.put("stream_id", model.getSeriesId());
                            break;
                        default:
                            break;
                    }
                    String streamType = model.getStreamType();
                    String storedType;
                    // Radio and created-live streams are stored as live; other rows keep their own
                    // stream_type and fall back to type when it is null. Example: a model with
                    // stream_type "radio" inserted as type "favourite" is stored with stream_type
                    // "live".
                    if ("radio_streams".equals(streamType) || "radio".equals(streamType)
                            || "created_live".equals(streamType)) {
                        storedType = "live";
                    } else {
                        storedType = model.getStreamType();
                        if (storedType == null) {
                            storedType = type;
                        }
                    }
                    initialValues.put("stream_type", storedType);

                    // With ready false nothing is written, yet the loop continues and the empty
                    // transaction is still marked successful.
                    if (ready && database != null) {
                        insertedRow = database.insert(tableName, null, initialValues);
                    }
                }
            }
            // Marking success after the loop commits all rows together; an exception on any row
            // skips this line, so endTransaction rolls back every row of the call.
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return insertedRow;
    }

    public final long insertCategories(@Nullable List<CategoryModel> list, @Nullable String categoryKind,
            boolean keepOld) {
        // Opens the connection and starts the transaction before the try, so an open failure
        // reaches the caller; this method keeps the connection in a local and leaves the shared
        // field untouched.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase != null) {
            writableDatabase.beginTransaction();
        }
        // categoryKind chooses both the target table and which columns each row fills.
        String tableName = SqlQueryBuilder.INSTANCE.getCategoryTableName(categoryKind);
        long insertedRow = -1L;
        try {
            ContentValues initialValues = new ContentValues();
            if (list != null) {
                for (CategoryModel model : list) {
                    initialValues.put("category_id", model.getCategoryId());
                    initialValues.put("category_name", model.getCategoryName());
                    // Playlist kinds store an owner, kept from the model with keepOld and
                    // otherwise the current user, plus the model's own type; "xtream code m3u"
                    // keeps the model's type without an owner; any other kind stores categoryKind
                    // itself as category_type, so a list inserted as "movie" is saved as movie
                    // whatever the models hold.
                    if ("playlist_category".equals(categoryKind)) {
                        initialValues.put("userid", keepOld ? model.getUserId() : UserSession.INSTANCE.getUserId());
                        initialValues.put("category_type", model.getCategoryType());
                    } else if ("xtream code m3u".equals(categoryKind)) {
                        initialValues.put("category_type", model.getCategoryType());
                    } else if ("playlist".equals(categoryKind)) {
                        initialValues.put("userid", keepOld ? model.getUserId() : UserSession.INSTANCE.getUserId());
                        initialValues.put("category_type", model.getCategoryType());
                    } else {
                        initialValues.put("category_type", categoryKind);
                    }
                    if (writableDatabase != null) {
                        insertedRow = writableDatabase.insert(tableName, null, initialValues);
                    }
                }
            }
            if (writableDatabase != null) {
                writableDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
            }
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        return insertedRow;
    }

    @NotNull
    public final ArrayList<StreamDataModel> getStreamsByPlaylist(@Nullable String from, @NotNull String type,
            @Nullable String streamType) {
        // The stream type chooses the sort setting (and the favourites' stream_type) in the query
        // builder.
        ArrayList<StreamDataModel> list = new ArrayList<>();
        // Runs the query buildListQuery makes from from, type and streamType inside a read
        // transaction and maps each row with readStreamModel, so playlist and favourite kinds also
        // fill playlist_category_id and userid. ready empties the result, and errors return the
        // rows read so far.
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }
            String query = SqlQueryBuilder.INSTANCE.buildListQuery(from, type, streamType);
            Log.i("query", type + " " + query);
            if (database != null) {
                cursor = database.rawQuery(query, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readStreamModel(cursor, type));
                } while (cursor.moveToNext());
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
            if (!ready) {
                list.clear();
            } else if (!list.isEmpty() && from != null) {
                // The same special ids as getStreamsByCategory, filtered by streamType (or "" when
                // null).
                switch (from) {
                    case "-4":
                    case "-1":
                    case "-2":
                    case "-3":
                        Context ctx = context;
                        if (ctx != null) {
                            ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list,
                                    streamType == null ? "" : streamType);
                            if (filtered != null) {
                                list = filtered;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    @Nullable
    public final synchronized ArrayList<StreamDataModel> getStreamsByPlaylistAsync(@Nullable String from, @NotNull String type,
            @Nullable String streamType) {
        // Same query, mapping, ready gate and special-id filter as getStreamsByPlaylist, but
        // synchronized on the helper; every path returns a list despite the nullable mark.
        ArrayList<StreamDataModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            if (database != null) {
                database.beginTransaction();
            }
            String query = SqlQueryBuilder.INSTANCE.buildListQuery(from, type, streamType);
            Log.i("query", type + " " + query);
            if (database != null) {
                cursor = database.rawQuery(query, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readStreamModel(cursor, type));
                } while (cursor.moveToNext());
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
            if (!ready) {
                list.clear();
            } else if (!list.isEmpty() && from != null) {
                switch (from) {
                    case "-4":
                    case "-1":
                    case "-2":
                    case "-3":
                        Context ctx = context;
                        if (ctx != null) {
                            ArrayList<StreamDataModel> filtered = AppUtils.excludeHiddenStreams(ctx, list,
                                    streamType == null ? "" : streamType);
                            if (filtered != null) {
                                list = filtered;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    public static ArrayList<CategoryModel> getCategories$default(StreamDatabaseHelper helper, String type,
            String from, boolean hidden, int mask, Object marker) {
        // Default-argument bridge for getCategories: bit 4 of the mask set means hidden was left
        // out and it defaults to true, so callers omitting it get hidden categories removed.
        return helper.getCategories(type, from, (mask & 4) != 0 ? true : hidden);
    }

    @NotNull
    public final ArrayList<CategoryModel> getCategories(@NotNull String type, @Nullable String from, boolean hidden) {
        // Same query choice, row mapping and hidden filter as queryCategories, only unsynchronized
        // and with the branches listed in another order; every kind gives the same rows. The read
        // transaction is begun and ended without being marked successful.
        ArrayList<CategoryModel> list = new ArrayList<>();
        database = getReadableDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                database.beginTransaction();
            }
            String q;
            String[] args = null;
            switch (type) {
                case "tv_archive":
                case "tv_archive_category":
                    q = "SELECT * FROM table_categories WHERE category_type ='live'";
                    break;
                case "playlist":
                case "playlist_category":
                    if ("live".equals(from) || "movie".equals(from) || "series".equals(from)) {
                        q = "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()), from };
                    } else if ("all".equals(from)) {
                        q = "SELECT * FROM table_playlist_categories";
                    } else {
                        q = "SELECT * FROM table_playlist_categories WHERE userid=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()) };
                    }
                    break;
                default:
                    q = "SELECT * FROM table_categories WHERE category_type =?";
                    args = new String[] { type };
                    break;
            }
            Log.i("query", type + " " + q);
            if (database != null) {
                cursor = database.rawQuery(q, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryModel model = new CategoryModel();
                    if (type.equals("playlist") || type.equals("playlist_category")) {
                        model.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    }
                    model.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                    model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                    model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                    list.add(model);
                } while (cursor.moveToNext());
            }
            if (hidden) {
                switch (type) {
                    case "live":
                    case "movie":
                    case "series":
                    case "live_category":
                    case "movie_category":
                    case "series_category":
                        if (!list.isEmpty()) {
                            list = AppUtils.excludeHiddenCategories(list, type, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    public static ArrayList<CategoryModel> getCategoriesAsync$default(StreamDatabaseHelper helper, String type, String from,
            boolean hidden, int mask, Object marker) {
        // Kotlin default-argument bridge for getCategoriesAsync: bit 4 of the mask means hidden
        // was omitted, and it then defaults to true.
        return helper.getCategoriesAsync(type, from, (mask & 4) != 0 ? true : hidden);
    }

    @Nullable
    public final synchronized ArrayList<CategoryModel> getCategoriesAsync(@NotNull String type, @Nullable String from, boolean hidden) {
        // Synchronized form of getCategories; the only extra step is marking the read transaction
        // successful before the hidden filter runs.
        ArrayList<CategoryModel> list = new ArrayList<>();
        database = getReadableDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                database.beginTransaction();
            }
            String q;
            String[] args = null;
            switch (type) {
                case "tv_archive":
                case "tv_archive_category":
                    q = "SELECT * FROM table_categories WHERE category_type ='live'";
                    break;
                case "playlist":
                case "playlist_category":
                    if ("live".equals(from) || "movie".equals(from) || "series".equals(from)) {
                        q = "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()), from };
                    } else if ("all".equals(from)) {
                        q = "SELECT * FROM table_playlist_categories";
                    } else {
                        q = "SELECT * FROM table_playlist_categories WHERE userid=?";
                        args = new String[] { String.valueOf(UserSession.INSTANCE.getUserId()) };
                    }
                    break;
                default:
                    q = "SELECT * FROM table_categories WHERE category_type =?";
                    args = new String[] { type };
                    break;
            }
            Log.i("query", type + " " + q);
            if (database != null) {
                cursor = database.rawQuery(q, args);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CategoryModel model = new CategoryModel();
                    if (type.equals("playlist") || type.equals("playlist_category")) {
                        model.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                    }
                    model.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                    model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                    model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                    list.add(model);
                } while (cursor.moveToNext());
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
            if (hidden) {
                switch (type) {
                    case "live":
                    case "movie":
                    case "series":
                    case "live_category":
                    case "movie_category":
                    case "series_category":
                        if (!list.isEmpty()) {
                            list = AppUtils.excludeHiddenCategories(list, type, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    public final boolean playlistExists(@NotNull String playlistName) {
        // True when the current user already has a playlist category with exactly this name; a
        // null cursor or any error gives false.
        boolean exists = false;
        Cursor cursor = null;
        try {
            String query = "SELECT *FROM table_playlist_categories WHERE userid=? AND category_name=? LIMIT 1";
            database = getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query,
                        new String[] { String.valueOf(UserSession.INSTANCE.getUserId()), playlistName });
            }
            if (cursor != null) {
                // Moving the cursor does not affect the answer; getCount alone decides it.
                cursor.moveToFirst();
            }
            if ((cursor != null ? cursor.getCount() : 0) > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return exists;
    }

    public final boolean updatePlaylistCategory(@NotNull CategoryModel model) {
        // Renames the current user's playlist category whose id matches the model to the model's
        // name, leaving every other column as stored; true only when at least one row changed,
        // false on error.
        boolean updated = false;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("category_name", model.getCategoryName());
            int updatedRows = database != null
                    ? database.update("table_playlist_categories", values,
                            "userid=? AND category_id=?",
                            new String[] { String.valueOf(UserSession.INSTANCE.getUserId()),
                                    String.valueOf(model.getCategoryId()) })
                    : 0;
            if (updatedRows > 0) {
                updated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return updated;
    }

    public final boolean isStreamInPlaylist(@Nullable StreamDataModel model, @NotNull CategoryModel categoryModel) {
        // errors report the stream as present
        boolean found = true;
        Cursor cursor = null;
        try {
            // Series streams are matched by series_id, except under the "xtream code m3u" login,
            // which keeps series under their stream_id; every other type matches stream_id. Each
            // lookup is also limited to the current user and the given playlist category. A null
            // model has a null type, so it takes the first branch and binds "null" as the id.
            String streamType = model != null ? model.getStreamType() : null;
            String query;
            String[] args;
            if (!"series".equals(streamType)) {
                query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=?"
                        + " AND playlist_category_id=? LIMIT 1";
                args = new String[] { String.valueOf(model != null ? model.getStreamId() : null),
                        String.valueOf(UserSession.INSTANCE.getUserId()),
                        String.valueOf(categoryModel.getCategoryId()) };
            } else {
                UserSession preferences = UserSession.INSTANCE;
                if ("xtream code m3u".equals(preferences.getLoginType())) {
                    query = "SELECT * FROM table_playlist_stream WHERE stream_id=? AND userid=?"
                            + " AND playlist_category_id=?  LIMIT 1";
                    args = new String[] { String.valueOf(model.getStreamId()),
                            String.valueOf(preferences.getUserId()),
                            String.valueOf(categoryModel.getCategoryId()) };
                } else {
                    query = "SELECT * FROM table_playlist_stream WHERE series_id=? AND userid=?"
                            + " AND playlist_category_id=? LIMIT 1";
                    args = new String[] { String.valueOf(model.getSeriesId()),
                            String.valueOf(preferences.getUserId()),
                            String.valueOf(categoryModel.getCategoryId()) };
                }
            }
            database = getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query, args);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if ((cursor != null ? cursor.getCount() : 0) <= 0) {
                found = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return found;
    }

    public final boolean isStreamSaved(@Nullable StreamDataModel model, @NotNull String type) {
        // The query is built before the try, choosing the id column by the same series and login
        // rule as isStreamInPlaylist, but against the table for type and without a category
        // condition.
        UserSession preferences = UserSession.INSTANCE;
        String userId = preferences.getUserId();
        String tableName = SqlQueryBuilder.INSTANCE.getTableName(type);
        String streamType = model != null ? model.getStreamType() : null;
        String query;
        Object id;
        if (!"series".equals(streamType)) {
            query = "SELECT * FROM " + tableName + " WHERE stream_id=?";
            id = model != null ? model.getStreamId() : null;
        } else if (!"xtream code m3u".equals(preferences.getLoginType())) {
            query = "SELECT * FROM " + tableName + " WHERE series_id=?";
            id = model.getSeriesId();
        } else {
            query = "SELECT * FROM " + tableName + " WHERE stream_id=?";
            id = model.getStreamId();
        }
        // Example: a series under a login other than "xtream code m3u" gives SELECT * FROM the
        // table WHERE series_id=? AND userid=? LIMIT 1, bound with the series id and the current
        // user.
        query = query + " AND userid=? LIMIT 1";
        String[] args = new String[] { String.valueOf(id), String.valueOf(userId) };
        // errors report the stream as saved
        boolean isSaved = true;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query, args);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // Only a query that completes can turn the default true into false.
            isSaved = (cursor != null ? cursor.getCount() : 0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return isSaved;
    }

    public final boolean isStreamInTableType(@NotNull String type) {
        // Deletes every row of table_categories with this category_type and returns true when at
        // least one row was removed; no matching rows or an error give false.
        boolean isSaved = false;
        try {
            database = getWritableDatabase();
            int updatedRows = database != null
                    ? database.delete("table_categories", "category_type=?", new String[] { type })
                    : 0;
            if (updatedRows > 0) {
                isSaved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return isSaved;
    }

    public final int deletePlaylistCategory(@Nullable String categoryId) {
        // Removes the current user's playlist category and then its streams, returning only the
        // number of stream rows deleted. Each delete commits on its own, so an error in the second
        // leaves the category removed and returns 0.
        int id = 0;
        String userId = UserSession.INSTANCE.getUserId();
        // The connection is opened before the try, so an open failure reaches the caller.
        database = getWritableDatabase();
        try {
            if (database != null) {
                database.delete("table_playlist_categories",
                        "category_id=? AND userid=?",
                        new String[] { String.valueOf(categoryId), String.valueOf(userId) });
            }
            if (database != null) {
                id = database.delete("table_playlist_stream",
                        "playlist_category_id=? AND userid=?",
                        new String[] { String.valueOf(categoryId), String.valueOf(userId) });
            }
        } catch (Exception e) {
            // Returns 0 at once; the finally block still closes the connection before the method
            // exits.
            return 0;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return id;
    }

    public final int clearUserData(@Nullable String userId) {
        // Deletes the given user's favourites, playlist categories and playlist streams in that
        // order. Each assignment replaces result, so the value returned is the count from the last
        // delete that finished, -1 when the first one throws, or 0 with no connection.
        int result = -1;
        try {
            database = getWritableDatabase();
            result = database != null
                    ? database.delete("table_favorite", "userid = ?",
                            new String[] { String.valueOf(userId) })
                    : 0;
            result = database != null
                    ? database.delete("table_playlist_categories", "userid = ?",
                            new String[] { String.valueOf(userId) })
                    : 0;
            result = database != null
                    ? database.delete("table_playlist_stream", "userid = ?",
                            new String[] { String.valueOf(userId) })
                    : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    // ----- Table management -----

    public final void dropStreamTables() {
        // Drops the content, category and backdrop tables, so all their rows are gone, then calls
        // onCreate to build them again; favourites and playlist tables are not dropped here.
        // onCreate also rereads the ready flag.
        try {
            database = getWritableDatabase();
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS table_movies_stream");
                database.execSQL("DROP TABLE IF EXISTS table_series_stream");
                database.execSQL("DROP TABLE IF EXISTS table_live_stream");
                database.execSQL("DROP TABLE IF EXISTS table_categories");
                database.execSQL("DROP TABLE IF EXISTS table_back_drop");
            }
            if (database != null) {
                onCreate(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the last connection stored in the field before the helper's own close runs.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public final void resetBackDropTable() {
        // Empties backdrops by dropping table_back_drop and rebuilding through onCreate, which
        // also rereads ready; errors are printed and the connection is still closed.
        try {
            database = getWritableDatabase();
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS table_back_drop");
                onCreate(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Drops every table of this file on the given connection and creates them again, without
     * closing it, so onUpgrade can use the connection it was handed.
     */
    private void dropAndCreateTables(@NotNull SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS table_movies_stream");
        db.execSQL("DROP TABLE IF EXISTS table_series_stream");
        db.execSQL("DROP TABLE IF EXISTS table_live_stream");
        db.execSQL("DROP TABLE IF EXISTS table_categories");
        db.execSQL("DROP TABLE IF EXISTS table_back_drop");
        // Unlike dropStreamTables this also drops the playlist and favourite tables, erasing saved
        // lists for every user.
        db.execSQL("DROP TABLE IF EXISTS table_playlist_stream");
        db.execSQL("DROP TABLE IF EXISTS table_playlist_categories");
        db.execSQL("DROP TABLE IF EXISTS table_favorite");
        onCreate(db);
    }

    public final void dropAllTables() {
        // Wipes every table on a fresh writable connection, rebuilds them through
        // dropAndCreateTables, and closes the connection afterwards; errors are printed, not
        // thrown.
        try {
            database = getWritableDatabase();
            if (database != null) {
                dropAndCreateTables(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /** Deletes the categories of one plain kind (live, movie, series) before an import re-inserts them. */
    public final void deleteCategories(@NotNull String type) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // type selects the table through getCategoryTableName and is also the category_type
            // matched for deletion; with no try block, an error reaches the caller before close
            // runs.
            db.delete(SqlQueryBuilder.INSTANCE.getCategoryTableName(type), "category_type=?", new String[] { type });
            db.close();
        }
    }

    public final void resetTable(@NotNull String type) {
        try {
            // Drops only the table for type and calls onCreate to rebuild the schema; the table
            // name comes from getTableName and is joined into the statement because a table name
            // cannot be a bound argument.
            this.database = getWritableDatabase();
            String tableName = SqlQueryBuilder.INSTANCE.getTableName(type);
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                onCreate(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        // Called by SQLiteOpenHelper when the file has no schema yet, and by the drop and reset
        // methods; the connection it is handed becomes the shared one.
        database = db;
        SqlQueryBuilder builder = SqlQueryBuilder.INSTANCE;
        // Favourites and backdrops use the same layout as the three content tables, which lets
        // readStreamModel read any of them.
        db.execSQL(builder.createCategoriesTable("table_categories"));
        db.execSQL(builder.createStreamTable("table_movies_stream"));
        db.execSQL(builder.createStreamTable("table_series_stream"));
        db.execSQL(builder.createStreamTable("table_live_stream"));
        db.execSQL(builder.createStreamTable("table_favorite"));
        db.execSQL(builder.createStreamTable("table_back_drop"));
        db.execSQL(builder.createPlaylistCategoriesTable("table_playlist_categories"));
        db.execSQL(builder.createPlaylistStreamTable("table_playlist_stream"));
        Boolean dataBase = MediaSettings.getDataBase();
        // ready follows this setting from every onCreate run onward, including the runs made by
        // the drop and reset methods.
        ready = dataBase;
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades from version 1 are handled: all tables are dropped and recreated on the
        // upgrade connection (which must stay open), and the sync flags are reset so the next
        // import reloads everything.
        if (oldVersion < 2) {
            try {
                dropAndCreateTables(db);
                // User state is reset only after the tables are rebuilt; an exception in either is
                // printed and swallowed, so onUpgrade still returns normally.
                AppUtils.resetUserState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ----- Internal helpers -----

    private StreamDataModel readStreamModel(Cursor cursor, String streamKind) {
        // Maps the current cursor row to a StreamDataModel by column name, the same layout for
        // every stream table. num goes through AppUtils.parseIntSafe, stream_id and series_id
        // become "" when NULL, and other text columns stay null when NULL. Every column read here
        // is expected in each table passed in.
        StreamDataModel model = new StreamDataModel();
        model.setNum(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("num"))));
        model.setName(cursor.getString(cursor.getColumnIndex("name")));
        model.setStreamType(cursor.getString(cursor.getColumnIndex("stream_type")));
        String streamId = cursor.getString(cursor.getColumnIndex("stream_id"));
        model.setStreamId(streamId == null ? "" : streamId);
        String seriesId = cursor.getString(cursor.getColumnIndex("series_id"));
        model.setSeriesId(seriesId == null ? "" : seriesId);
        model.setStreamIcon(cursor.getString(cursor.getColumnIndex("stream_icon")));
        model.setAdded(cursor.getString(cursor.getColumnIndex("added")));
        model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
        model.setContainerExtension(cursor.getString(cursor.getColumnIndex("container_extension")));
        model.setActors(cursor.getString(cursor.getColumnIndex("actors")));
        model.setCast(cursor.getString(cursor.getColumnIndex("casts")));
        model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        model.setDirector(cursor.getString(cursor.getColumnIndex("director")));
        model.setPlot(cursor.getString(cursor.getColumnIndex("plot")));
        AppPrefs prefs = AppPrefs.INSTANCE;
        // packageName is not a column: it joins two AppPrefs values and is the same on every row.
        model.setPackageName(prefs.getEndPartPrefix() + prefs.getEndPart());
        model.setYoutubeTrailer(cursor.getString(cursor.getColumnIndex("youtube_trailer")));
        model.setBackdropPath(cursor.getString(cursor.getColumnIndex("backdrop_path")));
        model.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
        model.setReleaseDate(cursor.getString(cursor.getColumnIndex("releaseDate")));
        model.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        model.setCoverBig(cursor.getString(cursor.getColumnIndex("cover_big")));
        model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        model.setMovieImage(cursor.getString(cursor.getColumnIndex("movie_image")));
        model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        model.setEpgChannelId(cursor.getString(cursor.getColumnIndex("epg_channel_id")));
        model.setTvArchive(cursor.getString(cursor.getColumnIndex("tv_archive")));
        String userId;
        // Only playlist and favourite reads copy userid, with NULL becoming ""; only playlist
        // reads add playlist_category_id; any other kind leaves both unset.
        switch (streamKind) {
            case "playlist":
            case "playlist_category":
                model.setPlaylistCategoryId(cursor.getString(cursor.getColumnIndex("playlist_category_id")));
                userId = cursor.getString(cursor.getColumnIndex("userid"));
                model.setUserId(userId == null ? "" : userId);
                break;
            case "favourite":
                userId = cursor.getString(cursor.getColumnIndex("userid"));
                model.setUserId(userId == null ? "" : userId);
                break;
            default:
                break;
        }
        return model;
    }

    /**
     * The shared helper, as Kotlin callers reach it (Companion.getInstance() from Java).
     */
    @NotNull
    public static StreamDatabaseHelper getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        /**
         * Private, so the single static Companion field is the only holder.
         */
        private Companion() {}

        @NotNull
        public final StreamDatabaseHelper getInstance() {
            // Creates the helper on first use with the context from AppActivity; a helper set
            // through setCurrentInstance is returned as it is.
            if (getCurrentInstance() == null) {
                setCurrentInstance(new StreamDatabaseHelper(AppActivity.companion.getContext()));
            }
            return getCurrentInstance();
        }

        @Nullable
        public final StreamDatabaseHelper getCurrentInstance() {
            return instance;
        }

        /**
         * Replacing or clearing the helper makes the next getInstance return the new one or build
         * a fresh one; the old helper is not closed here.
         */
        public final void setCurrentInstance(@Nullable StreamDatabaseHelper helper) {
            instance = helper;
        }
    }
}
