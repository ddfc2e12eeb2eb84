package com.zenvizo.xtreamproiptv;

import com.zenvizo.xtreamproiptv.database.AppPrefs;

import java.nio.file.Paths;

import stubs.xtream.XtreamServer;

/** The stand-in Xtream server on a free port, with its demo account in the app's settings as a log-in leaves it. */
public final class StandInAccount {
    private StandInAccount() {
    }

    public static XtreamServer start() throws Exception {
        XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:" + server.port());
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        return server;
    }
}
