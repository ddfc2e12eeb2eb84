/*
 * Stores parental-control data in a SQLite database through SQLiteOpenHelper, in two tables:
 * locked-category rows with user id, category type, id and name, and per-user password rows. Most
 * reads, deletes and updates are limited to the user id from UserSession, unless a caller passes
 * "all". Each data method gets a handle from the helper, does its work, and closes that handle
 * before returning, so no connection stays open between calls. Several of them wrap their work in
 * a transaction. A single shared instance is created lazily by the companion's getInstance, using
 * the context that AppActivity's companion supplies.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentalControlDb extends SQLiteOpenHelper {
    @Nullable
    private final Context context;

    /**
     * Shared handle. hasCategory, resetTables and the query, delete and password methods reassign
     * it on entry and close it in their finally blocks. saveCategory and insertCategories use a
     * local handle instead.
     */
    @Nullable
    private SQLiteDatabase database;

    /**
     * Backing field for the lazily created singleton, read and written only through the static
     * accessors at the end of the class.
     */
    @Nullable
    private static ParentalControlDb instance;
    /**
     * Built with the marker constructor, which is passed null.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    public ParentalControlDb(@Nullable Context context) {
        // The schema version is 2 and no cursor factory is used. The helper calls onCreate on
        // first open of a new file, and onUpgrade when an existing file has a lower version.
        super(context, "parental_controls_databases.db", null, 2);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable SQLiteDatabase sQLiteDatabase) {
        // Both tables are created on the same handle. A null handle makes this method do nothing.
        if (sQLiteDatabase != null) {
            sQLiteDatabase.execSQL(SqlQueryBuilder.INSTANCE.createParentalControlTable());
        }
        if (sQLiteDatabase != null) {
            sQLiteDatabase.execSQL(SqlQueryBuilder.INSTANCE.createParentalControlsPasswordTable());
        }
    }

    @Override
    public void onUpgrade(@Nullable SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2) {

            try {
                // Upgrading from any version below 2 drops both tables and recreates them, so
                // every stored category and password is discarded rather than migrated. The
                // upgrade's own handle is used and left open.
                dropAndCreate(sQLiteDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Inserts one row inside its own transaction. With isDrop true the row goes to the password
     * table; otherwise it goes to the category table. Returns the new row id, or -1 when the
     * insert fails or no handle is available.
     */
    public final long saveCategory(@NotNull CategoryModel ob, boolean isDrop) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        long result = -1;
        if (writableDatabase != null) {
            writableDatabase.beginTransaction();
        }

        try {
            ContentValues cVal = new ContentValues();
            // The session's user id is stored here, not the model's own user id, unlike
            // insertCategories.
            cVal.put("userid", UserSession.INSTANCE.getUserId());

            if (isDrop) {
                // In password mode the value from getParentId is written to the password column,
                // and no category columns are set.
                cVal.put("password", ob.getParentId());
            } else {
                cVal.put("category_id", ob.getCategoryId());

                cVal.put("category_type", ob.getCategoryType());

                cVal.put("category_name", ob.getCategoryName());
            }
            if (writableDatabase != null) {
                result = writableDatabase.insert(isDrop ? "table_parental_controls_password"
                        : "table_parental_control", null, cVal);
            }
            if (writableDatabase != null) {
                // Marks the transaction successful so endTransaction commits. If an exception
                // skips this step, endTransaction rolls the insert back.
                writableDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
            }

            if (writableDatabase != null) {
                // Closes the helper's connection. The next getWritableDatabase or
                // getReadableDatabase call reopens it.
                writableDatabase.close();
            }
        }

        return result;

    }

    /**
     * With isList true, returns whether the session user has any locked category at all. Otherwise
     * it checks for an exact type-and-id match for that user. Any exception yields false.
     */
    public final boolean hasCategory(@Nullable String type, @Nullable String id, boolean isList) {
        boolean result = false;
        database = getReadableDatabase();

        String selectQuery;
        String[] selectArgs;

        if (isList) {
            selectQuery = "SELECT * FROM table_parental_control WHERE userid=?";
            selectArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        } else {
            selectQuery = "SELECT * FROM table_parental_control WHERE userid=? AND category_type=? AND category_id=?";
            // String.valueOf turns a null type or id into the text "null", so a null argument only
            // matches rows that store that literal text.
            selectArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), String.valueOf(type), String.valueOf(id)};
        }

        Cursor cursor = null;

        try {
            cursor = database != null ? database.rawQuery(selectQuery, selectArgs) : null;

            if (cursor != null) {
                // The return value of moveToFirst is ignored; getCount alone decides the result.
                cursor.moveToFirst();
            }
            int count = cursor != null ? cursor.getCount() : 0;
            result = count > 0;
        } catch (Exception ignored) {
            // a failed lookup counts as not found
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Drops the password table, then the category table, and recreates both through onCreate on
     * the same handle. IF EXISTS lets this run even when a table is already gone.
     */
    private void dropAndCreate(@Nullable SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS table_parental_controls_password");
            db.execSQL("DROP TABLE IF EXISTS table_parental_control");
            onCreate(db);
        }
    }

    public final void resetTables() {
        // A fresh handle each time: the field may hold one an earlier method has closed.
        database = getWritableDatabase();
        try {
            dropAndCreate(database);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Inserts every model in one transaction and returns the row id of the last insert. An empty
     * list returns -1, and so does a failed last insert.
     */
    public final long insertCategories(@NotNull ArrayList<CategoryModel> list) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        long result = -1;
        if (writableDatabase != null) {
            writableDatabase.beginTransaction();
        }
        try {
            for (CategoryModel ob : list) {
                ContentValues cVal = new ContentValues();
                // Each row takes the user id carried by its model, so rows for other users can be
                // written here.
                cVal.put("userid", ob.getUserId());
                cVal.put("category_id", ob.getCategoryId());

                cVal.put("category_type", ob.getCategoryType());

                cVal.put("category_name", ob.getCategoryName());

                if (writableDatabase != null) {
                    // Overwritten on every pass, so earlier row ids are discarded.
                    // SQLiteDatabase.insert reports a rejected row as -1 rather than throwing, and
                    // the loop continues.
                    result = writableDatabase.insert("table_parental_control", null, cVal);
                }
            }
            if (writableDatabase != null) {
                // Any exception before this point rolls back every row inserted in this call.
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

        return result;
    }

    @Nullable
    public final ArrayList<CategoryModel> queryCategories(@NotNull String categoryType, boolean isCategoryList) {
        ArrayList<CategoryModel> list = new ArrayList<>();
        database = getReadableDatabase();

        if (database != null) {
            // The transaction on the read handle is ended in finally. It counts as successful only
            // if every row was read.
            database.beginTransaction();
        }
        String QueryString = "";
        String[] queryArgs = null;
        if (isCategoryList) {
            QueryString = "SELECT * FROM table_parental_control WHERE userid=?";
            queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        } else if (Intrinsics.areEqual(categoryType, "all")) {
            QueryString = "SELECT * FROM table_parental_control";
        } else if (categoryType.length() > 0) {
            QueryString = "SELECT * FROM table_parental_control WHERE userid=? AND category_type=?";
            queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), categoryType};

        } else {
            QueryString = "SELECT * FROM table_parental_control WHERE userid=?";
            queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        }

        Cursor cursor = null;
        try {

            cursor = database != null ? database.rawQuery(QueryString, queryArgs) : null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryModel ob = new CategoryModel();
                        // getColumnIndex returns -1 for a missing column, and getString then
                        // throws. The catch below turns that into a null result.
                        ob.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                        ob.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                        ob.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                        ob.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                        list.add(ob);
                    } while (cursor.moveToNext());
                }
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before the return: it closes the cursor, ends the
            // transaction unsuccessfully and closes the handle.
            return null;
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
     * Deletes the session user's rows with this category id. Returns the number removed: 0 when
     * none match, -1 on an exception.
     */
    public final int deleteCategory(@Nullable String id) {
        int result = 0;
        database = getWritableDatabase();
        try {
            if (database != null) {
                result = database.delete("table_parental_control", "category_id=? AND userid=?",
                        new String[]{String.valueOf(id), String.valueOf(UserSession.INSTANCE.getUserId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    @Nullable
    public final String getPassword(@NotNull String from) {
        String password = "";
        database = getReadableDatabase();

        if (database != null) {
            database.beginTransaction();
        }
        String QueryString = "";
        String[] queryArgs = null;
        // "all" reads the first row in the table, whichever user it belongs to.
        if (Intrinsics.areEqual(from, "all")) {
            QueryString = "SELECT * FROM table_parental_controls_password";
        } else {
            QueryString = "SELECT * FROM table_parental_controls_password WHERE userid=?";
            queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        }

        Cursor cursor = null;
        try {

            cursor = database != null ? database.rawQuery(QueryString, queryArgs) : null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    password = cursor.getString(cursor.getColumnIndex("password"));
                }
            }
            if (database != null) {
                database.setTransactionSuccessful();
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

        return password;
    }

    /**
     * Returns the number of rows changed, or -1 on an exception. The count is 0 when the session
     * user has no password row yet, because update never inserts one.
     */
    public final int updatePassword(@NotNull String password) {

        database = getWritableDatabase();
        try {
            ContentValues cVal = new ContentValues();
            cVal.put("password", password);
            // The update count is computed before the finally block closes the handle.
            return database != null ? database.update("table_parental_controls_password", cVal, "userid=?",
                    new String[]{String.valueOf(UserSession.INSTANCE.getUserId())}) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    @Nullable
    public final ArrayList<CategoryModel> loadCategories(@NotNull String categoryType, boolean isCategoryList) {
        ArrayList<CategoryModel> list = new ArrayList<>();
        database = getReadableDatabase();

        if (database != null) {
            database.beginTransaction();
        }
        String QueryString = "";
        String[] queryArgs = null;
        if (isCategoryList) {
            QueryString = "SELECT * FROM table_parental_control WHERE userid=?";
            queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};
        } else {
            if (Intrinsics.areEqual(categoryType, "all")) {
                QueryString = "SELECT * FROM table_parental_control";
            } else if (categoryType.length() > 0) {
                QueryString = "SELECT * FROM table_parental_control WHERE userid=? AND category_type=?";
                queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId()), categoryType};
            } else {
                QueryString = "SELECT * FROM table_parental_control WHERE userid=?";
                queryArgs = new String[]{String.valueOf(UserSession.INSTANCE.getUserId())};

            }
        }


        Cursor cursor = null;
        try {

            cursor = database != null ? database.rawQuery(QueryString, queryArgs) : null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryModel ob = new CategoryModel();
                        ob.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                        ob.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                        ob.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
                        ob.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                        list.add(ob);
                    } while (cursor.moveToNext());
                }
            }
            if (database != null) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Rows read before the failure stay in the returned list. The transaction is ended
            // without being marked successful.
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

    public static final class Companion {

        private Companion() {
        }

        /**
         * Constructor that the static Companion field calls, passing null for the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ParentalControlDb getInstance() {
            if (getInstanceOrNull() == null) {
                setInstance(new ParentalControlDb(AppActivity.companion.getContext()));
            }
            ParentalControlDb parentalControlDb = getInstanceOrNull();
            Intrinsics.checkNotNull(parentalControlDb);
            return parentalControlDb;
        }

        @Nullable
        public final ParentalControlDb getInstanceOrNull() {
            return ParentalControlDb.getInstance();
        }

        public final void setInstance(@Nullable ParentalControlDb parentalControlDb) {
            ParentalControlDb.setInstance(parentalControlDb);
        }
    }

    @Nullable
    public static final ParentalControlDb getInstance() {
        return instance;
    }

    /**
     * Static setter for the singleton field, used by the companion's setInstance.
     */
    public static final void setInstance(@Nullable ParentalControlDb parentalControlDb) {
        instance = parentalControlDb;
    }
}
