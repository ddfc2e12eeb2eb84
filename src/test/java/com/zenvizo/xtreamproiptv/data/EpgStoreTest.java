package com.zenvizo.xtreamproiptv.data;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.xtream.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class EpgStoreTest extends DataTestBase {

    private XtreamServer server;

    @Before
    public void startServer() throws Exception {
        server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:" + server.port() + "/");
        AppPrefs.INSTANCE.setUsername("demo");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ImportViewModel importViewModel() {
        // as ImportEPGActivity gets it
        return new ViewModelProvider(new ViewModelStore(), new ViewModelFactory(new StreamRepository()))
                .get(ImportViewModel.class);
    }

    /** ImportEPGActivity's step: the xmltv guide is fetched, stored, and read back per channel. */
    /** A refused fetch still empties the old guide: the table is reset before the fetch. */
    @Test
    public void refusedFetchLeavesAnEmptyGuide() {
        EpgProgram old = new EpgProgram();
        old.setTitle("Stale");
        old.setChannelId("worldnews.stand");
        EpgDatabase.Companion.getOrCreateInstance().insertPrograms(new ArrayList<>(Arrays.asList(old)));
        assertEquals(1, EpgDatabase.Companion.getOrCreateInstance().getProgramsForChannel("worldnews.stand").size());

        AppPrefs.INSTANCE.setPassword("wrong");
        ImportViewModel vm = importViewModel();
        vm.handleEpg();
        assertTrue(waitFor(() -> Boolean.TRUE.equals(vm.getImportComplete().getValue())));
        assertTrue(EpgDatabase.Companion.getOrCreateInstance().getProgramsForChannel("worldnews.stand").isEmpty());
    }
}
