/*
 * Drives StreamCatViewModel as the screens build it, over a catalogue written straight into the
 * stores. Each test calls a load method, then waits on the matching LiveData, because the result
 * is posted later rather than returned. fillLiveCatalogue gives three live categories, a stream
 * without a category, a locked category 2, channel 101 as a favourite and 102 in the recent
 * history. The category list assertions count on exactly that set.
 */
package com.zenvizo.xtreamproiptv.data;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static com.zenvizo.xtreamproiptv.TestWait.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelProvider;

import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.factory.ViewModelFactory;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;
import com.zenvizo.xtreamproiptv.viewmodels.StreamCatViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewModelTest extends DataTestBase {

    /**
     * A new ViewModelStore on every call, so each call yields a fresh view model with nothing
     * posted yet.
     */
    private StreamCatViewModel viewModel() {
        // as the screens get it: new ViewModelProvider(owner, new ViewModelFactory(new StreamRepository()))
        return new ViewModelProvider(new ViewModelStore(), new ViewModelFactory(new StreamRepository()))
                .get(StreamCatViewModel.class);
    }

    /**
     * Overloads the imported TestWait.await for LiveData. It returns the first non-null value and
     * fails with a message if waitFor gives up; a posted null is never returned.
     */
    private static <T> T await(LiveData<T> data) {
        assertTrue("no value posted", waitFor(() -> data.getValue() != null));
        return data.getValue();
    }

    private static List<String> categoryIds(List<CategoryModel> list) {
        List<String> out = new ArrayList<>();
        for (CategoryModel c : list) out.add(c.getCategoryId());
        return out;
    }

    /**
     * Category 3 gets no streams, which is what leaves it out of the screen list.
     */
    private void fillLiveCatalogue() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        db.insertCategories(new ArrayList<>(Arrays.asList(category("1", "News"), category("2", "Sports"), category("3", "Empty"))), "live", false);
        db.insertStreams(new ArrayList<>(Arrays.asList(stream("101", "World", "1", "live"), stream("102", "City", "1", "live"),
                stream("103", "Sport", "2", "live"), stream("104", "Loose", null, "live"))), "live", false);
        CategoryModel sports = category("2", "Sports");
        sports.setCategoryType("live");
        new ParentalControlDb(app).saveCategory(sports, false);
        // 101 in the favourite table and 102 in the recent history make the Favourites and Recent
        // entries appear.
        db.insertStreams(new ArrayList<>(Arrays.asList(stream("101", "World", "1", "live"))), "favourite", false);
        new RecentWatchDatabase(app).insertRecentWatch(stream("102", "City", "1", "live"), "live");
    }

    /** The category list a screen gets: All, Recent, Favourites, real categories with streams, Uncategorised; locked and empty ones left out. */
    @Test
    public void categoryListCarriesThePseudoCategories() {
        fillLiveCatalogue();
        UserSession.INSTANCE.setHideAllLiveCat(false);   // "All" is hidden by default
        StreamCatViewModel vm = viewModel();
        // The strings after the type are the display names of the pseudo-categories; the name for
        // -2 is checked below.
        vm.getCategory("live", "Uncategorised", "Recent", "Favourites", "All");
        ArrayList<CategoryModel> cats = await(vm.getCategoryData());
        // Expected order: All -1, Recent -4, Favourites -3, News 1, Uncategorised -2. Sports is
        // locked and Empty has no streams.
        assertEquals(Arrays.asList("-1", "-4", "-3", "1", "-2"), categoryIds(cats));
        // The expected sort orders equal stream counts. All is 4, as countStreams for -1 counts
        // the locked stream too; News is 2 for 101 and 102; Favourites is 1 for 101.
        assertEquals(4, cats.get(0).getSortOrder());
        assertEquals(2, cats.get(3).getSortOrder());
        assertEquals(1, cats.get(2).getSortOrder());
        assertEquals("Uncategorised", cats.get(4).getCategoryName());
    }

    /** The settings that hide the pseudo-categories, and an empty catalogue posting null. */
    @Test
    public void hideSettingsAndEmptyCatalogue() {
        // Nothing is stored for movie, so the list is posted as null; observeForever records that
        // null, which the await helper would skip.
        StreamCatViewModel empty = viewModel();
        List<ArrayList<CategoryModel>> posted = new ArrayList<>();
        empty.getCategoryData().observeForever(posted::add);
        empty.getCategory("movie", "U", "R", "F", "A");
        assertTrue(waitFor(() -> !posted.isEmpty()));
        assertNull(posted.get(0));

        fillLiveCatalogue();
        // With all four hide settings on, only the real category 1 remains.
        UserSession.INSTANCE.setHideFavLive(true);
        UserSession.INSTANCE.setHideRecentWatchLive(true);
        UserSession.INSTANCE.setHideUnCategoryLiveEnable(true);
        UserSession.INSTANCE.setHideAllLiveCat(true);
        StreamCatViewModel vm = viewModel();
        vm.getCategory("live", "U", "R", "F", "A");
        assertEquals(Arrays.asList("1"), categoryIds(await(vm.getCategoryData())));
    }

    /** Backdrops stored by the import reach the home pager; playlists and the parental list with lock flags. */
    @Test
    public void backdropsPlaylistsAndParentalList() {
        fillLiveCatalogue();
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        StreamDataModel backdrop = stream("201", "The Long Chase", "10", "movie");
        backdrop.setBackdropPath("http://127.0.0.1/b.jpg");
        // The backdrop table feeds getBackDrop, which posts the row with its backdrop path intact.
        db.insertStreams(new ArrayList<>(Arrays.asList(backdrop)), "backdrop", false);
        StreamCatViewModel vm = viewModel();
        vm.getBackDrop();
        ArrayList<StreamDataModel> backdrops = await(vm.getBackdrops());
        assertEquals(1, backdrops.size());
        assertEquals("http://127.0.0.1/b.jpg", backdrops.get(0).getBackdropPath());

        CategoryModel full = category("p1", "Full");
        full.setCategoryType("live");
        CategoryModel bare = category("p2", "Bare");
        bare.setCategoryType("live");
        // p2 gets no streams, so getPlaylist posts only p1.
        db.insertCategories(new ArrayList<>(Arrays.asList(full, bare)), "playlist_category", false);
        StreamDataModel inList = stream("101", "World", "1", "live");
        inList.setPlaylistCategoryId("p1");
        db.insertStreams(new ArrayList<>(Arrays.asList(inList)), "playlist", false);
        vm.getPlaylist();
        assertEquals(Arrays.asList("p1"), categoryIds(await(vm.getPlaylistCategories())));

        StreamCatViewModel parental = viewModel();
        // The parental list keeps locked and empty categories and adds -2, but none of the other
        // pseudo-categories; each entry carries its lock flag.
        parental.getParentalControlCategory("live", "live", false);
        ArrayList<CategoryModel> cats = await(parental.getCategoryData());
        assertEquals(Arrays.asList("1", "2", "3", "-2"), categoryIds(cats));
        assertFalse(cats.get(0).getLocked());
        assertTrue(cats.get(1).getLocked());
    }

    /** Recently added rows for the home screen come newest first. */
    @Test
    public void recentlyAddedMoviesNewestFirst() {
        StreamDatabaseHelper db = new StreamDatabaseHelper(app);
        // Added values end in 201 and 209, so 209 is the newer one and must come first.
        db.insertStreams(new ArrayList<>(Arrays.asList(stream("201", "Old", "10", "movie"), stream("209", "New", "10", "movie"))), "movie", false);
        StreamCatViewModel vm = viewModel();
        vm.getRecentlyAddedMovie();
        ArrayList<StreamDataModel> list = await(vm.getRecentlyAddedMovies());
        assertEquals("209", list.get(0).getStreamId());
    }
}
