/*
 * Stores VPN certificate entries in one SQLite table, "vpntable", in the database file
 * "vpndatabase.db". insertVpn and deleteVpn each open a writable handle and close it afterwards.
 * getAllVpns opens a readable handle and maps every row to a VpnModel, filling the same six text
 * fields that insertVpn writes. The handles are kept in a shared database field that each method
 * overwrites. The table is created through SQLiteOpenHelper's onCreate the first time the file is
 * opened.
 */
package com.zenvizo.xtreamproiptv.vpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.vpn.models.VpnModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VpnDatabaseHelper extends SQLiteOpenHelper {

    @NotNull
    private String createTableSql;
    /**
     * Last handle returned by getWritableDatabase or getReadableDatabase; each method replaces it,
     * and only insertVpn and deleteVpn close it.
     */
    private SQLiteDatabase database;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so an existing
     * table keeps the columns it was created with.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String COL_1 = "filename";
    private static final String COL_2 = "filepath";
    private static final String COL_3 = "username";
    private static final String COL_4 = "name";
    private static final String COL_PROFILE_NAME = "profilename";
    private static final String PROFILE_URL = "file_url";
    private static final String KEY_CERTIFICATE_TYPE = "certificate_type";


    @NotNull
    public static final Companion Companion = new Companion();
    private final Context context;

    public VpnDatabaseHelper(@Nullable Context context) {
        super(context, "vpndatabase.db", null, DATABASE_VERSION);
        this.context = context;

        // id is an INTEGER PRIMARY KEY, so SQLite assigns it automatically when insertVpn leaves
        // it out; every other column is nullable TEXT.
        this.createTableSql =

                "CREATE TABLE IF NOT EXISTS " + "vpntable" + "(id INTEGER PRIMARY KEY," + COL_1 + " TEXT," + COL_2 + " TEXT," + COL_3 + " TEXT," + COL_4 + " TEXT," +

                "user_id_referred TEXT," + KEY_CERTIFICATE_TYPE + " TEXT," + "authentication_type" + " TEXT," + PROFILE_URL + " TEXT," + COL_PROFILE_NAME + " TEXT)";

    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if SQLite rejects the insert; if an
     * exception escapes first, the result stays 0, so callers can treat any value below 1 as
     * failure.
     */
    public final long insertVpn(@NotNull VpnModel model) {
        long insert = 0;
        try {
            this.database = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_1, model.getFileName());
            contentValues.put(COL_2, model.getFilePath());
            contentValues.put(COL_3, model.getUsername());
            contentValues.put(COL_4, model.getName());
            // The file URL, authentication and referral columns are never written here, so they
            // stay NULL.
            contentValues.put(COL_PROFILE_NAME, model.getProfileName());
            contentValues.put(KEY_CERTIFICATE_TYPE, model.getCertificateType());
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                insert = sQLiteDatabase.insert("vpntable", null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SQLiteDatabase sQLiteDatabase2 = this.database;
            if (sQLiteDatabase2 != null) {
                sQLiteDatabase2.close();
            }
        }
        return insert;
    }

    /**
     * The id is an int placed directly into the WHERE clause, for example 7 gives "id=7"; an id
     * with no matching row deletes nothing and raises no error.
     */
    public final void deleteVpn(int id) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.database = writableDatabase;
            if (writableDatabase != null) {
                writableDatabase.delete("vpntable", "id=" + id, null);
            }
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the table is empty or cannot be opened; an exception partway
     * through keeps the rows already added. No ORDER BY is given, so the order of the list is
     * whatever SQLite returns.
     */
    @NotNull
    public final ArrayList<VpnModel> getAllVpns() {
        ArrayList<VpnModel> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            this.database = readableDatabase;
            if (readableDatabase != null) {
                cursor = readableDatabase.rawQuery("SELECT  * FROM vpntable", null);
            }
            // moveToFirst returns false for an empty result, which skips the loop entirely.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VpnModel model = new VpnModel();
                    // If a column is absent, getColumnIndex returns -1 and the getter throws,
                    // which ends the loop in the catch block.
                    model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    String string = cursor.getString(cursor.getColumnIndex(COL_1));
                    model.setFileName(string);
                    String string2 = cursor.getString(cursor.getColumnIndex(COL_2));
                    model.setFilePath(string2);
                    String string3 = cursor.getString(cursor.getColumnIndex(COL_3));
                    model.setUsername(string3);
                    String string4 = cursor.getString(cursor.getColumnIndex(COL_4));
                    model.setName(string4);
                    String columnName = cursor.getString(cursor.getColumnIndex(COL_PROFILE_NAME));
                    model.setProfileName(columnName);
                    String columnName2 = cursor.getString(cursor.getColumnIndex(KEY_CERTIFICATE_TYPE));
                    model.setCertificateType(columnName2);
                    arrayList.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Runs only when the database file does not exist yet, so changes to createTableSql do not
     * reach databases that are already installed.
     */
    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }


    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
