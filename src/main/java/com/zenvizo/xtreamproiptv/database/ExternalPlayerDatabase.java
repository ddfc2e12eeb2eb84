/*
 * An SQLiteOpenHelper over one table of name and package pairs. getAllPlayers reads rows in id
 * order, which is insertion order, and turns nulls into empty strings. insertPlayers adds a whole
 * list in one transaction, deletePlayer removes rows by app name and deleteAll empties the table.
 * Nothing prevents duplicates, so adding the same player twice stores two rows.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external player apps the user has added (app name and package name), in the order added.
 */
public final class ExternalPlayerDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "table_external_players";

    public ExternalPlayerDatabase(@Nullable Context context) {
        super(context, "external_players_database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_name TEXT, package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version drops the table with all its rows before creating it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @NotNull
    public ArrayList<ExternalPlayerModelClass> getAllPlayers() {
        ArrayList<ExternalPlayerModelClass> players = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // try-with-resources closes the cursor, while the helper keeps the database itself open
        // for later calls.
        try (Cursor cursor = db.rawQuery("SELECT app_name, package_name FROM " + TABLE + " ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                ExternalPlayerModelClass model = new ExternalPlayerModelClass();
                model.setAppName(cursor.getString(0) != null ? cursor.getString(0) : "");
                model.setPackageName(cursor.getString(1) != null ? cursor.getString(1) : "");
                players.add(model);
            }
        }
        return players;
    }

    public void insertPlayers(@Nullable List<ExternalPlayerModelClass> players) {
        if (players == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: if an exception escapes the loop, none of its rows
        // are committed.
        db.beginTransaction();
        try {
            for (ExternalPlayerModelClass player : players) {
                ContentValues values = new ContentValues();
                values.put("app_name", player.getAppName());
                values.put("package_name", player.getPackageName());
                // insert reports a failure by returning -1 instead of throwing, so a failed row
                // stops neither the loop nor the commit.
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deletePlayer(@Nullable String appName) {
        // A null name matches rows whose app_name is the empty string, not rows that hold NULL.
        getWritableDatabase().delete(TABLE, "app_name=?", new String[] { appName != null ? appName : "" });
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
