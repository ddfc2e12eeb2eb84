/*
 * Turns keys for content type, stream type, category id and row limit into SQLite table
 * definitions and SELECT or COUNT text; nothing here runs them. The two main entry points,
 * buildListQuery and buildPagedQuery, look up a saved sort id through getSelectedId and then hand
 * off by type to private builders for favourites, archived live streams, playlist streams or the
 * stream table chosen by getTableName. Each query reads the current user id and sort settings from
 * UserSession when it is built, so its text depends on that shared state as well as on the
 * arguments. In the builders that check for them, the category ids "-1", "-3" and "all" select
 * every category, the user's favourites, or every user's rows.
 */
package com.zenvizo.xtreamproiptv.database;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds SQL query strings for the SQLite database used by the app.
 * This class contains only pure query-generation logic and has no
 * dependency on the Android SQLiteDatabase API.
 */
public final class SqlQueryBuilder {

    /**
     * The single shared instance; the private constructor below stops any other from being made,
     * and the builders keep no state of their own.
     */
    @NotNull
    public static final SqlQueryBuilder INSTANCE = new SqlQueryBuilder();

    private SqlQueryBuilder() {}

    /** Escapes a value for use inside a single-quoted SQL string literal. */
    private static String escapeLiteral(@Nullable String value) {
        // Doubles each single quote, so "a'b" becomes "a''b" and stays inside a '...' literal. A
        // null input gives null, which the builders later append as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    // -------------------------------------------------------------------------
    // Category table DDL builders
    // -------------------------------------------------------------------------

    /** DDL for a categories table with the given name. */
    @NotNull
    public final String createCategoriesTable(@NotNull String tableName) {
        // The table name is concatenated raw. With IF NOT EXISTS, running this against an existing
        // table does nothing, so adding a column here does not change a table that already exists.
        // There is no key, so duplicate category rows are allowed.
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(category_id TEXT ,category_type TEXT ,category_name TEXT )";
    }

    /** Maps a stream type key to its corresponding categories table name. */
    @NotNull
    public final String getCategoryTableName(@Nullable String streamType) {
        // Guards the switch, because a Java switch on a null String throws NullPointerException; a
        // null type therefore gets the general categories table.
        if (streamType != null) {
            switch (streamType) {
                case "playlist"         :
                case "playlist_category": return "table_playlist_categories";
            }
        }
        // Any stream type other than the two playlist keys, for example "live" or "movie", shares
        // the general categories table.
        return "table_categories";
    }

    // -------------------------------------------------------------------------
    // DDL builders
    // -------------------------------------------------------------------------

    /** DDL for the parental control password table. */
    @NotNull
    public final String createParentalControlsPasswordTable() {
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so an insert that leaves id empty
        // gets the next number automatically.
        return "CREATE TABLE IF NOT EXISTS table_parental_controls_password(id INTEGER PRIMARY KEY,userid TEXT ,password TEXT ,password_hint TEXT ,security_question TEXT ,security_answer TEXT )";
    }

    /** DDL for the parental control content table. */
    @NotNull
    public final String createParentalControlTable() {
        // Same category columns as the categories table plus userid and an auto-assigned rowid id,
        // so the same category can appear once per user or more.
        return "CREATE TABLE IF NOT EXISTS table_parental_control(id INTEGER PRIMARY KEY,userid TEXT ,category_id TEXT ,category_type TEXT ,category_name TEXT )";
    }

    /** DDL for a per-user categories table keyed by category id. */
    @NotNull
    public final String createPlaylistCategoriesTable(@NotNull String tableName) {
        // category_id alone is the primary key, so a second insert with the same id fails unless
        // the insert names a conflict rule, whatever its userid.
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(category_id TEXT PRIMARY KEY,category_name TEXT ,category_type TEXT ,userid TEXT )";
    }

    /** DDL for a stream table with the given name. */
    @NotNull
    public final String createStreamTable(@NotNull String tableName) {
        // Every column except id is TEXT, which is why the numeric sorts in this class wrap num in
        // cast(num as REAL).
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(id INTEGER PRIMARY KEY,num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT,series_id TEXT," +
                "last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,category_name TEXT," +
                "container_extension TEXT,plot TEXT,casts TEXT,director TEXT,genre TEXT,releaseDate TEXT," +
                "rating TEXT,rating_based_star TEXT,youtube_trailer TEXT,actors TEXT,cover TEXT,cover_big TEXT," +
                "movie_image TEXT,backdrop_path TEXT,description TEXT,epg_channel_id TEXT,tv_archive TEXT ,duration TEXT)";
    }

    /** DDL for the playlist stream table. */
    @NotNull
    public final String createPlaylistStreamTable(@NotNull String tableName) {
        // Same layout as createStreamTable, plus playlist_category_id. The playlist builders
        // filter on that column.
        return "CREATE TABLE IF NOT EXISTS " + tableName +
                "(id INTEGER PRIMARY KEY,num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT,series_id TEXT," +
                "last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,playlist_category_id TEXT," +
                "category_name TEXT,container_extension TEXT,plot TEXT,casts TEXT,director TEXT,genre TEXT," +
                "releaseDate TEXT,rating TEXT,rating_based_star TEXT,youtube_trailer TEXT,actors TEXT," +
                "cover TEXT,cover_big TEXT,movie_image TEXT,backdrop_path TEXT,description TEXT," +
                "epg_channel_id TEXT,tv_archive TEXT ,duration TEXT)";
    }

    /** DDL for the movie recently-watched table. */
    @NotNull
    public final String createRecentWatchesTableQuery() {
        // Here stream_id is the key, so each stream has at most one row, and id is a plain
        // INTEGER, not a rowid alias. Its value comes only from the inserting code, and
        // buildListQuery orders recent watches by it descending.
        return "CREATE TABLE IF NOT EXISTS table_recent_watches" +
                "(id INTEGER,num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT PRIMARY KEY,series_id TEXT," +
                "last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,category_name TEXT," +
                "container_extension TEXT,plot TEXT,casts TEXT,director TEXT,genre TEXT,releaseDate TEXT," +
                "rating TEXT,rating_based_star TEXT,youtube_trailer TEXT,actors TEXT,cover TEXT,cover_big TEXT," +
                "movie_image TEXT,backdrop_path TEXT,description TEXT,epg_channel_id TEXT,tv_archive TEXT ," +
                "watchtime TEXT ,episode_id TEXT ,season TEXT ,duration TEXT)";
    }

    /** DDL for the series recently-watched table. */
    @NotNull
    public final String createSeriesRecentWatchTableQuery() {
        // Keyed by episode_id, so each episode has at most one row; this table has no stream_id,
        // num or category columns, unlike the movie one.
        return "CREATE TABLE IF NOT EXISTS table_series_recent_watch" +
                "(id INTEGER ,episode_id TEXT PRIMARY KEY,userid TEXT,name TEXT,title TEXT,stream_icon TEXT," +
                "added TEXT,container_extension TEXT,plot TEXT,casts TEXT,season TEXT,director TEXT,genre TEXT," +
                "releaseDate TEXT,rating TEXT,movie_image TEXT,backdrop_path TEXT,watchtime TEXT,duration TEXT)";
    }

    // -------------------------------------------------------------------------
    // SELECT query builders
    // -------------------------------------------------------------------------

    /**
     * Returns the SELECT query for the given type / category combination.
     * Handles tv_archive, favourite, recent_watch, playlist, backdrop,
     * and the default live / movie / series cases.
     */
    @NotNull
    public final String buildListQuery(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        // The sort id is looked up from streamType, not type; a null streamType becomes "", which
        // getSelectedId maps to "0". For example, type "live" and streamType "live" give the live
        // sort, and with categoryId "-1" and sort "2" the result is SELECT * FROM
        // table_live_stream ORDER BY name ASC.
        String sortOrder = getSelectedId(streamType != null ? streamType : "");

        // Each case returns at once; any type not named here goes to the generic stream builder.
        switch (type) {
            // Favourites use the sort setting of streamType; buildFavoriteQuery also uses
            // streamType to pick the stream_type filter, or no user filter when it is "all".
            case "favourite": return buildFavoriteQuery(sortOrder, streamType);
            // categoryId "all" drops the userid filter and lists every user's recent movies; any
            // other value, null included, limits rows to the current user. Newest first relies on
            // larger id values meaning later entries.
            case "recent_watch_movie": return (categoryId != null && categoryId.equals("all"))
                    ? "SELECT * FROM table_recent_watches ORDER BY id DESC"
                    : "SELECT * FROM table_recent_watches WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC";
            // Archive rows come from the live table, and with streamType "tv_archive" the sort is
            // the live sort, because getSelectedId maps both keys the same way.
            case "tv_archive": return buildLiveStreamQuery(categoryId, sortOrder);
            // Same rule as the movie case: "all" drops the user filter.
            case "recent_watch_series": return (categoryId != null && categoryId.equals("all"))
                    ? "SELECT * FROM table_series_recent_watch ORDER BY id DESC"
                    : "SELECT * FROM table_series_recent_watch WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC";
            // Playlist rows are filtered by playlist_category_id rather than category_id.
            case "playlist": return buildPlaylistStreamQuery(categoryId, sortOrder);
            // The backdrop table ignores category and sort.
            case "backdrop": return "SELECT * FROM table_back_drop";
            // Any other type, such as "live", "series" or "movie", is read from the table
            // getTableName picks; unknown types land on table_movies_stream.
            default: return buildStreamQuery(categoryId, sortOrder, type, getTableName(type));
        }
    }

    /**
     * Returns the SELECT query with a row-count limit.
     */
    @NotNull
    public final String buildPagedQuery(@Nullable String categoryId, @NotNull String type, int limit, @NotNull String streamType) {
        // Unlike buildListQuery, the sort id here is looked up from type. For "playlist" that is
        // the playlist sub-category sort, and for "favourite" it is the favourite sort.
        String sortOrder = getSelectedId(type);

        // Types not listed here, "tv_archive" among them, use the generic limited builder with the
        // table that getTableName maps them to.
        switch (type) {
            // The limit is appended as the last clause, so a limit of 20 gives ... LIMIT 20.
            case "favourite" : return buildFavoriteLimitQuery(sortOrder, limit, streamType);
            case "playlist"  : return buildPlaylistStreamLimitQuery(categoryId, sortOrder, limit);
            // No LIMIT is added for backdrops, so limit has no effect here.
            case "backdrop": return "SELECT * FROM table_back_drop";
            // For example categoryId "5", type "series", limit 40 and series sort "1" gives SELECT
            // * FROM table_series_stream WHERE category_id='5' ORDER BY  last_modified DESC LIMIT
            // 40.
            default: return buildStreamLimitQuery(categoryId, sortOrder, getTableName(type), limit, type);
        }
    }

    /**
     * Returns a COUNT(*) query for the given type / category.
     */
    @NotNull
    public final String buildCountQuery(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        // Quotes are doubled before the comparisons below; the sentinel "-1" has no quote, so the
        // checks are unaffected.
        categoryId = escapeLiteral(categoryId);
        // Favourite counts ignore categoryId entirely.
        if (type.equals("favourite")) {
            // Only these three stream types add a stream_type filter; any other value counts all
            // of the user's favourites.
            if (streamType.equals("series") || streamType.equals("live") || streamType.equals("movie")) {
                return "SELECT COUNT(*) FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "'";
            }
            return "SELECT COUNT(*) FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "'";
        }
        // Archive counts need tv_archive set to '1' and a non-null epg_channel_id; "-1" counts
        // across all categories.
        if (type.equals("tv_archive")) {
            return (categoryId != null && categoryId.equals("-1"))
                    ? "SELECT COUNT(*) FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL"
                    : "SELECT COUNT(*) FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL";
        }
        // Playlist counts are always limited to the current user; "-1" drops the
        // playlist_category_id filter.
        if (type.equals("playlist")) {
            return (categoryId != null && categoryId.equals("-1"))
                    ? "SELECT COUNT(*) FROM table_playlist_stream WHERE userid='" + UserSession.INSTANCE.getUserId() + "'"
                    : "SELECT COUNT(*) FROM table_playlist_stream WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "'";
        }
        // For example type "live" and categoryId "12" gives SELECT COUNT(*) FROM table_live_stream
        // WHERE category_id='12'. A null categoryId is written as category_id='null'.
        return (categoryId != null && categoryId.equals("-1"))
                ? "SELECT COUNT(*) FROM " + getTableName(type)
                : "SELECT COUNT(*) FROM " + getTableName(type) + " WHERE category_id='" + categoryId + "'";
    }

    /**
     * Returns a SELECT query limited to 5 rows.
     */
    @NotNull
    public final String buildPreviewQuery(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        // None of the preview queries has an ORDER BY, so which five rows come back is left to
        // SQLite.
        categoryId = escapeLiteral(categoryId);
        StringBuilder builder;
        // Favourite previews ignore categoryId and filter by stream type only for series, live or
        // movie, as in buildCountQuery.
        if (type.equals("favourite")) {
            if (streamType.equals("series") || streamType.equals("live") || streamType.equals("movie")) {
                builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "'");
            } else {
                builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "'");
            }
            // The fixed preview size of five is appended here and in every other branch.
            return builder.append(" LIMIT 5").toString();
        } else {
            // Same archive filter as the count query, with "-1" meaning all categories.
            if (type.equals("tv_archive")) {
                return (categoryId != null && categoryId.equals("-1"))
                        ? "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 5"
                        : "SELECT * FROM table_live_stream WHERE category_id='" + categoryId + "' AND tv_archive='1' AND epg_channel_id IS NOT NULL LIMIT 5";
            }
            // Playlist previews have no "-1" case, so the category id always goes into the
            // playlist_category_id filter.
            if (type.equals("playlist")) {
                return "SELECT * FROM table_playlist_stream WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' LIMIT 5";
            }
            // Only "-1" drops the category filter; every other id, null included, reaches the
            // final return.
            if (categoryId != null && categoryId.equals("-1")) {
                return "SELECT * FROM " + getTableName(type) + " LIMIT 5";
            }
        }
        // A null categoryId is concatenated as the text null, giving category_id='null'.
        return "SELECT * FROM " + getTableName(type) + " WHERE category_id='" + categoryId + "' LIMIT 5";
    }

