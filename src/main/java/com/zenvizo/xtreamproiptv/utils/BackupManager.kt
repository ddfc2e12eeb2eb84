/*
 * Saves and restores app data as one JSON text file on external storage, and wipes local stores.
 * backup asks the ...ToJson helpers for each enabled section (users, favourites, playlists, recent
 * watches, external players, parental categories, settings) and writes one JSONObject as UTF-8
 * text. restore reads that file, turns each array back into models through Gson or
 * jsonToStreamModel, and hands them to the database helpers and UserSession. Backup and restore
 * share the key names, so a key renamed on one side must be renamed on the other. Restore applies
 * the multi_users array first, and only goes on to the other sections when it yields at least one
 * user.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velbevel.naturalplus.R;
import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method builds fresh database helper instances from the context it is
 * given, so calls share no state here beyond UserSession and the files on disk.
 */
object BackupManager {

    // ─────────────────────────────────────────────────────────────
    //  BACKUP
    // ─────────────────────────────────────────────────────────────

    fun backup(
        context: BackUpActivity,
        isFavEnable: Boolean,
        isPlaylistEnable: Boolean,
        isRecentEnable: Boolean,
        isParentalEnable: Boolean,
        isExternalPlayerEnable: Boolean,
        isSettingsEnable: Boolean
    ): Boolean {
        // Any exception from creating the file, building the JSON or writing it lands in the catch
        // below, which shows an error toast and returns false.
        return try {
            val backupDir = File(getBackupDirectory())
            // getBackupDirectory has already tried to create the folder, so a missing folder here
            // means creation failed; the method then returns false without showing any toast.
            if (!backupDir.exists()) return false

            // getBackupFilePath stamps the current second into the name, so the path is taken once
            // and reused for the write and the message; a second call could give a different name.
            val filePath = getBackupFilePath()
            val backupFile = File(filePath)
            // createNewFile returns false when the file already exists, and that result is not
            // checked; the FileOutputStream below truncates an existing file anyway.
            backupFile.createNewFile()

            // The flags decide which stores are read at all; a disabled section is neither queried
            // nor written.
            val jsonString = buildBackupJson(
                context,
                isFavEnable,
                isPlaylistEnable,
                isRecentEnable,
                isParentalEnable,
                isExternalPlayerEnable,
                isSettingsEnable
            )

            // Written as plain UTF-8 text: restore skips to the first '{', and the length bytes of
            // an ObjectOutputStream header could be taken for one.
            FileOutputStream(filePath).use { it.write(jsonString.toByteArray(Charsets.UTF_8)) }

            // The success message ends with the full file path, so the user can see where the file
            // went.
            ToastUtils.INSTANCE.showWarningOnUiThread(
                context,
                context.resources.let {
                    "${it.getString(R.string.backup_completed)}" + filePath
                })
            true
        } catch (e: Exception) {
            // Every failure gives the same generic message; the stack trace is only printed.
            ToastUtils.INSTANCE.showErrorOnUiThread(context, context.getString(R.string.backup_error))
            e.printStackTrace()
            false
        }
    }

    /**
     * Builds the root object with one key per section. The helpers return null for an empty store,
     * and the let blocks then skip the put, so an empty section leaves no key and the has() checks
     * in restore skip it.
     */
    private fun buildBackupJson(
        context: BackUpActivity,
        isFavEnable: Boolean,
        isPlaylistEnable: Boolean,
        isRecentEnable: Boolean,
        isParentalEnable: Boolean,
        isExternalPlayerEnable: Boolean,
        isSettingsEnable: Boolean
    ): String {
        // multiUsersToJson can return null; org.json's put with a null value removes the key
        // rather than storing null, so with no saved users the file has no multi_users entry and
        // restore rejects it.
        val jsonObjectBackup = JSONObject()

        // Always backup multi-users
        jsonObjectBackup.put("multi_users", multiUsersToJson(context))

        if (isFavEnable) {
            favouritesToJson(context)?.let {
                jsonObjectBackup.put("table_favorite", it)
            }
        }

        // Categories and streams are fetched independently, so either may be written without the
        // other.
        if (isPlaylistEnable) {
            val playlistCatJson = playlistCategoriesToJson(context)
            val playlistStreamJson = playlistStreamsToJson(context)
            playlistCatJson?.let {
                jsonObjectBackup.put("table_playlist_categories", it)
            }
            playlistStreamJson?.let {
                jsonObjectBackup.put("table_playlist_stream", it)
            }
        }

        // Movie and series history come from separate RecentWatchDatabase queries and are stored
        // under separate keys, because they use different models and serializers.
        if (isRecentEnable) {
            val recentMoviesJson = recentMoviesToJson(context)
            val recentSeriesJson = recentSeriesToJson(context)
            recentMoviesJson?.let {
                jsonObjectBackup.put("table_recent_watches", it)
            }
            recentSeriesJson?.let {
                jsonObjectBackup.put("table_series_recent_watch", it)
            }
        }

        if (isExternalPlayerEnable) {
            externalPlayersToJson(context)?.let {
                jsonObjectBackup.put("table_external_player", it)
            }
        }

        if (isParentalEnable) {
            parentalCategoriesToJson(context)?.let {
                jsonObjectBackup.put("table_parental_control", it)
            }
        }

        // settingsToJson reads UserSession rather than a database and never returns null, so this
        // key is always written when settings are enabled.
        if (isSettingsEnable) {
            jsonObjectBackup.put("settings", settingsToJson())
        }

        // names() lists only the keys actually written, so the log shows which sections were
        // non-empty.
        Log.i("backup file result", "backup->${jsonObjectBackup.names()}")
        // toString() gives compact JSON with no line breaks, which readBackupFile relies on being
        // joinable line by line.
        return jsonObjectBackup.toString()
    }

