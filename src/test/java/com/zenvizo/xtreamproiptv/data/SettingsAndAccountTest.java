/*
 * Parses a server info reply with Gson and checks how AppPrefs.saveServerUrl builds the base URL
 * from the typed host when the protocol is https.
 */
package com.zenvizo.xtreamproiptv.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.models.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SettingsAndAccountTest extends DataTestBase {

    /** A server that answers with the https protocol is reached on its https port. */
    @Test
    public void httpsServerIsReachedOnItsHttpsPort() {
        ServerInfo secure = new Gson().fromJson("{\"https_port\":\"8443\",\"port\":\"8080\",\"server_protocol\":\"https\"}",
                ServerInfo.class);
        AppPrefs.INSTANCE.saveServerUrl(secure, "https://typed.example");
        // 8443 and not 8080: with protocol https the https_port field is used, and the URL ends
        // with a slash.
        assertEquals("https://typed.example:8443/", AppPrefs.INSTANCE.getUrl());
    }
}
