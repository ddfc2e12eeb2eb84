package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.ServerInfo;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest extends DataTestBase {

    /** The log-in answer as XtreamApiClient stores it, read back from the account preferences file. */
    @Test
    public void loginAnswerIsStoredAsAccountValues() {
        String json = "{\"user_info\":{\"username\":\"demo\",\"password\":\"demo123\",\"auth\":1,\"status\":\"Active\","
                + "\"exp_date\":\"1893456000\",\"is_trial\":\"0\",\"active_cons\":\"0\",\"created_at\":\"1700000000\","
                + "\"max_connections\":\"2\"},\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"8080\",\"https_port\":\"8443\","
                + "\"server_protocol\":\"http\"}}";
        UserAuthModelClass answer = new Gson().fromJson(json, UserAuthModelClass.class);
        AppPrefs prefs = AppPrefs.INSTANCE;
        prefs.saveUserInfo(answer.getUserInfo());
        prefs.saveServerUrl(answer.getServerInfo(), "http://typed.example/");
        prefs.setUsername("demo");

        assertEquals("Active", prefs.getStatus());
        assertEquals("2", prefs.getMaxConnection());
        assertEquals("1893456000", prefs.getExpDate());
        assertEquals("No", prefs.getIsTrail());
        assertEquals("http://127.0.0.1:8080/", prefs.getUrl());
        SharedPreferences file = app.getSharedPreferences("xtreamplayerPreference", Context.MODE_PRIVATE);
        assertEquals("demo", file.getString("username", null));

        ServerInfo secure = new Gson().fromJson("{\"https_port\":\"8443\",\"port\":\"8080\",\"server_protocol\":\"https\"}",
                ServerInfo.class);
        prefs.saveServerUrl(secure, "https://typed.example");
        assertEquals("https://typed.example:8443/", prefs.getUrl());
        prefs.clearAll();
        assertEquals("", prefs.getUsername());
    }

    /** The sort setting orders the catalogue lists: 2 = name A-Z, 3 = name Z-A, 1 = newest first. */
    @Test
    public void sortSettingOrdersTheLists() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        StreamDataModel b = stream("201", "Bravo", "10", "movie");
        StreamDataModel a = stream("202", "Alpha", "10", "movie");
        StreamDataModel c = stream("203", "Charlie", "10", "movie");
        db.insertStreams(new ArrayList<>(Arrays.asList(b, a, c)), "movie", false);
        UserSession.INSTANCE.setVodSort("2");
        assertEquals("Alpha", db.getStreamsByPlaylist("10", "movie", "movie").get(0).getName());
        UserSession.INSTANCE.setVodSort("3");
        assertEquals("Charlie", db.getStreamsByPlaylist("-1", "movie", "movie").get(0).getName());
        UserSession.INSTANCE.setVodSort("1");
        assertEquals("203", db.getStreamsByPlaylist("10", "movie", "movie").get(0).getStreamId());
    }
}