    /**
     * Maps a type key to its stream table name; unknown keys map to the movies table.
     */
    @NotNull
    public final String getTableName(@NotNull String type) {
        // Both "movie" and any unknown key reach the default movies table, and so does
        // "tv_archive", which the callers that use archive rows treat before reaching this
        // mapping.
        switch (type) {
            case "favourite"         : return "table_favorite";
            case "series"            : return "table_series_stream";
            case "live"              : return "table_live_stream";
            case "recent_added_movie": return "table_recent_watches";
            case "playlist"          : return "table_playlist_stream";
            case "backdrop"          : return "table_back_drop";
            default                  : return "table_movies_stream";
        }
    }

    /**
     * Returns the ten most recently added series, or movies for any other type.
     */
    @NotNull
    public final String buildLatestQuery(@NotNull String type) {
        // Series are ranked by last_modified and everything else by added, the same split that
        // buildStreamQuery uses for sort "1". Both columns are TEXT, so the order is textual.
        return type.equals("series")
                ? "SELECT * FROM table_series_stream ORDER BY last_modified DESC LIMIT 10"
                : "SELECT * FROM table_movies_stream ORDER BY added DESC LIMIT 10";
    }

    /**
     * Returns the saved sort setting id for the given type.
     * Returns "0" for types without a sort setting.
     */
    @NotNull
    public final String getSelectedId(@NotNull String type) {
        // The builders read the result as "1" newest first, "2" name A to Z, "3" name Z to A, "4"
        // num ascending and "5" num descending; any other value takes each builder's default
        // branch.
        String string;

        // Keys here are the type or streamType strings the callers pass, so a key missing from
        // this list silently falls back to "0".
        switch (type) {
            case "live"             :
            // Live channels and archive listings share one saved sort.
            case "tv_archive"       : string = UserSession.INSTANCE.getLiveSort(); break;
            case "movie"            : string = UserSession.INSTANCE.getVodSort(); break;
            case "series"           : string = UserSession.INSTANCE.getSeriesSort(); break;
            case "live_category"    : string = UserSession.INSTANCE.getLiveCatSort(); break;
            case "movie_category"   : string = UserSession.INSTANCE.getMovieCatSort(); break;
            case "series_category"  : string = UserSession.INSTANCE.getSeriesCatSort(); break;
            case "favourite"        : string = UserSession.INSTANCE.getFavoriteSort(); break;
            case "playlist_category": string = UserSession.INSTANCE.getPlayListCatSort(); break;
            case "playlist"         : string = UserSession.INSTANCE.getPlayListSubCatSort(); break;
            // "0" matches no numbered case, so builders apply their default ordering, which for
            // several means no ORDER BY at all.
            default:                  string = "0"; break;
        }
        // The value comes straight from UserSession and is not checked against the numbered cases.
        return string;
    }

