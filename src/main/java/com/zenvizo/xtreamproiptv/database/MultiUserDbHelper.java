/*
 * Keeps saved user profiles in one SQLite table, multi_users, inside MultiUsers.db, and converts
 * its rows to and from MultiUserDBModel. Callers get one shared helper through getInstance, which
 * builds it lazily from the context held by AppActivity. Each public method opens the database
 * itself and closes it in its finally block, so no call order is required. Every read and write
 * uses the same column-to-field pairing: userid to password, password to host, username to url,
 * name to username, url to protocol and type to profileName.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.BackupManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiUserDbHelper extends SQLiteOpenHelper {
    /**
     * Prefix for logged queries; the trailing space separates it from the SQL text.
     */
    private static final String MULTI_USER_STRING = "MultiUser ";
    @Nullable
    private static MultiUserDbHelper sInstance;
    @NotNull
    public static final InstanceHolder accessor = new InstanceHolder();
    @Nullable
    private SQLiteDatabase database;
    @Nullable
    private Context context;
    @NotNull
    private String createTableSql;

    public MultiUserDbHelper(@Nullable Context context) {
        // Version 3 is the schema level: a file with no schema triggers onCreate, and a file
        // stamped with a lower version triggers onUpgrade.
        super(context, "MultiUsers.db", null, 3);
        this.context = context;
        // userid is the primary key, so no two rows can share one; auto_id is a plain INTEGER
        // column with no key.
        createTableSql = "CREATE TABLE IF NOT EXISTS multi_users(auto_id INTEGER ,name TEXT,username TEXT,password TEXT,type TEXT,image TEXT,userid TEXT PRIMARY KEY,url TEXT)";
    }

    public static final MultiUserDbHelper getInstance() {
        return accessor.getOrCreateInstance();
    }

    /**
     * Replaces the shared helper; passing null makes the next getInstance build a fresh one.
     */
    public static final void setInstance(MultiUserDbHelper helper) {
        sInstance = helper;
    }

    /**
     * Empties the table by dropping it and recreating it through onCreate; failures are printed
     * and swallowed, and the handle is closed either way.
     */
    public final void resetDatabase() {
        try {
            database = getWritableDatabase();
            if (database != null) {
                database.execSQL("DROP TABLE IF EXISTS multi_users");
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

    @NotNull
    public final ArrayList<MultiUserDBModel> getAllUsers() {
        ArrayList<MultiUserDBModel> modelArrayList = new ArrayList<>();
        // Uses a local handle inside a transaction; the transaction is marked successful only if
        // reading finishes without throwing, and finally always ends it and closes the handle.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            db.beginTransaction();
        }
        String selectQuery = "SELECT *FROM multi_users";
        Log.i("query", MULTI_USER_STRING + selectQuery);
        try {
            if (db != null) {
                cursor = db.rawQuery(selectQuery, null);
            }
            // moveToFirst is false on an empty table, so the result is an empty list rather than
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MultiUserDBModel model = new MultiUserDBModel();
                    // Example of the pairing: a row with userid "u1" and username "bob" gives a
                    // model whose getPassword returns "u1" and getUrl returns "bob".
                    model.setPassword(cursor.getString(cursor.getColumnIndex("userid")));
                    model.setHost(cursor.getString(cursor.getColumnIndex("password")));
                    model.setUrl(cursor.getString(cursor.getColumnIndex("username")));
                    // A null name becomes an empty string; the other columns are passed through
                    // and may be null.
                    model.setUsername(cursor.getString(cursor.getColumnIndex("name")) == null ? ""
                            : cursor.getString(cursor.getColumnIndex("name")));
                    model.setProtocol(cursor.getString(cursor.getColumnIndex("url")));
                    model.setProfileName(cursor.getString(cursor.getColumnIndex("type")));
                    modelArrayList.add(model);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MultiUserDatabase", "getuser()->" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        // On an exception the error is logged and the list holds only the rows added before the
        // failure.
        return modelArrayList;
    }

    @NotNull
    public final String getUserId(@NotNull MultiUserDBModel model) {
        // Sentinel returned when no row matches or the query throws.
        String id = "-1";
        // All five fields must match exactly; String.valueOf turns a null field into the text
        // "null", which matches a stored "null" but never a SQL NULL.
        String selectQuery = "SELECT  * FROM multi_users WHERE  name =? AND username =? AND password =? AND url =? AND type =? LIMIT 1";
        String[] selectionArgs = new String[]{
                String.valueOf(model.getUsername()),
                String.valueOf(model.getUrl()),
                String.valueOf(model.getHost()),
                String.valueOf(model.getProtocol()),
                String.valueOf(model.getProfileName())
        };
        Log.i("query", " " + selectQuery);
        Cursor idcursor = null;
        try {
            database = getReadableDatabase();
            if (database != null) {
                idcursor = database.rawQuery(selectQuery, selectionArgs);
            }

            if (idcursor != null && idcursor.moveToFirst()) {
                // LIMIT 1 means this loop runs at most once.
                do {
                    id = idcursor.getString(idcursor.getColumnIndex("userid"));
                } while (idcursor.moveToNext());
            }
        } catch (Exception e) {
            // Returning here still runs finally, which closes the cursor and the handle.
            return "-1";
        } finally {
            if (idcursor != null) {
                idcursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return id;
    }

    @Nullable
    public final MultiUserDBModel getUserById(@Nullable String userId) {
        // Same transaction pattern as getAllUsers, but it builds at most one model.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        MultiUserDBModel model = null;

        if (db != null) {
            db.beginTransaction();
        }
        String selectQuery = "SELECT *FROM multi_users WHERE userid=?";
        Log.i("query", MULTI_USER_STRING + selectQuery);
        try {
            if (db != null) {
                // A null userId is sent as the text "null".
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});
            }
            // With no matching row the model stays null and null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                model = new MultiUserDBModel();
                model.setPassword(cursor.getString(cursor.getColumnIndex("userid")));
                model.setHost(cursor.getString(cursor.getColumnIndex("password")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("username")));
                model.setUsername(cursor.getString(cursor.getColumnIndex("name")) == null ? ""
                        : cursor.getString(cursor.getColumnIndex("name")));
                model.setProtocol(cursor.getString(cursor.getColumnIndex("url")));
                model.setProfileName(cursor.getString(cursor.getColumnIndex("type")));
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MultiUserDatabase", "getuser()->" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return model;
    }

    /**
     * Returns true only when at least one row was removed; because userid is the primary key, at
     * most one can match.
     */
    public final boolean deleteUser(@Nullable String userid) {
        boolean isAdded = false;
        try {
            database = getWritableDatabase();
            // A null handle counts as zero rows deleted.
            int delete = database != null
                    ? database.delete("multi_users", "userid=?", new String[]{String.valueOf(userid)})
                    : 0;
            if (delete > 0) {
                isAdded = true;
            }
        } catch (Exception e) {
            Log.e("MultiUserDatabase", "removeProfile()->" + e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return isAdded;
    }

    /**
     * Returns 1 when the row with that userid was changed, 0 when none matches or the handle is
     * null, and -1 if the update throws.
     */
    public final int updateUser(@NotNull MultiUserDBModel model) {
        int returnValue = -1;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", model.getUrl());
            values.put("password", model.getHost());
            values.put("url", model.getProtocol());
            values.put("name", model.getUsername());

            // The row is chosen by getPassword, which carries the userid; type is not written, so
            // it keeps its stored value.
            returnValue = database != null
                    ? database.update("multi_users", values, "userid=?",
                            new String[]{String.valueOf(model.getPassword())})
                    : 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MultiUserDatabase", "updateProfile()->" + e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return returnValue;
    }

    public final void insertUser(@NotNull MultiUserDBModel model) {
        // Opened outside the try, so a failure to open reaches the caller, unlike failures during
        // the insert.
        database = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A new id from BackupManager is always used, so the model's own userid (getPassword)
            // is ignored here.
            values.put("userid", BackupManager.INSTANCE.generateUniqueId());
            values.put("username", model.getUrl());
            values.put("password", model.getHost());
            values.put("url", model.getProtocol());
            values.put("name", model.getUsername());
            values.put("type", model.getProfileName());

            // Inserting Row
            if (database != null) {
                // The insert result is not checked, so the caller is not told whether a row was
                // added.
                database.insert("multi_users", null, values);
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
     * Uses the same five-field match as getUserId, but only counts the rows, so any match gives
     * true.
     */
    public final boolean userExists(@NotNull MultiUserDBModel model) {
        boolean isAdded = false;
        String selectQuery = "SELECT  * FROM multi_users WHERE username =? AND name =? AND password =? AND url =? AND type =?";
        String[] selectionArgs = new String[]{
                String.valueOf(model.getUrl()),
                String.valueOf(model.getUsername()),
                String.valueOf(model.getHost()),
                String.valueOf(model.getProtocol()),
                String.valueOf(model.getProfileName())
        };
        Log.i("query", " " + selectQuery);
        Cursor cursor = null;
        int count;
        try {
            database = getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(selectQuery, selectionArgs);
            }
            count = cursor != null ? cursor.getCount() : 0;
        } catch (SQLException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        if (count > 0) {
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * Keeps each model's own userid from getPassword instead of generating one, so a list read by
     * getAllUsers can be written back with the same ids.
     */
    public final void insertAllUsers(@NotNull ArrayList<MultiUserDBModel> list) {
        try {
            database = getWritableDatabase();
            // One ContentValues is reused, and each pass overwrites all six keys, so no value
            // carries over from the previous model.
            ContentValues values = new ContentValues();
            for (MultiUserDBModel model : list) {
                values.put("username", model.getUrl());
                values.put("password", model.getHost());
                values.put("url", model.getProtocol());
                values.put("name", model.getUsername());
                values.put("type", model.getProfileName());
                values.put("userid", model.getPassword());
                if (database != null) {
                    // If the userid already exists, the primary key rejects the row;
                    // SQLiteDatabase.insert reports this by returning -1 instead of throwing, so
                    // that row is skipped and the loop continues.
                    database.insert("multi_users", null, values);
                }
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
        // Runs when SQLiteOpenHelper finds no schema, and also after the drops in resetDatabase
        // and onUpgrade.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any file below version 3 loses every stored row; the table is recreated empty before
        // navigateToEnter is called.
        if (oldVersion < 3) {
            try {
                db.execSQL("DROP TABLE IF EXISTS multi_users");
                onCreate(db);
                AppUtils.navigateToEnter(context);
            } catch (Exception e) {
                // Errors are printed and do not leave onUpgrade.
                e.printStackTrace();
            }
        }
    }

    // Lazily creates the shared helper on first access
    public static final class InstanceHolder {
        /**
         * Private, so only the outer class's static accessor field creates a holder.
         */
        private InstanceHolder() {
        }

        @NotNull
        public final MultiUserDbHelper getOrCreateInstance() {
            // The first call builds a helper from AppActivity.companion's context and stores it in
            // sInstance; later calls return that same object until setInstance replaces it.
            if (getValue() == null) {
                setValue(new MultiUserDbHelper(AppActivity.companion.getContext()));
            }
            return getValue();
        }

        @Nullable
        public final MultiUserDbHelper getValue() {
            return sInstance;
        }

        /**
         * Writes through to the outer class's static sInstance slot.
         */
        public final void setValue(@Nullable MultiUserDbHelper helper) {
            MultiUserDbHelper.setInstance(helper);
        }
    }
}
