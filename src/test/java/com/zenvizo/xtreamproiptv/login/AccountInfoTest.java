/*
 * Checks AccountInfoActivity against a local XtreamServer serving files from stubs/xtream/data.
 * setUp starts the server on a free port, stores a profile whose protocol field holds the server's
 * base address, and makes that profile the session user. The test seeds AppPrefs with account
 * values and checks how the screen formats them: epoch seconds become a long US date and blanks
 * become the n/a string. It then presses refresh and waits for the progress bar to hide before
 * checking that the server's values replaced the seeded ones.
 */
package com.zenvizo.xtreamproiptv.login;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static com.zenvizo.xtreamproiptv.login.Screens.lastToast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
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
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** AccountInfoActivity: the saved account values shown, then refreshed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        // Port 0 lets the system pick a free port, read back with port().
        server.start(0);
        // Drops any helper cached by an earlier test, so the next one opens this test's database.
        MultiUserDbHelper.setInstance(null);
        MultiUserDbHelper db = new MultiUserDbHelper(RuntimeEnvironment.getApplication());
        MultiUserDBModel model = new MultiUserDBModel();
        model.setUsername("Home");
        model.setUrl("demo");
        model.setHost("demo123");
        model.setProtocol("http://127.0.0.1:" + server.port() + "/");
        model.setProfileName("xtream code api");
        db.insertUser(model);
        // The id the database assigned to the inserted row becomes the current session user, so
        // the refresh uses this profile.
        UserSession.INSTANCE.setUserId(db.getUserId(model));
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads are released after each test.
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedValuesAreShownAndRefreshedFromTheServer() throws Exception {
        AppPrefs prefs = AppPrefs.INSTANCE;
        prefs.setUsername("demo");
        prefs.setStatus("Expired");
        // An expiry given in epoch seconds.
        prefs.setExpDate("1700000000");
        prefs.setMaxConnection("1");
        // Blank values are shown as the n/a string rather than as empty text.
        prefs.setActiveConnection("");
        prefs.setCreatedAt("");
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        String na = activity.getString(R.string.n_a);
        assertEquals("demo", text(activity, ViewIds.tvUsername));
        assertEquals("Expired", text(activity, ViewIds.tvStatus));
        // Seconds times 1000 gives the milliseconds Date expects; US locale keeps the month name
        // independent of the machine.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date(1700000000L * 1000L)),
            text(activity, ViewIds.tvExpiryDate));
        assertEquals("1", text(activity, ViewIds.tvMaxConnections));
        assertEquals(na, text(activity, ViewIds.tvActiveConnections));
        assertEquals(na, text(activity, ViewIds.tvCreatedAt));

        // The server's answer is posted to the main looper: check the progress before it runs.
        activity.findViewById(ViewIds.btnPositive).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.progressBar).getVisibility());
        // Polls until the posted result has run and hidden the progress bar.
        await(() -> activity.findViewById(ViewIds.progressBar).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.Refreshed), lastToast());
        assertEquals("Active", text(activity, ViewIds.tvStatus));
        assertEquals("2", text(activity, ViewIds.tvMaxConnections));
        String expiry = new SimpleDateFormat("MMMM d, yyyy", Locale.US)
            .format(new Date(Long.parseLong(AppPrefs.INSTANCE.getExpDate()) * 1000L));
        assertEquals(expiry, text(activity, ViewIds.tvExpiryDate));
        // The refresh stores the profile's server address as AppPrefs' URL.
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());
    }
}
