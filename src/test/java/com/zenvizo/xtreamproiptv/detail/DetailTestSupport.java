/*
 * Helpers for the detail tests: start an XtreamServer over the files under stubs/xtream/data, log
 * in through XtreamApiClient, and import one list into StreamDatabaseHelper. Both network helpers
 * turn the client's callbacks into a flag or a list and block with await until it is set, so
 * callers get a finished result. MovieDetailTest calls startAndLogIn first and passes importList
 * the URL that AppPrefs holds after the log-in.
 */
package com.zenvizo.xtreamproiptv.detail;

import static com.zenvizo.xtreamproiptv.TestWait.await;

import android.app.Application;

import com.zenvizo.xtreamproiptv.callbacks.ListLoadListener;
import com.zenvizo.xtreamproiptv.callbacks.MessageListener;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;
import stubs.xtream.XtreamServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;

/** Log-in to the stand-in server and the import's store step for movies and series. */
final class DetailTestSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private DetailTestSupport() {
    }

    static XtreamServer startAndLogIn() throws Exception {
        XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"));
        // Port 0 lets the system choose a free port, which server.port() then reports.
        server.start(0);
        // A one-element array gives the anonymous listener a flag it can set from inside.
        boolean[] done = new boolean[1];
        XtreamApiClient.INSTANCE.loginWithUrl(RuntimeEnvironment.getApplication(), "demo", "demo123",
            "http://127.0.0.1:" + server.port() + "/", new MessageListener() {
                @Override
                public void onDismissed() {
                    // Either callback ends the wait; the outcome of the log-in is not checked
                    // here.
                    done[0] = true;
                }

                @Override
                public void onMessage(String message) {
                    done[0] = true;
                }
            });
        await(() -> done[0]);
        return server;
    }

    /** Fetches a list as the import does and stores it as the import does; returns it. */
    static ArrayList<StreamDataModel> importList(String action, String type, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first delivery is used. A failure adds an empty list so the wait still ends,
        // and the empty list is stored and returned.
        ArrayList<ArrayList<StreamDataModel>> got = new ArrayList<>();
        ListLoadListener listener = new ListLoadListener() {
            @Override
            public void onCategoriesLoaded(ArrayList<CategoryModel> categories, String tag) {
            }

            @Override
            public void onItemsLoaded(ArrayList<StreamDataModel> streams, String tag) {
                got.add(streams);
            }

            @Override
            public void onFailure(String tag) {
                got.add(new ArrayList<>());
            }
        };
        // Series go through fetchSeries and everything else through fetchStreams; the action
        // doubles as the callback tag.
        if (action.equals("get_series")) {
            XtreamApiClient.INSTANCE.fetchSeries(url, listener, action);
        } else {
            XtreamApiClient.INSTANCE.fetchStreams(url, listener, action);
        }
        await(() -> !got.isEmpty());
        // Stored in the table named by type, the same call the store tests use.
        new StreamDatabaseHelper(app).insertStreams(got.get(0), type, false);
        return got.get(0);
    }

    static StreamDataModel find(ArrayList<StreamDataModel> list, String id) {
        for (StreamDataModel m : list) {
            // Series rows are matched on their series id. A missing id throws AssertionError, so
            // the calling test fails.
            if (id.equals(m.getStreamId()) || id.equals(m.getSeriesId())) {
                return m;
            }
        }
        throw new AssertionError("no " + id);
    }
}
