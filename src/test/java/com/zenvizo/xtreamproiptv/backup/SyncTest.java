/*
 * Checks the UploadWorker sync. Launching the app must have enqueued at least two workers under
 * the UploadWorker tag. A 403 from the licence server must still count as success and leave the
 * stored session unchanged. The second test points AppSettings at a local HttpServer that answers
 * every path with 403 and a status body, then runs one worker directly through doWork. The finally
 * block restores the original URL and stops the server, so later tests see the normal setting.
 */
package com.zenvizo.xtreamproiptv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.UploadWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The background sync the Application starts: the licence server refuses, nothing is written. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Blocks on the future that WorkManager returns and rethrows any checked failure unchecked, so
     * the tests can call this inline.
     */
    private static List<WorkInfo> uploads(Application app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker.class.getName()).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs one enqueued upload the way WorkManager's executor calls it. */
    private static ListenableWorker.Result runUpload(Application app) {
        // Builds the parameters WorkManager would pass: a random id, empty input, no tags, run
        // attempt 1, a single-thread executor and the default factory, with the remaining
        // collaborators null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // Calls doWork on the test thread, bypassing WorkManager's queue and constraints.
        return new UploadWorker(app, params).doWork();
    }

    @Test
    public void syncWorkersAreEnqueuedAtLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // AppActivity.onCreate enqueued the secondary sync and the main sync (and the optional one
        // when automatic data updates are off).
        assertTrue(uploads(app).size() >= 2);
    }

    @Test
    public void refusedAnswerWritesNothingEvenWithAStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            asked.incrementAndGet();
            byte[] body = "{\"fields\":{\"status\":{\"stringValue\":\"inactive\"}}}".getBytes(StandardCharsets.UTF_8);
            // The body carries a status even though the code is 403; the assertions below show
            // that such an answer is not taken as that status.
            ex.sendResponseHeaders(403, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
        String licenceServer = AppSettings.INSTANCE.getLicenceServerUrl();
        try {
            AppSettings.INSTANCE.setLicenceServerUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            assertEquals(ListenableWorker.Result.success(), runUpload(app));
            // Exactly one request was made, so doWork asks only once.
            assertEquals(1, asked.get());
            // isActive stays true: the inactive status in the refused body is never written to the
            // session.
            assertTrue(UserSession.INSTANCE.getIsActive());
        } finally {
            AppSettings.INSTANCE.setLicenceServerUrl(licenceServer);
            refusing.stop(0);
        }
    }
}
