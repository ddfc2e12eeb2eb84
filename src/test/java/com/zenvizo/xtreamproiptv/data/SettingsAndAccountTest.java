package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.ServerInfo;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest extends DataTestBase {

    /** A server that answers with the https protocol is reached on its https port. */
    @Test
    public void httpsServerIsReachedOnItsHttpsPort() {
        ServerInfo secure = new Gson().fromJson("{\"https_port\":\"8443\",\"port\":\"8080\",\"server_protocol\":\"https\"}",
                ServerInfo.class);
        AppPrefs.INSTANCE.saveServerUrl(secure, "https://typed.example");
        assertEquals("https://typed.example:8443/", AppPrefs.INSTANCE.getUrl());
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
