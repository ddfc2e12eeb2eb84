/*
 * Stores program guide entries in a local SQLite table and reads them back by channel. One shared
 * helper is created lazily through the companion from the application context. Callers empty the
 * table with resetTable, bulk-load entries with insertPrograms in one transaction, and query one
 * channel with getProgramsForChannel. The insert and query methods each put a fresh handle into
 * the shared database field and close it in their finally block. Errors are printed and swallowed,
 * so callers get Unit or a possibly incomplete list rather than an exception.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.models.EpgProgram;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpgDatabase extends SQLiteOpenHelper {

    @Nullable
    private static EpgDatabase instance;
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Schema for the single epg table. The id column is never supplied on insert, so SQLite
     * assigns it. The column order here fixes the cursor indices used in getProgramsForChannel.
     */
    private String createTableSql;
    @Nullable
    private SQLiteDatabase database;

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final EpgDatabase getOrCreateInstance() {
            // Builds the helper on the first call. Later calls return the same object until
            // setInstance replaces or clears it.
            if (peekInstance() == null) {
                setInstance(new EpgDatabase(AppActivity.companion.getContext()));
            }
            EpgDatabase epgDatabase = peekInstance();
            Intrinsics.checkNotNull(epgDatabase);
            return epgDatabase;
        }

        @Nullable
        public final EpgDatabase peekInstance() {
            return EpgDatabase.getInstance();
        }

        public final void setInstance(@Nullable EpgDatabase epgDatabase) {
            EpgDatabase.setInstance(epgDatabase);
        }
    }


    public EpgDatabase(@Nullable Context context) {
        // Version 1 with an empty onUpgrade, so onCreate runs only when the database file does not
        // yet exist.
        super(context, "epgdatabase.db", null, 1);
        this.createTableSql = "CREATE TABLE IF NOT EXISTS epg(id_epg_auto INTEGER PRIMARY KEY,title TEXT,start TEXT,stop TEXT,description TEXT,channel_id TEXT)";
    }

    @Nullable
    public final static EpgDatabase getInstance() {
        return instance;
    }

    public final static void setInstance(@Nullable EpgDatabase epgDatabase) {
        instance = epgDatabase;
    }

    @Nullable
    public final Unit insertPrograms(@Nullable List<EpgProgram> list) {
        try {
            try {
                this.database = getWritableDatabase();
                SQLiteDatabase writableDatabase = this.database;
                if (writableDatabase != null) {
                    writableDatabase.beginTransaction();
                }
                // One ContentValues is reused for every row. Each pass overwrites the same five
                // keys, so every insert writes only the current program's values.
                ContentValues contentValues = new ContentValues();
                if (!(list == null || list.isEmpty())) {
                    for (Object item : list) {
                        // Null entries are skipped without stopping the batch.
                        if (item != null) {
                            EpgProgram epgProgram = (EpgProgram) item;
                            contentValues.put("title", epgProgram.getTitle());
                            contentValues.put("start", epgProgram.getStart());
                            contentValues.put("stop", epgProgram.getStop());
                            contentValues.put("description", epgProgram.getDescription());
                            contentValues.put("channel_id", epgProgram.getChannelId());
                            SQLiteDatabase insertDatabase = this.database;
                            if (insertDatabase != null) {
                                insertDatabase.insert("epg", null, contentValues);
                            }
                        }
                    }
                }
                SQLiteDatabase committingDatabase = this.database;
                if (committingDatabase != null) {
                    // Success is marked only after every row has been inserted. If an exception
                    // occurs on, say, the third of five programs, this line is skipped and
                    // endTransaction rolls back all five rows.
                    committingDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Unit.INSTANCE;
        } finally {
            // The transaction must end before the handle is closed. Both checks use the field,
            // which may still be null if getWritableDatabase itself threw.
            SQLiteDatabase transactionDatabase = this.database;
            if (transactionDatabase != null) {
                transactionDatabase.endTransaction();
            }
            SQLiteDatabase closingDatabase = this.database;
            if (closingDatabase != null) {
                closingDatabase.close();
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(@NotNull SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL(this.createTableSql);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    @Nullable
    public final Unit resetTable() {
        try {
            // Drops the table and recreates it through onCreate, giving an empty table with the
            // same schema. Unlike the other two methods, this one leaves the handle open.
            this.database = getWritableDatabase();
            SQLiteDatabase writableDatabase = this.database;
            if (writableDatabase != null) {
                writableDatabase.execSQL("DROP TABLE IF EXISTS epg");
            }
            SQLiteDatabase recreateDatabase = this.database;
            if (recreateDatabase != null) {
                onCreate(recreateDatabase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }

    @NotNull
    public final ArrayList<EpgProgram> getProgramsForChannel(@NotNull String channelID) {
        Intrinsics.checkNotNullParameter(channelID, "channelID");
        ArrayList<EpgProgram> programs = new ArrayList<>();
        // The channel id is bound as a parameter rather than concatenated into the SQL. There is
        // no ORDER BY, so rows come back in whatever order SQLite returns.
        String query = "SELECT * FROM epg WHERE channel_id=?";
        Cursor cursor = null;
        try {
            try {
                this.database = getReadableDatabase();
                SQLiteDatabase readableDatabase = this.database;
                if (readableDatabase != null) {
                    cursor = readableDatabase.rawQuery(query, new String[]{channelID});
                }
                // moveToFirst is false when no rows match, and an empty list is then returned.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        EpgProgram epgProgram = new EpgProgram();
                        // Reads by position from the schema: index 0 is the auto id and is
                        // skipped, then 1 title, 2 start, 3 stop, 4 description, 5 channel_id.
                        epgProgram.setTitle(cursor.getString(1));
                        epgProgram.setStart(cursor.getString(2));
                        epgProgram.setStop(cursor.getString(3));
                        epgProgram.setDescription(cursor.getString(4));
                        epgProgram.setChannelId(cursor.getString(5));
                        programs.add(epgProgram);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return programs;
        } finally {
            // The cursor is closed before the database it reads from. This runs even when the
            // query throws, after any rows already read have been added to the list.
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase closingDatabase = this.database;
            if (closingDatabase != null) {
                closingDatabase.close();
            }
        }
    }
}
