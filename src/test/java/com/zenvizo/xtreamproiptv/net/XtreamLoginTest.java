package com.zenvizo.xtreamproiptv.net;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity;
import com.zenvizo.xtreamproiptv.callbacks.MessageListener;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.XtreamApiClient;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.nio.file.Paths;

/** The three log-in paths of XtreamApiClient against the stand-in server, and their error messages. */
@RunWith(RobolectricTestRunner.class)
public class XtreamLoginTest {

    private XtreamServer server;
    private Application app;

    /** Records what the log-in reports. */
    static class Result implements MessageListener {
        boolean dismissed;
        String message;

        @Override
        public void onDismissed() {
            dismissed = true;
        }

        @Override
        public void onMessage(String message) {
            this.message = message;
        }

        boolean done() {
            return dismissed || message != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newAccountLogInStoresUserServerAndProfile() throws Exception {
        Result result = new Result();
        // typed without scheme and slash, under a host name: the stored base comes from server_info
        XtreamApiClient.INSTANCE.loginWithCredentials(app, "demo", "demo123", "Home",
            "localhost:" + server.port(), false, result);
        await(result::done);

        assertTrue(result.message, result.dismissed);
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());
        assertEquals("demo", AppPrefs.INSTANCE.getUsername());
        assertEquals("Active", AppPrefs.INSTANCE.getStatus());
        assertEquals("xtream code api", UserSession.INSTANCE.getLoginType());
        MultiUserDBModel saved = new MultiUserDbHelper(app).getUserById(UserSession.INSTANCE.getUserId());
        assertNotNull(saved);
        assertEquals("demo", saved.getUrl());
        assertEquals("http://localhost:" + server.port() + "/", saved.getProtocol());
    }

    @Test
    public void savedProfileLogInOpensTheImport() throws Exception {
        MultiUserDBModel model = new MultiUserDBModel();
        model.setUrl("demo");
        model.setHost("demo123");
        model.setProtocol("http://localhost:" + server.port() + "/");
        model.setUsername("Home");
        model.setProfileName("xtream code api");
        MultiUserActivity activity = Robolectric.buildActivity(MultiUserActivity.class).setup().get();

        activity.selectProfile(model);
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());
        assertTrue(new MultiUserDbHelper(app).userExists(model));
        assertTrue(Long.parseLong(AppPrefs.INSTANCE.getExpDate()) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void refreshRewritesTheAccountData() throws Exception {
        Result result = new Result();
        XtreamApiClient.INSTANCE.loginWithUrl(app, "demo", "demo123", "http://localhost:" + server.port() + "/", result);
        await(result::done);

        assertTrue(result.message, result.dismissed);
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());
        assertEquals("2", AppPrefs.INSTANCE.getMaxConnection());
        assertEquals("No", AppPrefs.INSTANCE.getIsTrail());
    }

    @Test
    public void refusedLogInsGiveTheCodesMessagesAndStoreNothing() throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/";
        Result wrongPassword = new Result();
        XtreamApiClient.INSTANCE.loginWithCredentials(app, "demo", "nope", "", base, false, wrongPassword);
        await(wrongPassword::done);
        assertEquals(app.getString(R.string.validation_un_pw_error), wrongPassword.message);

        Result expired = new Result();
        XtreamApiClient.INSTANCE.loginWithCredentials(app, "expired", "expired123", "", base, false, expired);
        await(expired::done);
        assertEquals(app.getString(R.string.account_expire), expired.message);

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Result badUrl = new Result();
        XtreamApiClient.INSTANCE.loginWithCredentials(app, "demo", "demo123", "", "127.0.0.1:" + closed, false, badUrl);
        await(badUrl::done);
        assertEquals("Something went wrong, Please try again", badUrl.message);

        assertEquals("", AppPrefs.INSTANCE.getUsername());
        assertTrue(new MultiUserDbHelper(app).getAllUsers().isEmpty());
    }
}
