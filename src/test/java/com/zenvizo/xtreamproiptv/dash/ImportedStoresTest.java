/*
 * Gives each subclass a fresh XtreamServer serving stubs/xtream/data, started on port 0 and
 * imported into the stores by DashFixture before every test. The server is stopped after each
 * test.
 */
package com.zenvizo.xtreamproiptv.dash;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;

import com.zenvizo.xtreamproiptv.StandInAccount;
import stubs.xtream.XtreamServer;

/** Starts the stand-in server and fills the stores from it (DashFixture) before each test. */
abstract class ImportedStoresTest {
    XtreamServer server;

    @Before
    public void setUp() throws Exception {
        StandInAccount.clearOfTheHourTurn();
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        DashFixture.importFrom(server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }
}
