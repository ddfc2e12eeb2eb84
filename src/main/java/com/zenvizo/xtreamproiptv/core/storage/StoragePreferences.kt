/*
 * A process-wide holder, reached through instance, for one SharedPreferences file. prefs stays
 * null until init runs, and only init can set it.
 */
package com.zenvizo.xtreamproiptv.core.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the preferences file of the local media player (folders, last played file, sort and view
 * choices). AppActivity calls init once at start-up; storage.AppPreferences reads and writes
 * through it, and gives its defaults while the file is not open.
 */
class StoragePreferences private constructor() {

    var prefs: SharedPreferences? = null
        private set

    /**
     * Calling init again reopens the same file by name, so any Context of the app gives the same
     * preferences.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("local_media_player_preference", Context.MODE_PRIVATE)
    }

    companion object {
        @JvmField
        val instance = StoragePreferences()
    }
}
