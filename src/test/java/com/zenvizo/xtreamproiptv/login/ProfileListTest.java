/*
 * Opens MultiUserActivity over two profiles saved in setUp, an Xtream one pointing at a local
 * XtreamServer and an M3U playlist one, and walks one list through selection, edit, delete and add
 * in a single test. Rows are reached by forcing a layout of the RecyclerView, and clicks on a
 * row's views start the next activity, which Robolectric only records as an intent. Selecting the
 * Xtream profile logs in over the network and is awaited, while selecting the M3U profile only
 * copies its values into AppPrefs and UserSession. The order of steps matters, because favourite()
 * leaves the session's user id on the profile it last stored for.
 */
package com.zenvizo.xtreamproiptv.login;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static com.zenvizo.xtreamproiptv.login.Screens.click;
import static com.zenvizo.xtreamproiptv.login.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.EditProfileActivity;
import com.zenvizo.xtreamproiptv.activities.EnterActivity;
import com.zenvizo.xtreamproiptv.activities.ImportActivity;
import com.zenvizo.xtreamproiptv.activities.ImportM3uActivity;
import com.zenvizo.xtreamproiptv.activities.MultiUserActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.MultiUserDbHelper;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.MultiUserDBModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import stubs.xtream.XtreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MultiUserActivity: the saved profiles listed, an Xtream and an M3U profile selected, edit, delete and add. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {

    /**
     * Port 1 is never contacted: selecting this profile only records a start of ImportM3uActivity,
     * which the test doesn't build.
     */
    private static final String PLAYLIST = "http://127.0.0.1:1/get.php?username=demo&password=demo123&type=m3u_plus";

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts first because the Xtream profile's URL needs its port.
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        // Clears the cached helper before inserting, so both profiles land in this test's
        // database.
        MultiUserDbHelper.setInstance(null);
        MultiUserDbHelper db = new MultiUserDbHelper(RuntimeEnvironment.getApplication());
        db.insertUser(profile("Home", "demo", "demo123", "http://127.0.0.1:" + server.port() + "/", "xtream code api"));
        db.insertUser(profile("Playlist", "demo", "demo123", PLAYLIST, "xtream code m3u"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the model crosswise as the log-in screens store it: name in username, log-in user in
     * url, password in host, server or playlist URL in protocol, login type in profileName.
     */
    private static MultiUserDBModel profile(String name, String user, String password, String url, String type) {
        MultiUserDBModel model = new MultiUserDBModel();
        model.setUsername(name);
        model.setUrl(user);
        model.setHost(password);
        model.setProtocol(url);
        model.setProfileName(type);
        return model;
    }

    private static View row(MultiUserActivity activity, int position) {
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        // A list that was never measured and laid out has no view holders; a fixed 1080 by 1920
        // layout creates rows for both profiles.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Finds only rows the layout created; a position outside them returns no holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Stores a favourite channel as CastMenuHelper does, for this profile logged in. */
    private static StreamDataModel favourite(MultiUserActivity activity, String userId, String streamId) {
        StreamDataModel channel = new StreamDataModel();
        channel.setStreamId(streamId);
        channel.setStreamType("live");
        // Sets the session user before inserting so the row is stored for that profile; the
        // session keeps this id afterwards.
        UserSession.INSTANCE.setUserId(userId);
        new StreamDatabaseHelper(activity).insertStreams(new ArrayList<>(Arrays.asList(channel)), "favourite", false);
        return channel;
    }

    @Test
    public void profilesAreListedSelectedEditedDeletedAndAdded() throws Exception {
        MultiUserActivity activity = Robolectric.buildActivity(MultiUserActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row text ends with the profile name, so something may be shown before it.
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.tvUsername)).getText().toString().endsWith("Home"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.tvUsername)).getText().toString().endsWith("Playlist"));
        // The second profile's getPassword value is what selecting it puts into the session's user
        // id.
        String m3uId = new MultiUserDbHelper(activity).getAllUsers().get(1).getPassword();

        // select the Xtream profile: it logs in and opens the import
        row(activity, 0).findViewById(R.id.iv_next).performClick();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port() + "/", AppPrefs.INSTANCE.getUrl());

        // select the M3U profile: its playlist and credentials go to the server settings
        row(activity, 1).findViewById(R.id.rlForeground).performClick();
        idle();
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportM3uActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PLAYLIST, AppPrefs.INSTANCE.getUrl());
        assertEquals("demo", AppPrefs.INSTANCE.getUsername());
        assertEquals("demo123", AppPrefs.INSTANCE.getPassword());
        assertEquals(m3uId, UserSession.INSTANCE.getUserId());
        assertEquals("xtream code m3u", UserSession.INSTANCE.getLoginType());

        // edit the first profile
        row(activity, 0).findViewById(R.id.ivEdit).performClick();
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        MultiUserDBModel edited = next.getParcelableExtra("model");
        assertEquals("Home", edited.getUsername());

        // a favourite of each profile, stored for the profile logged in
        String homeId = new MultiUserDbHelper(activity).getAllUsers().get(0).getPassword();
        StreamDataModel homeFavourite = favourite(activity, homeId, "101");
        // From here the session's user id is the M3U profile's, so it is the one logged in during
        // the delete.
        StreamDataModel m3uFavourite = favourite(activity, m3uId, "102");

        // delete the Xtream profile after the confirmation, while the M3U one is logged in
        row(activity, 0).findViewById(R.id.delete_icon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        idle();
        List<MultiUserDBModel> left = new MultiUserDbHelper(activity).getAllUsers();
        assertEquals(1, left.size());
        assertEquals("Playlist", left.get(0).getUsername());
        // only the deleted profile's favourites go
        assertTrue(new StreamDatabaseHelper(activity).isStreamSaved(m3uFavourite, "favourite"));
        // Switches the session to the deleted profile so the lookup runs under its id.
        UserSession.INSTANCE.setUserId(homeId);
        assertFalse(new StreamDatabaseHelper(activity).isStreamSaved(homeFavourite, "favourite"));
        // The list drops the deleted row without being rebuilt.
        assertEquals(1, ((RecyclerView) activity.findViewById(ViewIds.recyclerView)).getAdapter().getItemCount());

        // add opens the log-in form
        click(activity, ViewIds.addUserLayout);
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), next.getComponent().getClassName());
    }
}
