/*
 * Keeps one SQLite table that maps a file id to a saved playback position. Each query is
 * parameterized, and use{} closes its cursor even on the early return. insertEntry writes or
 * overwrites a row, updateEntry changes only an existing row, and deleteEntry drops one. A null id
 * becomes the empty string, so every null id reads and writes the same row.
 */
package com.zenvizo.xtreamproiptv.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel

/**
 * Resume positions of local video files, keyed by file name. insertEntry takes the position from
 * the file's lastModified field, where the player puts it before saving.
 */
class PlayerDatabaseHelper(context: Context?) :
    SQLiteOpenHelper(context, "local_player_database.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_watch_time (file_id TEXT PRIMARY KEY, watch_time INTEGER)")
    }

    /**
     * Raising the version above 1 wipes every saved position, because the table is dropped and
     * recreated rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS table_watch_time")
        onCreate(db)
    }

    fun hasEntry(id: String?): Boolean {
        readableDatabase.rawQuery(
            "SELECT 1 FROM table_watch_time WHERE file_id=?", arrayOf(id ?: "")
        ).use { return it.moveToFirst() }
    }

    /** Saved position in milliseconds, 0 when none is stored. */
    fun getWatchTime(id: String?): Long {
        readableDatabase.rawQuery(
            "SELECT watch_time FROM table_watch_time WHERE file_id=?", arrayOf(id ?: "")
        ).use { return if (it.moveToFirst()) it.getLong(0) else 0L }
    }

    fun insertEntry(file: FileModel?) {
        if (file == null) return
        val values = ContentValues()
        values.put("file_id", file.name)
        values.put("watch_time", file.lastModified)
        // CONFLICT_REPLACE lets the same file name be saved again: the old row is replaced instead
        // of the insert failing on the primary key.
        writableDatabase.insertWithOnConflict("table_watch_time", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateEntry(id: String?, position: Long) {
        val values = ContentValues()
        values.put("watch_time", position)
        // update changes no row when the id has no entry, so nothing is saved; only insertEntry
        // creates a row.
        writableDatabase.update("table_watch_time", values, "file_id=?", arrayOf(id ?: ""))
    }

    fun deleteEntry(id: String?) {
        writableDatabase.delete("table_watch_time", "file_id=?", arrayOf(id ?: ""))
    }
}
