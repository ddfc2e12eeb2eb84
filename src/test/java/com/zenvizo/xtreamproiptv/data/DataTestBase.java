/*
 * Base for the store tests: before each test it takes Robolectric's application and nulls the
 * static instances of the stream, recent-watch, parental, multi-user and EPG stores. It then
 * empties the four CacheManager caches and sets the session user to u1. The static helpers build
 * bare models that carry only the fields the tests read.
 */
package com.zenvizo.xtreamproiptv.data;

import android.content.Context;

import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.CacheManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Common set-up: the shared store helpers are dropped so each test opens its own app's files. */
public abstract class DataTestBase {

    /**
     * Set again before each test; subclasses pass it to the store constructors.
     */
    protected Context app;

    @Before
    public void resetStores() {
        app = RuntimeEnvironment.getApplication();
        // Static instances outlive a single test, so without these nulls a later test could reach
        // rows or caches left by an earlier one.
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
        RecentWatchDatabase.Companion.setInstance(null);
        ParentalControlDb.setInstance(null);
        MultiUserDbHelper.setInstance(null);
        EpgDatabase.setInstance(null);
        CacheManager.LiveCache.Companion.getInstance().clearCache();
        CacheManager.MovieCache.Companion.getInstance().clearCache();
        CacheManager.SeriesCache.Companion.getInstance().clearCache();
        CacheManager.BackdropCache.Companion.getInstance().clearCache();
        // Every test starts as u1; the per-user tests switch to u2 to show the rows are kept
        // apart.
        UserSession.INSTANCE.setUserId("u1");
    }

    /**
     * The category type is left unset; callers set it where the store needs it.
     */
    protected static CategoryModel category(String id, String name) {
        CategoryModel c = new CategoryModel();
        c.setCategoryId(id);
        c.setCategoryName(name);
        return c;
    }

    protected static StreamDataModel stream(String id, String name, String categoryId, String type) {
        StreamDataModel s = new StreamDataModel();
        s.setStreamId(id);
        s.setName(name);
        s.setCategoryId(categoryId);
        s.setStreamType(type);
        // The added value is the id appended to a fixed prefix, so 201 gives a smaller value than
        // 209, which is the order the recently-added test expects.
        s.setAdded("17000000" + id);
        return s;
    }
}
