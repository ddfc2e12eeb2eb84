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

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.M3uLoginActivity;
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.utils.M3uUtils;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Paths;
import java.util.List;

/**
 * M3uLoginActivity: name and playlist URL checked as the screen checks them. The host lock stays:
 * a playlist on another server is refused, and the steps after the lock are reached through the
 * call the lock guards (M3uUtils.checkUrlAndAddPlaylist, as the add button makes it).
 */
@RunWith(RobolectricTestRunner.class)
public class M3uLogInTest {

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        MultiUserDbHelper.setInstance(null);
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playlistOutsideTheLockedHostIsRefusedAndTheGuardedStepSavesIt() throws Exception {
        // A get.php link carrying the credentials in its query, which the saved profile later
        // takes apart.
        String url = "http://127.0.0.1:" + server.port() + "/get.php?username=demo&password=demo123&type=m3u_plus";
        M3uLoginActivity activity = Robolectric.buildActivity(M3uLoginActivity.class).setup().get();
        type(activity, R.id.edtName, "Playlist");
        type(activity, R.id.et_p3, url);
        click(activity, R.id.btn_add_user);
        // The refusal happens before any request: no start is recorded and the database stays
        // empty.
        assertEquals(activity.getString(R.string.url_not_valid), lastToast());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(new MultiUserDbHelper(activity).getAllUsers().isEmpty());

        // Called with the same URL and name the screen just refused; the result is delivered
        // later, hence the await.
        M3uUtils.checkUrlAndAddPlaylist(activity, url, "Playlist", true, false);
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiUserActivity.class.getName(), next.getComponent().getClassName());
        List<MultiUserDBModel> profiles = new MultiUserDbHelper(activity).getAllUsers();
        assertEquals(1, profiles.size());
        assertEquals("Playlist", profiles.get(0).getUsername());
        // protocol keeps the whole playlist URL, url and host take the username and password from
        // its query, and profileName the M3U login type.
        assertEquals(url, profiles.get(0).getProtocol());
        assertEquals("demo", profiles.get(0).getUrl());
        assertEquals("demo123", profiles.get(0).getHost());
        assertEquals("xtream code m3u", profiles.get(0).getProfileName());
    }

    @Test
    public void blankOrSpacedUrlIsFlaggedOnTheUrlField() {
        M3uLoginActivity activity = Robolectric.buildActivity(M3uLoginActivity.class).setup().get();
        type(activity, R.id.edtName, "Playlist");
        // A URL of spaces only counts as missing, so it gets the required error and focus rather
        // than the white-space toast.
        type(activity, R.id.et_p3, "   ");
        click(activity, R.id.btn_add_user);
        EditText urlField = activity.findViewById(R.id.et_p3);
        assertEquals(activity.getString(R.string.required), String.valueOf(urlField.getError()));
        assertTrue(urlField.isFocused());

        // A space inside the query triggers the white-space toast instead.
        type(activity, R.id.et_p3, "http://127.0.0.1/get.php?username=de mo");
        click(activity, R.id.btn_add_user);
        assertEquals(activity.getString(R.string.remove_white_space), lastToast());

        // Drains queued work so any start or save would have happened before the final checks.
        idle();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(new MultiUserDbHelper(activity).getAllUsers().isEmpty());
    }
}