    /**
     * Builds the unlimited favourites query for buildListQuery. Sort "1" and unknown sort ids both
     * order by id DESC.
     */
    @NotNull
    private final String buildFavoriteQuery(String sortOrder, String streamType) {
        // Intrinsics.areEqual is the Kotlin runtime's null-safe equality, so a null streamType
        // does not throw here. "all" returns every user's favourites with no userid filter.
        if (Intrinsics.areEqual(streamType, "all")) {
            return "SELECT * FROM table_favorite ORDER BY id  DESC";
        }
        // A null or unrecognised streamType takes the else branch and lists all of the current
        // user's favourites.
        if (streamType != null && (streamType.equals("series") || streamType.equals("live") || streamType.equals("movie"))) {
            switch (sortOrder) {
                case "2":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY name ASC";
                case "3":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY name DESC";
                case "4":
                    // Casting num to REAL sorts numerically: as text "10" comes before "9", but as
                    // numbers 9 comes before 10.
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) ASC";
                case "5":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) DESC";
                // Sort "1", "0" and any unknown id all order newest first by id.
                case "1":
                default:
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY id DESC";
            }
        } else {
            // Same sort table as above without the stream_type filter.
            switch (sortOrder) {
                case "2":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name ASC";
                case "3":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name DESC";
                case "4":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY cast(num as REAL) ASC";
                case "5":
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY cast(num as REAL) DESC";
                case "1":
                default:
                    return "SELECT * FROM table_favorite WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC";
            }
        }
    }

    /**
     * Limited version of buildFavoriteQuery for buildPagedQuery. It has no "all" case, so "all"
     * falls into the branch that filters by the current user. streamType must not be null, because
     * equals is called on it directly.
     */
    @NotNull
    private final String buildFavoriteLimitQuery(String sortOrder, int limit, String streamType) {
        StringBuilder builder;
        String orderClause;
        // Only series, live and movie add a stream_type filter; anything else lists all of the
        // user's favourites.
        if (streamType.equals("series") || streamType.equals("live") || streamType.equals("movie")) {
            switch (sortOrder) {
                case "2":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY name ASC LIMIT ");
                    break;
                case "3":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY name DESC LIMIT ");
                    break;
                case "4":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) ASC LIMIT ");
                    break;
                case "5":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY cast(num as REAL) DESC LIMIT ");
                    break;
                case "1":
                default:
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + streamType + "' ORDER BY id DESC LIMIT ");
                    break;
            }
            // Every case ends with LIMIT and a trailing space, so appending the number completes
            // the clause.
            return builder.append(limit).toString();
        } else {
            // Sort "1" returns at once, while the other cases break and share the append below;
            // either way the result ends in LIMIT followed by the number.
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id  DESC LIMIT ");
                    return builder.append(limit).toString();
                case "2":
                    // orderClause starts with the closing quote of the userid literal, so it must
                    // follow the user id directly.
                    orderClause = "' ORDER BY name  ASC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + orderClause);
                    break;
                case "3":
                    orderClause = "' ORDER BY name  DESC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + orderClause);
                    break;
                case "4":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY cast(num as REAL) ASC LIMIT ");
                    break;
                case "5":
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY cast(num as REAL) DESC LIMIT ");
                    break;
                default:
                    builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id  DESC LIMIT ");
                    break;
            }
            return builder.append(limit).toString();
        }
    }

    /**
     * categoryId selects the scope: "-1" is the whole table, "-3" is the current user's favourites
     * of stream_type equal to type, and any other value, null included, is one category. type also
     * chooses the column used for sort "1".
     */
    @NotNull
    private final String buildStreamQuery(String categoryId, String sortOrder, String type, String tableName) {
        // Escaping comes before the sentinel checks; "-1" and "-3" contain no quotes, so they
        // still match.
        categoryId = escapeLiteral(categoryId);
        StringBuilder builder;
        // Series are ordered by modification time, everything else by the added time
        String orderColumn;
        if (type.equals("series")) {
            orderColumn = "last_modified";
        } else {
            orderColumn = "added";
        }
        // A null categoryId skips both sentinel checks and reaches the category filter below as
        // category_id='null'.
        if (categoryId != null) {
            // Whole-table listing; this is the only branch of this method with no WHERE clause.
            if (categoryId.equals("-1")) {
                switch (sortOrder) {
                    case "1":
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY ").append(orderColumn).append(" DESC");
                        return builder.toString();
                    case "2":
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY name ASC");
                        return builder.toString();
                    case "3":
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY name DESC");
                        return builder.toString();
                    case "4":
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY cast(num as REAL) ASC ");
                        return builder.toString();
                    case "5":
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY cast(num as REAL) DESC ");
                        return builder.toString();
                    default:
                        // With an unknown sort id the query is just the table name plus a space,
                        // with no ordering.
                        builder = new StringBuilder("SELECT * FROM ").append(tableName).append(' ');
                        return builder.toString();
                }
            } else if (categoryId.equals("-3")) {
                // This branch ignores tableName and reads table_favorite, using type as the
                // stream_type, so type "live" lists the user's live favourites.
                switch (sortOrder) {
                    case "2":
                        builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + type + "' ORDER BY name  ASC");
                        return builder.toString();
                    case "3":
                        builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + type + "' ORDER BY name  DESC");
                        return builder.toString();
                    case "4":
                        builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + type + "' ORDER BY  cast(num as REAL) ASC ");
                        return builder.toString();
                    case "5":
                        builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + type + "' ORDER BY  cast(num as REAL) DESC ");
                        return builder.toString();
                    // Here sort "1" orders by the favourite row id, not by the added or
                    // last_modified column used for the stream tables.
                    case "1":
                    default:
                        builder = new StringBuilder("SELECT * FROM table_favorite").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND stream_type='" + type + "' ORDER BY id  DESC");
                        return builder.toString();
                }
            }
        }
        // For example type "series", categoryId "7" and sort "1" gives SELECT * FROM
        // table_series_stream WHERE category_id='7' ORDER BY last_modified DESC with a trailing
        // space.
        switch (sortOrder) {
            case "1":
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY ").append(orderColumn).append(" DESC ");
                break;
            case "2":
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY name ASC ");
                break;
            case "3":
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY name DESC ");
                break;
            case "4":
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY cast(num as REAL) ASC ");
                break;
            case "5":
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY cast(num as REAL) DESC ");
                break;
            default:
                // The closing quote is appended as a char, leaving the filter with no ORDER BY.
                builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append('\'');
                break;
        }
        return builder.toString();
    }

    /**
     * Limited counterpart of buildStreamQuery with the arguments in a different order: tableName
     * comes before limit and type last. Only "-1" is treated as a sentinel here, so "-3" is used
     * as a plain category id.
     */
    @NotNull
    private final String buildStreamLimitQuery(String categoryId, String sortOrder, String tableName, int limit, String type) {
        categoryId = escapeLiteral(categoryId);
        StringBuilder builder;
        // Series are ordered by modification time, everything else by the added time
        String orderColumn;
        if (type.equals("series")) {
            orderColumn = "last_modified";
        } else {
            orderColumn = "added";
        }
        // A null categoryId takes the filtered branch and is written as category_id='null'.
        if (categoryId == null || !categoryId.equals("-1")) {
            String string;
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append("' ORDER BY  ").append(orderColumn).append(" DESC LIMIT ");
                    break;
                case "2":
                    string = "' ORDER BY  name ASC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append(string);
                    break;
                case "3":
                    string = "' ORDER BY  name DESC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append(string);
                    break;
                case "4":
                    string = "' ORDER BY  cast(num as REAL) ASC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append(string);
                    break;
                case "5":
                    string = "' ORDER BY  cast(num as REAL) DESC LIMIT ";
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append(string);
                    break;
                default:
                    // Even with an unknown sort the filtered query keeps its LIMIT, only the ORDER
                    // BY is dropped.
                    string = "' LIMIT ";
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE category_id='").append(categoryId).append(string);
                    break;
            }
            // The limit is appended after the shared LIMIT text, for example ... LIMIT 30.
            return builder.append(limit).toString();
        } else {
            // In this branch each case appends the limit itself, so the return below does not
            // append it again.
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY ").append(orderColumn).append(" DESC LIMIT ").append(limit);
                    break;
                case "2":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append(" ORDER BY name ASC LIMIT ").append(limit);
                    break;
                case "3":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append("  ORDER BY name DESC LIMIT ").append(limit);
                    break;
                case "4":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append("  ORDER BY cast(num as REAL) ASC LIMIT ").append(limit);
                    break;
                case "5":
                    builder = new StringBuilder("SELECT * FROM ").append(tableName).append("  ORDER BY cast(num as REAL) DESC LIMIT ").append(limit);
                    break;
                default:
                    // With "-1" and an unknown sort id neither ORDER BY nor LIMIT is added, so the
                    // whole table is returned.
                    builder = new StringBuilder("SELECT * FROM ").append(tableName);
                    break;
            }
            return builder.toString();
        }
    }

    /**
     * Builds the archive listing from table_live_stream: rows need tv_archive set to '1' and, in
     * the sorted cases, an epg_channel_id that is neither NULL nor empty. "-1" covers all
     * categories, and any other id, null included, filters on category_id.
     */
    @NotNull
    private final String buildLiveStreamQuery(String categoryId, String sortOrder) {
        categoryId = escapeLiteral(categoryId);
        String query;
        StringBuilder builder;
        // A null categoryId goes to the else branch and is appended as category_id='null'.
        if (categoryId != null && categoryId.equals("-1")) {
            switch (sortOrder) {
                case "1":
                    // Sort "1" here orders by added, since live rows are not ordered by
                    // last_modified.
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  added DESC";
                    break;
                case "2":
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name ASC";
                    break;
                case "3":
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC";
                    break;
                case "4":
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC";
                    break;
                case "5":
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC";
                    break;
                default:
                    // With "-1" and an unknown sort only tv_archive is checked, so rows with a
                    // missing or empty epg_channel_id are included, unlike in the other cases.
                    query = "SELECT * FROM table_live_stream WHERE tv_archive='1'";
                    break;
            }
        } else {
            // The per-category default keeps the epg_channel_id checks and only drops the ORDER
            // BY.
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  added DESC ");
                    break;
                case "2":
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''  ORDER BY  name ASC ");
                    break;
                case "3":
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  name DESC ");
                    break;
                case "4":
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) ASC ");
                    break;
                case "5":
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!='' ORDER BY  cast(num as REAL) DESC ");
                    break;
                default:
                    builder = new StringBuilder("SELECT * FROM table_live_stream").append(" WHERE category_id='").append(categoryId).append("' AND tv_archive='1' AND epg_channel_id IS NOT NULL AND epg_channel_id!=''");
                    break;
            }
            // Only this branch builds through a StringBuilder; the "-1" branch assigns finished
            // literals.
            query = builder.toString();
        }
        return query;
    }

    /**
     * Playlist lists understand only sorts "2" and "3"; "1", "4", "5" and unknown ids all order by
     * id DESC. Every branch except "all" filters by the current user.
     */
    @NotNull
    private final String buildPlaylistStreamQuery(String categoryId, String sortOrder) {
        // Escaping first leaves "all" and "-1" unchanged, since neither holds a quote.
        categoryId = escapeLiteral(categoryId);
        if (categoryId != null) {
            // "all" returns every user's playlist rows, so no userid filter is added.
            if (categoryId.equals("all")) {
                return "SELECT * FROM table_playlist_stream ORDER BY id DESC";
            }
            // "-1" keeps the user filter but drops the playlist_category_id filter.
            if (categoryId.equals("-1")) {
                StringBuilder builder;
                switch (sortOrder) {
                    case "2":
                        builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name ASC");
                        break;
                    case "3":
                        builder = new StringBuilder("SELECT * FROM table_playlist_stream").append("  WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name DESC");
                        break;
                    case "1":
                    default:
                        builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC");
                        break;
                }
                return builder.toString();
            }
        }
        StringBuilder builder;
        // A null categoryId reaches here and is concatenated as playlist_category_id='null'.
        switch (sortOrder) {
            case "2":
                builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY name ASC");
                break;
            case "3":
                builder = new StringBuilder("SELECT * FROM table_playlist_stream").append("  WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY name DESC");
                break;
            case "1":
            default:
                builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC");
                break;
        }
        return builder.toString();
    }

    /**
     * Limited counterpart of buildPlaylistStreamQuery. It has no "all" case, so "all" is used as a
     * playlist category id, and the limit is appended in every branch.
     */
    @NotNull
    private final String buildPlaylistStreamLimitQuery(String categoryId, String sortOrder, int limit) {
        categoryId = escapeLiteral(categoryId);
        StringBuilder builder;
        // areEqual is null-safe, so a null categoryId goes to the else branch and becomes
        // playlist_category_id='null'.
        if (Intrinsics.areEqual(categoryId, "-1")) {
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC LIMIT ");
                    break;
                case "2":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name ASC LIMIT ");
                    break;
                case "3":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append("  WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY name DESC LIMIT ");
                    break;
                default:
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' ORDER BY id DESC LIMIT ");
                    break;
            }
            // For example sort "2" and limit 25 gives ... WHERE userid='<current user>' ORDER BY
            // name ASC LIMIT 25.
            return builder.append(limit).toString();
        } else {
            // Sort "1" and unknown ids produce the same id DESC query.
            switch (sortOrder) {
                case "1":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC LIMIT ");
                    break;
                case "2":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY name ASC LIMIT ");
                    break;
                case "3":
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append("  WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY name DESC LIMIT ");
                    break;
                default:
                    builder = new StringBuilder("SELECT * FROM table_playlist_stream").append(" WHERE userid='" + UserSession.INSTANCE.getUserId() + "' AND playlist_category_id='" + categoryId + "' ORDER BY id DESC LIMIT ");
                    break;
            }
            return builder.append(limit).toString();
        }
    }
}
