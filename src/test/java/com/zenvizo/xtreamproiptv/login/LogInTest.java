/*
 * Drives the log-in form of EnterActivity under Robolectric against a local XtreamServer that
 * serves canned replies from stubs/xtream/data. Each test builds the activity, fills fields with
 * Screens.type and presses the positive button with Screens.click. It then waits or idles before
 * checking what was left behind: the next started activity, the last toast, the profile database
 * and the AppPrefs and UserSession singletons. Those singletons and the cached database helper
 * outlive a single test, so setUp resets them before the server starts, and tearDown stops the
 * server.
 */
package com.zenvizo.xtreamproiptv.login;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static com.zenvizo.xtreamproiptv.login.Screens.click;
import static com.zenvizo.xtreamproiptv.login.Screens.idle;
import static com.zenvizo.xtreamproiptv.login.Screens.lastToast;
import static com.zenvizo.xtreamproiptv.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.EnterActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;

/** The launcher's log-in form (NigolFragment bound to LogViewModel) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        // Drops the cached helper so this test's profile database is opened afresh; otherwise
        // profiles saved by an earlier test would still be counted.
        MultiUserDbHelper.setInstance(null);
        Screens.freshViewModelFactory();
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        // Port 0 lets the server take any free port; every URL below reads it back through
        // server.port().
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedLogInSavesTheProfileAndGoesOnToTheImport() throws Exception {
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        idle();
        ((TextInputLayout) activity.findViewById(R.id.textinputlayour_name)).getEditText().setText("Home");
        type(activity, ViewIds.usernameInput, "demo");
        type(activity, ViewIds.etPassword, "demo123");
        // typed without scheme and slash, under a host name: the stored base comes from server_info
        type(activity, ViewIds.etServer, "localhost:" + server.port());
        // The click idles the main looper once, but the log-in reply only arrives later, hence the
        // await that follows.
        click(activity, ViewIds.btnPositive);

        // Polls until an activity start is recorded, since the request completes off the main
        // looper.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), next.getComponent().getClassName());
        // The form's activity is ended once the import has been started.
        assertTrue(activity.isFinishing());
        List<MultiUserDBModel> profiles = new MultiUserDbHelper(activity).getAllUsers();
        assertEquals(1, profiles.size());
        assertEquals("Home", profiles.get(0).getUsername());
        assertEquals("demo", profiles.get(0).getUrl());
        assertEquals("demo123", profiles.get(0).getHost());
        assertEquals("http://localhost:" + server.port() + "/", profiles.get(0).getProtocol());
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());
        assertEquals("demo", AppPrefs.INSTANCE.getUsername());
        // A successful log-in marks the session as an Xtream API one with an active account.
        assertEquals("Active", AppPrefs.INSTANCE.getStatus());
        assertEquals("xtream code api", UserSession.INSTANCE.getLoginType());
    }

    /** The server's refusals (bad password, expired account, nothing answering) are shown and nothing is saved. */
    @Test
    public void refusedLogInsShowTheirMessageAndSaveNothing() throws Exception {
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        idle();
        // Binding port 0 and closing the socket at once yields a port nothing listens on, so the
        // third attempt meets a refused connection rather than a server reply.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Each row holds username, password, server text and the toast expected; the
        // failed-connection message is a literal string, not a resource.
        String[][] tries = {
            {"demo", "nope", "http://127.0.0.1:" + server.port(), activity.getString(R.string.validation_un_pw_error)},
            {"expired", "expired123", "http://127.0.0.1:" + server.port(), activity.getString(R.string.account_expire)},
            {"demo", "demo123", "127.0.0.1:" + closed, "Something went wrong, Please try again"}};
        for (String[] attempt : tries) {
            type(activity, ViewIds.usernameInput, attempt[0]);
            type(activity, ViewIds.etPassword, attempt[1]);
            type(activity, ViewIds.etServer, attempt[2]);
            click(activity, ViewIds.btnPositive);
            // Waiting for this attempt's own message keeps the attempts in order, so the next
            // fields aren't typed until the previous reply has shown; two consecutive rows with
            // the same message would let this wait pass early.
            await(() -> attempt[3].equals(lastToast()));
        }
        // Across all three refusals no activity was started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals("", AppPrefs.INSTANCE.getUsername());
        assertTrue(new MultiUserDbHelper(activity).getAllUsers().isEmpty());
    }

    @Test
    public void theFormFlagsEachMissingOrSpacedFieldAndSendsNothing() throws Exception {
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        idle();
        // The same required string serves both as field error and as toast text.
        String required = activity.getString(R.string.required);
        // the password starts masked, and the eye shows it; the first press unmasks it
        ImageView eye = activity.findViewById(R.id.ic_eyes);
        // getCreatedFromResId tells which drawable resource the eye currently shows.
        assertEquals(R.drawable.ic_eye_hide, Shadows.shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(R.drawable.ic_eye, Shadows.shadowOf(eye.getDrawable()).getCreatedFromResId());

        // With every field empty only the username is flagged: the form stops at the first missing
        // field, checking username, then server, then password.
        click(activity, ViewIds.btnPositive);
        EditText username = activity.findViewById(ViewIds.usernameInput);
        assertEquals(required, String.valueOf(username.getError()));
        assertTrue(username.isFocused());
        assertEquals(required, lastToast());

        type(activity, ViewIds.usernameInput, "demo");
        click(activity, ViewIds.btnPositive);
        EditText serverField = activity.findViewById(ViewIds.etServer);
        assertEquals(required, String.valueOf(serverField.getError()));
        assertTrue(serverField.isFocused());

        type(activity, ViewIds.etServer, "http://127.0.0.1:" + server.port());
        click(activity, ViewIds.btnPositive);
        EditText password = activity.findViewById(ViewIds.etPassword);
        assertEquals(required, String.valueOf(password.getError()));
        assertTrue(password.isFocused());

        type(activity, ViewIds.etPassword, "demo123");
        serverField.setError(null); // as typing a key does
        // A space after the colon makes the server text invalid; this check comes only once all
        // three fields are filled.
        type(activity, ViewIds.etServer, "http://127.0.0.1: " + server.port());
        click(activity, ViewIds.btnPositive);
        // White space is reported by toast alone and leaves the field error unset, which is why it
        // was cleared beforehand.
        assertNull(serverField.getError());
        assertEquals(activity.getString(R.string.remove_white_space), lastToast());

        // Gives any request started off the main looper time to post a result before the final
        // idle, so a stray start would show up in the assertions below.
        Thread.sleep(200);
        idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(new MultiUserDbHelper(activity).getAllUsers().isEmpty());
    }
}
