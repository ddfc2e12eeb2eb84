/*
 * Reads and writes the local player's settings in a SharedPreferences file, fetched through
 * StoragePreferences.instance.prefs on every call. Every accessor null-checks that file. When the
 * file is missing, the getters return their defaults and the setters silently do nothing. Writes
 * use apply(), so later reads see them at once while the disk write happens in the background.
 */
package com.zenvizo.xtreamproiptv.storage

import com.zenvizo.xtreamproiptv.core.storage.StoragePreferences

/**
 * Settings of the local media player (ndplayer), kept in the file StoragePreferences opens. Sort
 * values: 1 by name ascending, 2 by name descending, any other value keeps the listing order.
 */
object AppPreferences {

    private fun prefs() = StoragePreferences.instance.prefs

    /**
     * Shared by the four last-played setters. Passing null stores null under the key, which
     * SharedPreferences treats as removing it, so the next read gets the "" default again.
     */
    private fun putString(key: String, value: String?) {
        prefs()?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Defaults to 1, so a fresh install lists folders by name ascending.
     */
    fun getFolderSort(): Int = prefs()?.getInt("folder_sort", 1) ?: 1

    /** 1 shows the folders as a grid (FolderAdapter), any other value as a list. */
    fun getFolderViewType(): Int = prefs()?.getInt("folder_view_type", 1) ?: 1

    fun isVideoDetailViewType(): Boolean = prefs()?.getBoolean("video_detail_view_type", false) ?: false

    fun getVideoDetailSort(): Int = prefs()?.getInt("video_detail_sort", 1) ?: 1

    fun setFolderSort(value: Int) {
        prefs()?.edit()?.putInt("folder_sort", value)?.apply()
    }

    fun setVideoDetailSort(value: Int) {
        prefs()?.edit()?.putInt("video_detail_sort", value)?.apply()
    }

    /**
     * The "" default only covers a missing key; when prefs() itself is null the result is null, so
     * callers must handle both.
     */
    fun getLastPlayAudioId(): String? = prefs()?.getString("last_play_audio_id", "")

    fun setLastPlayAudioId(value: String?) = putString("last_play_audio_id", value)

    fun getLastPlayVideoId(): String? = prefs()?.getString("last_play_video_id", "")

    fun setLastPlayVideoId(value: String?) = putString("last_play_video_id", value)

    fun getLastPlayAudioFolder(): String? = prefs()?.getString("last_play_audio_folder", "")

    fun setLastPlayAudioFolder(value: String?) = putString("last_play_audio_folder", value)

    fun getLastPlayVideoFolder(): String? = prefs()?.getString("last_play_video_folder", "")

    fun setLastPlayVideoFolder(value: String?) = putString("last_play_video_folder", value)

    /** Index of the player's aspect-ratio choice; 0 is the first choice. */
    fun getAspectRatio(): Int = prefs()?.getInt("aspect_ratio", 0) ?: 0

    fun setAspectRatio(value: Int) {
        prefs()?.edit()?.putInt("aspect_ratio", value)?.apply()
    }
}