    // ─────────────────────────────────────────────────────────────
    //  RESTORE
    // ─────────────────────────────────────────────────────────────

    fun restore(
        context: BackUpActivity,
        filePath: String,
        isFavEnable: Boolean,
        isPlaylistEnable: Boolean,
        isRecentEnable: Boolean,
        isParentalEnable: Boolean,
        isExternalPlayerEnable: Boolean,
        isSettingsEnable: Boolean
    ): Boolean {
        // After a read error readBackupFile has already shown a toast and returns an empty string,
        // which ends the restore here with false.
        val jsonStr = readBackupFile(context, filePath)
        if (jsonStr.isNullOrEmpty()) return false

        return try {
            // Malformed JSON throws JSONException into the outer catch, which returns false
            // without a toast.
            val jsonObject = JSONObject(jsonStr)

            // ── Multi-users ──
            if (jsonObject.has("multi_users")) {
                // Users are inserted before anything else. When the array is empty or every entry
                // fails to parse, isCompleted is false and all other sections are skipped.
                val isCompleted = restoreMultiUsers(
                    context,
                    jsonObject.getJSONArray("multi_users")
                )
                if (isCompleted) {

                    // ── Favourites ──
                    if (isFavEnable && jsonObject.has("table_favorite"))
                        // Favourites have no try of their own, so an exception here reaches the
                        // outer catch, returns false and skips every later section.
                        restoreStreams(
                            context,
                            jsonObject.getJSONArray("table_favorite"),
                            "favourite"
                        )

                    // ── Playlist ──
                    if (isPlaylistEnable) {
                        // Each later section has its own try, so a failure in one is printed and
                        // the following sections still run.
                        try {
                            // Streams are inserted before their playlist categories; the literal
                            // table name passed below selects StreamDatabaseHelper inside
                            // restorePlaylistCategories.
                            if (jsonObject.has("table_playlist_stream"))
                                restoreStreams(
                                    context,
                                    jsonObject.getJSONArray("table_playlist_stream"),
                                    "playlist"
                                )
                            if (jsonObject.has("table_playlist_categories"))
                                restorePlaylistCategories(
                                    context,
                                    jsonObject.getJSONArray("table_playlist_categories"),
                                    "table_playlist_categories"
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // ── Recent ──
                    if (isRecentEnable) {
                        try {
                            // The tag "recent_watch_movie" makes restoreStreams send these rows to
                            // RecentWatchDatabase instead of StreamDatabaseHelper.
                            if (jsonObject.has("table_recent_watches"))
                                restoreStreams(
                                    context,
                                    jsonObject.getJSONArray("table_recent_watches"),
                                    "recent_watch_movie"
                                )
                            if (jsonObject.has("table_series_recent_watch"))
                                // Series history goes through its own parser because its rows are
                                // EpisodeSeasonModel, not StreamDataModel.
                                restoreRecentSeries(
                                    context,
                                    jsonObject.getJSONArray("table_series_recent_watch")
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // ── External Player ──
                    try {
                        // These are the stored player entries; the player chosen per content type
                        // is restored separately from the settings section.
                        if (isExternalPlayerEnable && jsonObject.has("table_external_player"))
                            restoreExternalPlayers(
                                context,
                                jsonObject.getJSONArray("table_external_player")
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // ── Parental Control ──
                    try {
                        if (isParentalEnable && jsonObject.has("table_parental_control"))
                            // Parental categories reuse the playlist-category parser; the name
                            // "table_parental_control" routes them to ParentalControlDb.
                            restorePlaylistCategories(
                                context,
                                jsonObject.getJSONArray("table_parental_control"),
                                "table_parental_control"
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // ── Settings ──
                    try {
                        // Settings are applied last. applySettings catches its own errors, so this
                        // try only covers getJSONObject failing when "settings" is not an object.
                        if (isSettingsEnable && jsonObject.has("settings"))
                            applySettings(jsonObject.getJSONObject("settings"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else {
                // A file without multi_users is rejected as a whole, before any section is
                // touched.
                return false
            }
            // true means the file parsed and contained multi_users; it does not say whether any
            // later section inserted rows.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  SETTINGS (Backup → JSON)
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun settingsToJson(): JSONObject {
        // Writes the current UserSession values under the fixed keys that applySettings reads
        // back. "Movie_player_package_name" keeps its capital M on both sides, so that spelling
        // must stay identical in both places.
        return JSONObject().apply {
            put("themes", UserSession.INSTANCE.themes)
            put("language", UserSession.INSTANCE.language)
            put("time_format", UserSession.INSTANCE.timeFormat)
            put("stream_format", UserSession.INSTANCE.liveFormat)
            // Each external-player choice is saved as a package and a display-name pair;
            // applyExternalPlayer restores a choice only when both are present.
            put("catchup_player_package_name", UserSession.INSTANCE.catchupPlayerPackageName)
            put("catchup_player_name", UserSession.INSTANCE.catchupPlayerName)
            put("series_player_package_name", UserSession.INSTANCE.seriesPlayerPackageName)
            put("series_player_name", UserSession.INSTANCE.seriesPlayerName)
            put("live_player_package_name", UserSession.INSTANCE.livePlayerPackageName)
            put("live_player_name", UserSession.INSTANCE.livePlayerName)
            put("Movie_player_package_name", UserSession.INSTANCE.moviePlayerPackageName)
            put("movie_player_name", UserSession.INSTANCE.moviePlayerName)
            put("epg_time_shift", UserSession.INSTANCE.epgTimeShift)
            put("subTitleEnable", UserSession.INSTANCE.subTitleEnable)
            put("hideParentalLockedCat", UserSession.INSTANCE.hideParentalLockedCat)
            put("autoBootEnable", UserSession.INSTANCE.autoBootEnable)
            put("auto_play", UserSession.INSTANCE.autoPlay)
            put("hideAllLiveCat", UserSession.INSTANCE.hideAllLiveCat)
            put("hideAllMovieCat", UserSession.INSTANCE.hideAllMovieCat)
            put("hideAllSeriesCat", UserSession.INSTANCE.hideAllSeriesCat)
            put("hideLiveTv", UserSession.INSTANCE.hideLiveTv)
        }
    }

    /**
     * Each key is applied only when present, so an older backup without a key leaves the current
     * value as it is. One try wraps everything: the first value of the wrong type, for example a
     * string under "themes" making getInt throw, stops all later settings, including the player
     * choices at the end.
     */
    private fun applySettings(settings: JSONObject?) {
        try {
            settings ?: return

            if (settings.has("themes"))
                UserSession.INSTANCE.themes = settings.getInt("themes")
            if (settings.has("language"))
                UserSession.INSTANCE.language = settings.getString("language") ?: "en"
            if (settings.has("time_format"))
                UserSession.INSTANCE.timeFormat = settings.getString("time_format") ?: "hh:mm a"
            if (settings.has("stream_format"))
                UserSession.INSTANCE.liveFormat = settings.getString("stream_format") ?: ""
            if (settings.has("epg_time_shift"))
                UserSession.INSTANCE.epgTimeShift = settings.getString("epg_time_shift") ?: ""
            if (settings.has("subTitleEnable"))
                UserSession.INSTANCE.subTitleEnable =
                    settings.getBoolean("subTitleEnable")
            if (settings.has("hideParentalLockedCat"))
                UserSession.INSTANCE.hideParentalLockedCat =
                    settings.getBoolean("hideParentalLockedCat")
            if (settings.has("autoBootEnable"))
                UserSession.INSTANCE.autoBootEnable =
                    settings.getBoolean("autoBootEnable")
            if (settings.has("auto_play"))
                UserSession.INSTANCE.autoPlay = settings.getBoolean("auto_play")
            if (settings.has("hideAllLiveCat"))
                UserSession.INSTANCE.hideAllLiveCat =
                    settings.getBoolean("hideAllLiveCat")
            if (settings.has("hideAllMovieCat"))
                UserSession.INSTANCE.hideAllMovieCat =
                    settings.getBoolean("hideAllMovieCat")
            if (settings.has("hideAllSeriesCat"))
                UserSession.INSTANCE.hideAllSeriesCat =
                    settings.getBoolean("hideAllSeriesCat")
            if (settings.has("hideLiveTv"))
                UserSession.INSTANCE.hideLiveTv = settings.getBoolean("hideLiveTv")

            // Player choices are applied after the plain settings, in the order catch-up, movie,
            // series, live; each pair is checked on its own.
            applyExternalPlayer(
                settings,
                "catchup_player_package_name",
                "catchup_player_name",
                "tv_archive"
            )
            applyExternalPlayer(
                settings,
                "Movie_player_package_name",
                "movie_player_name",
                "movie"
            )
            applyExternalPlayer(
                settings,
                "series_player_package_name",
                "series_player_name",
                "series"
            )
            applyExternalPlayer(
                settings,
                "live_player_package_name",
                "live_player_name",
                "live"
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Helper – reads ExternalPlayer fields and persists them by type. */
    @Throws(JSONException::class)
    private fun applyExternalPlayer(
        settings: JSONObject?, packageKey: String, nameKey: String, type: String
    ) {
        settings ?: return
        // Both keys must exist; a package name without a display name, or the reverse, is ignored.
        if (!settings.has(packageKey) || !settings.has(nameKey)) return
        // apply is inline, so the return inside it leaves applyExternalPlayer itself: with an
        // empty package name no model reaches UserSession and the current player stays.
        val model = ExternalPlayerModelClass().apply {
            val pkg = settings.getString(packageKey)
            val name = settings.getString(nameKey) ?: "Native Player"
            if (pkg.isNullOrEmpty() || name.isEmpty()) return
            packageName = pkg
            appName = name
        }
        // The type string picks the UserSession setter; any other string does nothing, and the
        // model is dropped.
        when (type) {
            "tv_archive" -> UserSession.INSTANCE.setCatchupPlayer(model)
            "movie" -> UserSession.INSTANCE.setMoviePlayer(model)
            "series" -> UserSession.INSTANCE.setSeriesPlayer(model)
            "live" -> UserSession.INSTANCE.setLivePlayer(model)
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  MULTI-USERS
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun multiUsersToJson(context: Context): JSONArray? {
        // Returns null when there are no users, which drops the key from the backup (see
        // buildBackupJson).
        val arrayList = MultiUserDbHelper(context).getAllUsers()
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj ->
                    // Keys are the multi_users columns, read into the model's fields the way
                    // MultiUserDbHelper.getAllUsers maps them.
                    array.put(JSONObject().apply {
                        put("userid", obj.password)
                        put("username", obj.url)
                        put("password", obj.host)
                        put("url", obj.protocol)
                        put("type", obj.profileName)
                        put("name", obj.username)
                    })
                }
            }
        } else null
    }

    @Throws(JSONException::class)
    private fun restoreMultiUsers(
        context: Context,
        multiusersJsonArray: JSONArray?
    ): Boolean {
        // A null or empty array yields false, which makes restore skip every other section.
        if (multiusersJsonArray == null || multiusersJsonArray.length() <= 0) return false
        val userList = ArrayList<MultiUserDBModel>()
        // getJSONObject sits outside the try, so a non-object element throws JSONException out of
        // this method and into restore's outer catch.
        for (i in 0 until multiusersJsonArray.length()) {
            val obj = multiusersJsonArray.getJSONObject(i)
            // A failure on one user is printed and that user skipped; the rest are still inserted.
            try {
                val model = MultiUserDBModel().apply {
                    // These pairs invert those in multiUsersToJson (userid to password, username
                    // to url, password to host, url to protocol, type to profileName, name to
                    // username), so each field lands back where it came from after a round trip.
                    if (obj.has("userid")) password = obj.getString("userid")
                    if (obj.has("name")) username = obj.getString("name")
                    if (obj.has("type")) profileName = obj.getString("type")
                    if (obj.has("username")) url = obj.getString("username")
                    if (obj.has("password")) host = obj.getString("password")
                    if (obj.has("url")) protocol = obj.getString("url")
                }
                userList.add(model)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        // All parsed users go to insertAllUsers in one call, and only if at least one parsed.
        return if (userList.isNotEmpty()) {
            Log.i("multiuser", "list->$userList")
            MultiUserDbHelper(context).insertAllUsers(userList)
            true
        } else false
    }

    // ─────────────────────────────────────────────────────────────
    //  FAVOURITES
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun favouritesToJson(context: Context): JSONArray? {
        // Favourites and playlist streams use the same query with a different second argument, and
        // each row is tagged for streamToJson to match.
        val arrayList =
            StreamDatabaseHelper(context).getStreamsByPlaylist("all", "favourite", "all")
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: StreamDataModel ->
                    array.put(streamToJson(obj, "favourite"))
                }
            }
        } else null
    }

    // ─────────────────────────────────────────────────────────────
    //  PLAYLIST
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun playlistStreamsToJson(context: Context): JSONArray? {
        val arrayList = StreamDatabaseHelper(context).getStreamsByPlaylist(
            "all",
            "playlist",
            "all"
        )
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: StreamDataModel ->
                    array.put(streamToJson(obj, "playlist"))
                }
            }
        } else null
    }

    @Throws(JSONException::class)
    private fun playlistCategoriesToJson(context: Context): JSONArray? {
        // Categories are written with the same four keys as parental categories, so
        // restorePlaylistCategories can parse both.
        val arrayList = StreamDatabaseHelper(context).getCategories(
            "playlist_category",
            "all",
            true
        )
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: CategoryModel ->
                    array.put(JSONObject().apply {
                        put("userid", obj.userId)
                        put("category_id", obj.categoryId)
                        put("category_name", obj.categoryName)
                        put("category_type", obj.categoryType)
                    })
                }
            }
        } else null
    }

    @Throws(JSONException::class)
    private fun restorePlaylistCategories(
        context: Context,
        playlistJsonArray: JSONArray?,
        tableName: String
    ) {
        // Null or empty input is a no-op; nothing is returned to tell the caller.
        if (playlistJsonArray == null || playlistJsonArray.length() <= 0) return
        Log.i("BackupManager", "Playlist Category->$playlistJsonArray")
        val playlistList = ArrayList<CategoryModel>()
        val gson = Gson()
        for (i in 0 until playlistJsonArray.length()) {
            // A non-object element throws out of this method; the callers in restore catch it.
            val obj = playlistJsonArray.getJSONObject(i)
            // A row Gson cannot map is dropped; there is no field-by-field fallback as
            // restoreStreams has.
            val playlistDataModel = try {
                gson.fromJson(obj.toString(), CategoryModel::class.java)
            } catch (e: Exception) {
                null
            }
            if (playlistDataModel != null) playlistList.add(playlistDataModel)
        }
        if (playlistList.isNotEmpty()) {
            // Only the exact string "table_parental_control" reaches ParentalControlDb; any other
            // name writes to playlist_category through StreamDatabaseHelper.
            if (tableName == "table_parental_control") {
                ParentalControlDb(context).insertCategories(playlistList)
            } else {
                StreamDatabaseHelper(context).insertCategories(
                    playlistList,
                    "playlist_category",
                    true
                )
            }
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  PARENTAL CONTROL
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun parentalCategoriesToJson(context: Context): JSONArray? {
        // Uses the same four keys as playlistCategoriesToJson, so both sections share one parser
        // on restore.
        val arrayList = ParentalControlDb(context).queryCategories("all", false)
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: CategoryModel ->
                    array.put(JSONObject().apply {
                        put("userid", obj.userId)
                        put("category_id", obj.categoryId)
                        put("category_name", obj.categoryName)
                        put("category_type", obj.categoryType)
                    })
                }
            }
        } else null
    }

    // ─────────────────────────────────────────────────────────────
    //  RECENT WATCH  (Movies + Series)
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun recentMoviesToJson(context: Context): JSONArray? {
        val arrayList = RecentWatchDatabase(context).getRecentWatches("all")
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: StreamDataModel ->
                    array.put(streamToJson(obj, "recent_watch_movie"))
                }
            }
        } else null
    }

    @Throws(JSONException::class)
    private fun recentSeriesToJson(context: Context): JSONArray? {
        // Series history is serialized by episodeToJson, unlike movie history, which shares
        // streamToJson with favourites and playlists.
        val arrayList = RecentWatchDatabase(context).getSeriesHistory("all")
        return if (!arrayList.isNullOrEmpty()) {
            JSONArray().also { array ->
                arrayList.forEach { obj: EpisodeSeasonModel ->
                    array.put(episodeToJson(obj))
                }
            }
        } else null
    }

    // ─────────────────────────────────────────────────────────────
    //  EXTERNAL PLAYERS
    // ─────────────────────────────────────────────────────────────

    @Throws(JSONException::class)
    private fun externalPlayersToJson(context: Context): JSONArray? {
        // Only the app name and package name of each player are kept.
        val externalPlayerList = ExternalPlayerDatabase(context).getAllPlayers()
        return if (!externalPlayerList.isNullOrEmpty()) {
            JSONArray().also { array ->
                externalPlayerList.forEach { obj ->
                    array.put(JSONObject().apply {
                        put("appname", obj.appName)
                        put("packagename", obj.packageName)
                    })
                }
            }
        } else null
    }

    @Throws(JSONException::class)
    private fun restoreExternalPlayers(
        context: Context,
        externalPlayersJsonArray: JSONArray?
    ): Boolean {
        // Null or empty input counts as success; every path through this method returns true.
        if (externalPlayersJsonArray == null || externalPlayersJsonArray.length() <= 0) return true
        val gson = Gson()
        Log.i("BackupManager", "ExternalPlayer->$externalPlayersJsonArray")
        val externalPlayerList = ArrayList<ExternalPlayerModelClass>()
        for (i in 0 until externalPlayersJsonArray.length()) {
            val obj = externalPlayersJsonArray.getJSONObject(i)
            // A row Gson cannot map is dropped and the remaining rows are still inserted.
            val externalPlayerModel = try {
                gson.fromJson(
                    obj.toString(),
                    ExternalPlayerModelClass::class.java
                ) as ExternalPlayerModelClass?
            } catch (e: Exception) {
                null
            }
            if (externalPlayerModel != null) externalPlayerList.add(externalPlayerModel)
        }
        if (externalPlayerList.isNotEmpty()) {
            Log.i("External player", "list->$externalPlayerList")
            // All parsed players are inserted in one call, and only if at least one parsed.
            ExternalPlayerDatabase(context).insertPlayers(externalPlayerList)
        }
        return true
    }

    // ─────────────────────────────────────────────────────────────
    //  SERIALISATION HELPERS
    // ─────────────────────────────────────────────────────────────

    /**
     * Serialises a [StreamDataModel] to JSON.
     *
     * @param extra "playlist"           → playlist category fields.
     *              "recent_watch_movie" → watchtime.
     */
    @Throws(JSONException::class)
    private fun streamToJson(obj: StreamDataModel, extra: String): JSONObject {
        // Writes every StreamDataModel field under the keys jsonToStreamModel reads back. "casts"
        // and "rating_based_star" differ from the field names, so the two methods must be changed
        // together.
        return JSONObject().apply {
            put("num", obj.num)
            put("userid", obj.userId)
            put("name", obj.name)
            put("stream_type", obj.streamType)
            put("stream_id", obj.streamId)
            put("series_id", obj.seriesId)
            put("last_modified", obj.lastModified)
            put("stream_icon", obj.streamIcon)
            put("added", obj.added)
            put("category_id", obj.categoryId)
            put("category_name", obj.categoryName)
            put("container_extension", obj.containerExtension)
            put("plot", obj.plot)
            put("casts", obj.cast)
            put("director", obj.director)
            put("genre", obj.genre)
            put("releaseDate", obj.releaseDate)
            put("rating", obj.rating)
            put("rating_based_star", obj.rating5based)
            put("youtube_trailer", obj.youtubeTrailer)
            put("actors", obj.actors)
            put("cover", obj.cover)
            put("cover_big", obj.coverBig)
            put("movie_image", obj.movieImage)
            put("backdrop_path", obj.backdropPath)
            put("description", obj.description)
            put("epg_channel_id", obj.epgChannelId)
            put("tv_archive", obj.tvArchive)
            put("duration", obj.duration)
            put("watchtime", obj.watchtime)

            // For "playlist" this also writes playlist_category_id, which links the stream to a
            // restored playlist category; "favourite" matches no branch and adds nothing.
            when (extra) {
                "playlist" -> {
                    put("category_name", obj.categoryName)
                    put("playlist_category_id", obj.playlistCategoryId)
                }

                "recent_watch_movie" -> put(
                    "watchtime",
                    obj.watchtime
                )
            }
        }
    }

    @Throws(JSONException::class)
    private fun episodeToJson(obj: EpisodeSeasonModel): JSONObject {
        // These keys are read back only through Gson in restoreRecentSeries. Note "releasedate" is
        // lower-case here, unlike "releaseDate" for streams.
        return JSONObject().apply {
            put("id", obj.episodeId)
            put("userid", obj.userId)
            put("name", obj.name)
            put("title", obj.title)
            put("series_id", obj.seriesId)
            put("stream_icon", obj.streamIcon)
            put("movie_image", obj.movieImage)
            put("added", obj.added)
            put("category_id", obj.categoryId)
            put("container_extension", obj.containerExtension)
            put("plot", obj.plot)
            put("casts", obj.cast)
            put("releasedate", obj.releaseDate)
            put("rating", obj.rating)
            put("backdrop_path", obj.backdropPath)
            put("description", obj.description)
            put("duration", obj.duration)
            put("watchtime", obj.watchTime)
            put("season", obj.season)
        }
    }

    // ─────────────────────────────────────────────────────────────
    //  SERIALISATION HELPERS  (Restore ← JSON)
    // ─────────────────────────────────────────────────────────────

    /**
     * Maps a JSON object field by field to a [StreamDataModel].
     * Used as the fallback when Gson fails to parse a stream record.
     */
    @Throws(JSONException::class)
    private fun jsonToStreamModel(json: JSONObject): StreamDataModel {
        // Each field is set only when its key is present, so absent keys keep the model's
        // defaults.
        return StreamDataModel().apply {
            if (json.has("userid"))
                userId = json.getString("userid")
            if (json.has("name"))
                name = json.getString("name")
            if (json.has("num"))
                // num is the only field converted to a number, read as a string and passed through
                // AppUtils.parseIntSafe rather than read with getInt.
                num = AppUtils.parseIntSafe(json.getString("num"))
            if (json.has("stream_id"))
                streamId = json.getString("stream_id")
            if (json.has("series_id"))
                seriesId = json.getString("series_id")
            if (json.has("stream_icon"))
                streamIcon = json.getString("stream_icon")
            if (json.has("stream_type"))
                streamType = json.getString("stream_type")
            if (json.has("container_extension"))
                containerExtension = json.getString("container_extension")
            if (json.has("actors"))
                actors = json.getString("actors")
            if (json.has("genre"))
                genre = json.getString("genre")
            if (json.has("backdrop_path"))
                backdropPath = json.getString("backdrop_path")
            if (json.has("youtube_trailer"))
                youtubeTrailer = json.getString("youtube_trailer")
            if (json.has("director"))
                director = json.getString("director")
            if (json.has("added"))
                added = json.getString("added")
            if (json.has("last_modified"))
                lastModified = json.getString("last_modified")
            if (json.has("rating"))
                rating = json.getString("rating")
            if (json.has("rating_based_star"))
                rating5based = json.getString("rating_based_star")
            if (json.has("duration"))
                duration = json.getString("duration")
            if (json.has("releaseDate"))
                releaseDate = json.getString("releaseDate")
            if (json.has("category_name"))
                categoryName = json.getString("category_name")
            if (json.has("category_id"))
                categoryId = json.getString("category_id")
            if (json.has("playlist_category_id"))
                playlistCategoryId = json.getString("playlist_category_id")
            if (json.has("plot"))
                plot = json.getString("plot")
            if (json.has("description"))
                description = json.getString("description")
            if (json.has("casts"))
                cast = json.getString("casts")
            if (json.has("cover"))
                cover = json.getString("cover")
            if (json.has("cover_big"))
                coverBig = json.getString("cover_big")
            if (json.has("movie_image"))
                movieImage = json.getString("movie_image")
            if (json.has("epg_channel_id"))
                epgChannelId = json.getString("epg_channel_id")
            if (json.has("tv_archive"))
                tvArchive = json.getString("tv_archive")
            if (json.has("watchtime"))
                // The same watchtime key is written for every stream tag in streamToJson, so it is
                // read here for every section.
                watchtime = json.getString("watchtime")
        }
    }

    private fun readBackupFile(context: BackUpActivity, filename: String?): String {
        return try {
            // If the file cannot be opened, nothing is created yet and the catch handles it.
            val fis = FileInputStream(filename)
            val isr = InputStreamReader(fis, "UTF-8")
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            // Lines are joined without separators; JSON needs no line breaks between tokens, and a
            // raw line break cannot occur inside a JSON string. use closes the reader and the
            // stream it wraps, even when reading throws.
            bufferedReader.use { reader -> reader.lineSequence().forEach { sb.append(it) } }
            // Anything before the first '{' is dropped. With no '{' at all, indexOf gives -1 and
            // substring throws, which the catch turns into an error toast and an empty result.
            sb.toString().substring(sb.indexOf("{"))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.INSTANCE.showErrorOnUiThread(context, context.getString(R.string.unable_to_restore))
            return ""
        }
    }

    @Throws(JSONException::class)
    private fun restoreStreams(
        context: Context,
        playListJsonArray: JSONArray?,
        tableName: String
    ): Boolean {
        Log.i("BackupManager", "type->$playListJsonArray")
        // Null or empty input returns true; every return in this method is true.
        if (playListJsonArray == null || playListJsonArray.length() <= 0) return true
        val gson = Gson()
        val playlistList = ArrayList<StreamDataModel>()
        for (i in 0 until playListJsonArray.length()) {
            val obj = playListJsonArray.getJSONObject(i)
            // Falls back to [jsonToStreamModel] when Gson fails.
            val playlistDataModel = try {
                // Gson is tried first because it maps the whole model in one step; its result
                // still needs the backdrop fix below.
                gson.fromJson(obj.toString(), StreamDataModel::class.java)
                    // The model maps no name to the backdrop written as "backdrop_path" (the
                    // server sends that key as a list), so it is read back by hand.
                    .apply { if (obj.has("backdrop_path")) backdropPath = obj.getString("backdrop_path") }
            } catch (e: Exception) {
                // If this fallback also throws JSONException, the exception leaves this method and
                // lands in the caller's try.
                jsonToStreamModel(obj)
            }
            if (playlistDataModel != null) playlistList.add(playlistDataModel)
        }
        // "recent_watch_movie" goes to RecentWatchDatabase; any other tag, such as "favourite" or
        // "playlist", is passed as the table name to insertStreams.
        when (tableName) {
            "recent_watch_movie" -> {
                Log.i(tableName, "list->$playlistList")
                if (playlistList.isNotEmpty()) RecentWatchDatabase(context).insertRecentWatches(playlistList)
            }

            else -> {
                if (playlistList.isNotEmpty()) {
                    Log.i(tableName, "list->$playlistList")
                    StreamDatabaseHelper(context).insertStreams(playlistList, tableName, true)
                }
            }
        }
        return true
    }

    @Throws(JSONException::class)
    private fun restoreRecentSeries(context: Context, seasonRecentWatches: JSONArray?): Boolean {
        // Null or empty input returns true, as in restoreStreams.
        if (seasonRecentWatches == null || seasonRecentWatches.length() <= 0) return true
        val gson = Gson()
        Log.i("BackupManager", "RecentSerieWatch->$seasonRecentWatches")
        val seasonRecentWatchList = ArrayList<EpisodeSeasonModel>()
        for (i in 0 until seasonRecentWatches.length()) {
            val obj = seasonRecentWatches.getJSONObject(i)
            // Rows Gson cannot map are dropped, with no field-by-field fallback.
            val seriesModel = try {
                gson.fromJson(obj.toString(), EpisodeSeasonModel::class.java) as EpisodeSeasonModel?
            } catch (e: Exception) {
                null
            }
            if (seriesModel != null) seasonRecentWatchList.add(seriesModel)
        }
        if (seasonRecentWatchList.isNotEmpty()) {
            RecentWatchDatabase(context).insertSeriesRecent(seasonRecentWatchList)
        }
        return true
    }

    // ─────────────────────────────────────────────────────────────
    //  UTILITIES
    // ─────────────────────────────────────────────────────────────

    fun clearAllData(context: Context?) {
        // A null context does nothing. Tables, users, session, preferences, recent watches and
        // parental tables are cleared first, and navigation to the entry screen comes last, after
        // everything is gone. External players are not touched here.
        context?.let {
            val streamDb = StreamDatabaseHelper(context)
            val multiUserDbHelper = MultiUserDbHelper(context)
            streamDb.dropAllTables()
            multiUserDbHelper.resetDatabase()
            UserSession.INSTANCE.clearAll()
            AppPrefs.INSTANCE.clearAll()
            AppUtils.resetUserStateQuietly()
            RecentWatchDatabase(context).clearAll(UserSession.INSTANCE.getUserId())
            ParentalControlDb(context).resetTables()
            AppUtils.navigateToEnter(context)
        }
    }

    /**
     * Unlike clearAllData, this also deletes external players but keeps UserSession and AppPrefs
     * and does not navigate away.
     */
    fun clearUserData(context: Context?) {
        context?.let {
            StreamDatabaseHelper(context).dropAllTables()
            MultiUserDbHelper(context).resetDatabase()
            ExternalPlayerDatabase(context).deleteAll()
            AppUtils.resetUserStateQuietly()
            RecentWatchDatabase(context).clearAll(UserSession.INSTANCE.getUserId())
            ParentalControlDb(context).resetTables()
        }
    }

    fun generateUniqueId(): String? {
        // A random UUID has 36 characters with four hyphens; a number 0 to 99 is appended and the
        // hyphens are removed. For example "123e4567-e89b-12d3-a456-426614174000" plus "7" becomes
        // "123e4567e89b12d3a4564266141740007", 33 or 34 characters in total.
        val uniqueID = UUID.randomUUID().toString()
        val rn = Random().nextInt(100).toString()
        val uniqueIdReplaced = "$uniqueID$rn"
        return if (uniqueIdReplaced.contains("-")) {
            val tempUniqueId = uniqueIdReplaced.split("-").toTypedArray()
            tempUniqueId.joinToString("")
        } else {
            ""
        }
    }
}

/** External-storage folder that backups are written to; created when missing. */
fun getBackupDirectory(): String {
    // Environment.getExternalStorageDirectory is the shared storage root. The result of mkdirs is
    // not checked here; backup() checks exists() afterwards instead.
    val dir = File(Environment.getExternalStorageDirectory(), "Backup")
    if (!dir.exists()) dir.mkdirs()
    return dir.absolutePath
}

/** A new backup file in [getBackupDirectory], named after the current time. */
fun getBackupFilePath(): String =
    getBackupDirectory() + "/backup_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".txt"
