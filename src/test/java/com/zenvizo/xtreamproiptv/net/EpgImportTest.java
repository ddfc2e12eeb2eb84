/*
 * Runs ImportEPGActivity against a local XtreamServer and checks the programme guide it stores in
 * EpgDatabase and the activity it opens next. setUp points AppPrefs at the server with the demo
 * credentials, which the activity reads for its request, and clears the cached EpgDatabase so each
 * test starts from a fresh instance. Both an accepted and a refused guide end with
 * DashboardActivity started, so the tests tell them apart only by the stored programmes and the
 * session's EPG flag.
 */
package com.zenvizo.xtreamproiptv.net;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ImportEPGActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.EpgProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.xtream.XtreamServer;

/** EPG import: ImportEPGActivity -> ImportViewModel.handleEpg -> XmlEpgParser on the stand-in's xmltv.php. */
@RunWith(RobolectricTestRunner.class)
public class EpgImportTest {

    private XtreamServer server;

    @Before
    public void setUp() throws Exception {
        StandInAccount.clearOfTheHourTurn();
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:" + server.port() + "/");
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        // Drops the cached database so programmes from an earlier test aren't counted.
        EpgDatabase.Companion.setInstance(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guideIsFetchedParsedAndStoredThenTheDashboardOpens() throws Exception {
        ImportEPGActivity activity = Robolectric.buildActivity(ImportEPGActivity.class).setup().get();
        // The fetch and parse happen off the main looper, so the test polls for the dashboard
        // start.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(),
            Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<EpgProgram> news = EpgDatabase.Companion.getOrCreateInstance().getProgramsForChannel("worldnews.stand");
        // All 24 programmes for this channel must be stored; a lost or merged entry would change
        // the count.
        assertEquals(24, news.size());
        // The expected first title comes from StandInAccount, so it matches whatever the server
        // served for index 0.
        assertEquals(StandInAccount.worldNewsAt(0), news.get(0).getTitle());
        // a title that the parser reads in pieces around its entity is kept whole
        assertTrue(EpgDatabase.Companion.getOrCreateInstance().getProgramsForChannel("sportsone.stand").stream()
            .anyMatch(p -> "Goals & Glory".equals(p.getTitle())));
        // The session flag is set on the success path.
        assertTrue(UserSession.INSTANCE.getEpgApiStatus());
    }

    /** A refused guide still empties the old one (the table is reset before the fetch); the dashboard opens. */
    @Test
    public void refusedGuideLeavesAnEmptyGuideAndTheDashboardOpens() throws Exception {
        // Seeded before the activity is built, so it is already in the table when the import
        // begins.
        EpgProgram old = new EpgProgram();
        old.setTitle("Stale");
        old.setChannelId("worldnews.stand");
        EpgDatabase.Companion.getOrCreateInstance().insertPrograms(new ArrayList<>(Arrays.asList(old)));
        // A wrong password makes the server refuse the guide request.
        AppPrefs.INSTANCE.setPassword("wrong");
        ImportEPGActivity activity = Robolectric.buildActivity(ImportEPGActivity.class).setup().get();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DashboardActivity.class.getName(),
            Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(EpgDatabase.Companion.getOrCreateInstance().getProgramsForChannel("worldnews.stand").isEmpty());
    }
}
