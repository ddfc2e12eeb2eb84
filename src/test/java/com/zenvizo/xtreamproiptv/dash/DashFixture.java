/*
 * Imports the local XtreamServer's six lists into the app's stores the way an import would, so
 * dashboard tests start from stored data. importFrom clears process-wide singletons, points
 * AppPrefs at the server and starts one fetch at a time with this object as the listener. It then
 * polls has() until the callback for that tag has stored its rows and recorded the tag in done.
 * Only after that does it start the next fetch. Each callback derives the store kind from the tag,
 * replaces that kind's rows and marks the tag under the object's lock.
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;

import com.zenvizo.xtreamproiptv.callbacks.ListLoadListener;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills the stores as the import leaves them: the stand-in server's lists fetched through
 * XtreamApiClient and saved with the same StreamDatabaseHelper calls as ImportActivity.
 */
final class DashFixture implements ListLoadListener {
    /**
     * Tags of finished steps. The callbacks write to it and the polling loop reads it, always
     * while holding this object's monitor.
     */
    private final Set<String> done = new HashSet<>();

    /** Process-wide helpers and caches outlive a test's Application: start each test afresh. */
    static void reset() {
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
        RecentWatchDatabase.Companion.setInstance(null);
        ParentalControlDb.Companion.setInstance(null);
        AppUtils.clearAllCaches();
    }

    /**
     * Needs a running server on the given port. The first cell of each step picks the call: "c"
     * fetches categories, "s" fetches streams and anything else fetches series. The second cell is
     * both the API action and the tag the callback reports.
     */
    static void importFrom(int port) {
        reset();
        String url = "http://127.0.0.1:" + port;
        AppPrefs.INSTANCE.setUrl(url);
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        DashFixture fixture = new DashFixture();
        // One request at a time, as ImportActivity chains them.
        String[][] steps = {{"c", "get_vod_categories"}, {"s", "get_vod_streams"}, {"c", "get_series_categories"},
                {"x", "get_series"}, {"c", "get_live_categories"}, {"s", "get_live_streams"}};
        for (String[] step : steps) {
            switch (step[0]) {
                case "c":
                    XtreamApiClient.INSTANCE.fetchCategories(url, fixture, step[1]);
                    break;
                case "s":
                    XtreamApiClient.INSTANCE.fetchStreams(url, fixture, step[1]);
                    break;
                default:
                    XtreamApiClient.INSTANCE.fetchSeries(url, fixture, step[1]);
                    break;
            }
            // The tag is checked again after the wait, so a step that never reported fails with
            // its own name.
            waitFor(() -> fixture.has(step[1]));
            if (!fixture.has(step[1])) {
                throw new AssertionError("import step failed: " + step[1]);
            }
        }
    }

    /**
     * Synchronized like the adds in the callbacks, so a tag added under the lock is seen by the
     * polling loop.
     */
    private synchronized boolean has(String tag) {
        return done.contains(tag);
    }

    /**
     * For example, "get_vod_streams" gives "movie" and "get_series" gives "series". Any tag
     * containing neither "vod" nor "series", such as "get_live_categories", gives "live".
     */
    private static String kind(String tag) {
        return tag.contains("vod") ? "movie" : tag.contains("series") ? "series" : "live";
    }

    @Override
    public void onCategoriesLoaded(ArrayList<CategoryModel> categories, String tag) {
        // The old categories of this kind are deleted before the new ones are inserted. The tag is
        // marked only after both calls return, so has() never reports a step whose rows are not
        // yet written.
        StreamDatabaseHelper.Companion.getInstance().deleteCategories(kind(tag));
        StreamDatabaseHelper.Companion.getInstance().insertCategories(categories, kind(tag), false);
        synchronized (this) {
            done.add(tag);
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<StreamDataModel> items, String tag) {
        // Series lists also arrive here, since kind maps their tag to "series". The table is reset
        // before the insert, and the tag is marked last.
        StreamDatabaseHelper.Companion.getInstance().resetTable(kind(tag));
        StreamDatabaseHelper.Companion.getInstance().insertStreams(items, kind(tag), false);
        synchronized (this) {
            done.add(tag);
        }
    }

    @Override
    public void onFailure(String tag) {
        // If this runs off the test thread, the error does not reach importFrom. The step then
        // stays unmarked, and the check after the wait fails it.
        throw new AssertionError("fetch failed: " + tag);
    }
}
