/*
 * Starts XtreamServer over the files in stubs/xtream/data on a port the system picks. It then
 * writes the server's URL and the account into AppPrefs, as a log-in would. The clock helpers let
 * a test tell which programme the server lists for a given hour.
 */
package com.zenvizo.xtreamproiptv;

import com.zenvizo.xtreamproiptv.database.AppPrefs;

import java.nio.file.Paths;

import stubs.xtream.XtreamServer;

/** The stand-in Xtream server on a free port, with its demo account in the app's settings as a log-in leaves it. */
public final class StandInAccount {
    private StandInAccount() {
    }

    public static XtreamServer start() throws Exception {
        // Called first, so the hour cannot turn between the server's answer and the test's check.
        clearOfTheHourTurn();
        XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"));
        // Port 0 asks for any free port, and server.port() then reports the one chosen.
        server.start(0);
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:" + server.port());
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        return server;
    }

    /** Waits out an hour's last minute, so that worldNewsAt reads the hour that the stand-in answered in. */
    public static void clearOfTheHourTurn() throws InterruptedException {
        // Milliseconds left until the next whole hour of epoch time. At 30 seconds before the
        // hour, 30,000 ms remain, which is under a minute, so the method sleeps 31 s.
        long left = 3_600_000L - System.currentTimeMillis() % 3_600_000L;
        if (left < 60_000L) {
            Thread.sleep(left + 1_000L);
        }
    }

    /** World News 24's programme hoursFromNow hours from the current one: the stand-in's rows take turns, one an hour of the clock. */
    public static String worldNewsAt(int hoursFromNow) {
        String[] titles = {"Morning Bulletin", "Business Hour", "World Tonight"};
        // floorMod keeps the index in 0 to 2 even for a negative hoursFromNow. Hour index 10 with
        // offset -11 gives floorMod(-1, 3) = 2.
        return titles[(int) Math.floorMod(System.currentTimeMillis() / 3_600_000L + hoursFromNow, 3L)];
    }
}
