/*
 * Exercises the dashboard's category lists and the StreamWithCatActivity grids against the stores
 * that ImportedStoresTest fills. It covers counts, hidden and pseudo categories, sorting, search,
 * playlists, parental locks and the recent-watch row. The helpers walk the view tree (find), bind
 * rows by hand (row), tap a dashboard tab by its title (tab) and choose an entry from a tile's
 * long-press popup (pick); RecordingTest and VpnTest reuse the public ones. Most steps poll with
 * waitFor, because the lists fill after setup, and then assert on the adapter or on the bound
 * rows.
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The categories and streams counted below, such as News with two channels and Sports with one,
 * come from the stores ImportedStoresTest provides.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest extends ImportedStoresTest {

    /** Taps the dashboard's tab of that title, as the user does. */
    public static void tab(DashboardActivity activity, int title) {
        // The tab bar is taken to be the parent of the first Button found in the window, so that
        // Button has to be a tab.
        ViewGroup tabs = (ViewGroup) find(activity.getWindow().getDecorView(), Button.class).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Every Button whose text equals the title is clicked, not only the first one.
            if (tab instanceof Button && activity.getString(title).contentEquals(((Button) tab).getText())) {
                tab.performClick();
            }
        }
        // Runs the fragment transaction the click queued, so the tab's content is in place when
        // this returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** The live tab of the dashboard: CategoryListFragment in the content area. */
    private static RecyclerView openLiveCategories(DashboardActivity activity) {
        tab(activity, R.string.live);
        RecyclerView list = activity.findViewById(ViewIds.recycler_view);
        // The adapter and rows arrive after the tab opens, so the list is polled until it has
        // children.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Each laid-out child becomes name=count, for example News=2; rows that are not laid out are
     * not read.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        return rows;
    }

    @Test
    public void liveCategoriesListCountsLeaveHiddenOutAndOpenTheStreamsOfACategory() {
        CategoryModel sports = new CategoryModel();
        sports.setCategoryId("2");
        sports.setCategoryName("Sports");
        sports.setCategoryType("live");
        // Saved in the parental store as a category entry (false, not the PIN), which is what
        // keeps Sports out of the list below.
        ParentalControlDb.Companion.getInstance().saveCategory(sports, false);
        // A favourite channel, stored as CastMenuHelper.addToFavourite stores it.
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // Copies the first channel of category 1 into the favourite store, so the favourites row
        // counts 1.
        db.insertStreams(new ArrayList<>(db.getStreamsByPlaylist("1", "live", null).subList(0, 1)), "favourite", false);

        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = dashboard.get();
        RecyclerView list = openLiveCategories(activity);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("News=2"));
        // Pseudo-categories come first ("All" is hidden by default for live).
        assertEquals(rows.toString(), activity.getString(R.string.favorites) + "=1", rows.get(0));
        assertFalse(rows.toString(), rows.toString().contains("Sports"));

        // rows reads the children in order, so its indexes match getChildAt.
        View news = list.getChildAt(rows.indexOf("News=2"));
        news.findViewById(R.id.rlOuter).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamWithCatActivity.class.getName(), opened.getComponent().getClassName());
        // The grid receives the category as a parcelable under model, and its type is still live.
        assertEquals("live", ((CategoryModel) opened.getParcelableExtra("model")).getCategoryType());

        StreamWithCatActivity streams = Robolectric.buildActivity(StreamWithCatActivity.class, opened).setup().get();
        RecyclerView grid = findRecycler(streams.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The grid for News shows both of its channels.
        assertEquals(2, grid.getAdapter().getItemCount());

        // A channel watched there (the live players store it and set the flag) is counted on return.
        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(db.getStreamsByPlaylist("1", "live", null).get(0), "live");
        AppSettings.INSTANCE.setSeriesEnabled(true);
        // Pausing and resuming the dashboard makes it reload the counts, so the recent watch
        // inserted above appears with a count of 1.
        dashboard.pause().resume();
        String recent = activity.getString(R.string.recent_watch) + "=1";
        waitFor(() -> rows(list).contains(recent));
        assertTrue(rows(list).toString(), rows(list).contains(recent));
    }

    @Test
    public void sortDialogOrdersTheRowsByName() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = openLiveCategories(activity);
        sortBy(activity, R.id.rb_ztoa);
        // Z to A puts Sports before News; the wait covers the list reloading after OK.
        waitFor(() -> rows(list).indexOf("Sports=1") < rows(list).indexOf("News=2"));
        assertTrue(rows(list).toString(), rows(list).indexOf("Sports=1") < rows(list).indexOf("News=2"));
        sortBy(activity, R.id.rb_atoz);
        waitFor(() -> rows(list).indexOf("News=2") < rows(list).indexOf("Sports=1"));
        assertTrue(rows(list).toString(), rows(list).indexOf("News=2") < rows(list).indexOf("Sports=1"));
    }

    /** The category list's sort icon, a choice in its dialog, then OK. */
    private static void sortBy(DashboardActivity activity, int choice) {
        // The dialog read next is the latest one shown after the sort icon is tapped.
        activity.findViewById(R.id.iv_sort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(choice)).setChecked(true);
        dialog.findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void searchFiltersTheStreamsOfATypeByName() {
        // A search intent with the app's search action and type movie opens a grid over every
        // movie, three here.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), StreamWithCatActivity.class)
                .setAction(AppSettings.INSTANCE.getSearchAction()).putExtra("type", "movie");
        StreamWithCatActivity activity = Robolectric.buildActivity(StreamWithCatActivity.class, search).setup().get();
        RecyclerView grid = findRecycler(activity.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Text typed into the window's first EditText filters by name; chase matches one of the
        // three movies.
        find(activity.getWindow().getDecorView(), EditText.class).setText("chase");
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** The grid of a category, opened as the category lists and the profile menu open it. */
    private static RecyclerView openGrid(String categoryId, String type, int rows) {
        // Builds the category extra that the lists pass. rows is the expected item count, and the
        // wait also needs position 0 bound so that pick can long-press it.
        CategoryModel model = new CategoryModel();
        model.setCategoryId(categoryId);
        model.setCategoryType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamWithCatActivity.class).putExtra("model", model);
        StreamWithCatActivity activity = Robolectric.buildActivity(StreamWithCatActivity.class, intent).setup().get();
        RecyclerView grid = findRecycler(activity.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows
                && grid.findViewHolderForAdapterPosition(0) != null);
        return grid;
    }

    /** Long-presses the list's first tile and picks the options menu entry with this id. */
    public static void pick(RecyclerView grid, int itemId) {
        // The long-press opens a PopupWindow whose content view is a ListView of MenuItems.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks the entry by its position and stops at the first match; if no entry has
                // itemId, the AssertionError below is thrown.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("menu entry not shown");
    }

    /** A category's grid adds a channel to a playlist; the playlists' grid takes it out and drops its tile. */
    @Test
    public void gridsAddAChannelToAPlaylistAndTakeItOut() {
        CategoryModel evening = new CategoryModel();
        evening.setCategoryId("p1");
        evening.setCategoryName("Evening");
        evening.setCategoryType("live");
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // Stores the Evening playlist category, so the add-to-playlist dialog lists it as its
        // first row.
        db.insertCategories(new ArrayList<>(Arrays.asList(evening)), "playlist_category", false);

        pick(openGrid("1", "live", 2), R.id.add_to_playlist);
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_recyclerView);
        row(playlists, 0).performClick();
        // Read back with the same -1 and playlist arguments used for the playlist grid, the store
        // now holds one channel.
        assertEquals(1, db.getStreamsByPlaylist("-1", "playlist", "playlist").size());

        // The playlist grid is opened with the same -1 id and must show that one tile.
        RecyclerView grid = openGrid("-1", "playlist", 1);
        pick(grid, R.id.remove_from_playlist);
        // Removal needs the yes button of the confirm dialog, and the tile may drop out only
        // later, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /** A playlist keeps a movie of a category locked later: its tile asks for the PIN, a wrong one opens nothing. */
    @Test
    public void tileOfALockedCategoryOpensOnlyWithTheParentalPin() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        StreamDataModel movie = db.getStreamsByPlaylist("10", "movie", null).get(0);
        movie.setPlaylistCategoryId("p1");   // as PlaylistCategoryCallback stores it
        // Stored as a playlist entry while the movie still belongs to category 10, which is locked
        // next.
        db.insertStreams(new ArrayList<>(Arrays.asList(movie)), "playlist", false);
        lockWithPin("10", "movie");

        RecyclerView grid = openGrid("-1", "playlist", 1);
        StreamWithCatActivity activity = (StreamWithCatActivity) grid.getContext();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPwd)).setText("0000");
        // A wrong PIN, 0000 against the stored 1234, keeps the dialog open and starts nothing.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(dialog.isShowing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.etPwd)).setText("1234");
        // The right PIN closes the dialog and opens the movie's detail screen, with that movie as
        // the model extra.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(movie.getStreamId(), ((StreamDataModel) opened.getParcelableExtra("model")).getStreamId());
    }

    /** The movies tab: deleting the one recently watched movie hides the row it was in, until a movie is watched again. */
    @Test
    public void deletingTheLastRecentMovieHidesItsRow() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // Marks the first movie of the -1 list as recently watched, so the movies tab shows a
        // recent row with one tile.
        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(db.getStreamsByPlaylist("-1", "movie", null).get(0), "movie");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        tab(activity, R.string.movies);
        RecyclerView rows = activity.findViewById(ViewIds.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        View recent = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The recent row is the one whose tv_title equals the recent-watch string.
            if (activity.getString(R.string.recent_watch).contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                recent = row;
            }
        }
        RecyclerView tiles = recent.findViewById(R.id.recyclerView);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(0) != null);
        pick(tiles, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // With its only tile deleted, the row stays in the list but its outer layout is set to
        // GONE.
        assertEquals(View.GONE, recent.findViewById(R.id.ll_outer_movie_cat).getVisibility());

        RecentWatchDatabase.Companion.getInstance().insertRecentWatch(db.getStreamsByPlaylist("-1", "movie", null).get(1), "movie");
        // Another recent movie is added and the rows are rebound; the same row has to become
        // visible again.
        rows.getAdapter().notifyDataSetChanged();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, recent.findViewById(R.id.ll_outer_movie_cat).getVisibility());
    }

    /** Locks the category for the parental PIN 1234, as Parental control saves both. */
    public static void lockWithPin(String categoryId, String type) {
        // saveCategory with false stores the locked category, and with true the entry is the PIN,
        // carried in parentId.
        CategoryModel locked = new CategoryModel();
        locked.setCategoryId(categoryId);
        locked.setCategoryType(type);
        ParentalControlDb store = new ParentalControlDb(RuntimeEnvironment.getApplication());
        store.saveCategory(locked, false);
        CategoryModel pin = new CategoryModel();
        pin.setParentId("1234");
        store.saveCategory(pin, true);
    }

    /** The row at position as the list binds it, for a tap on it or its buttons. */
    public static View row(RecyclerView list, int position) {
        // Creates and binds a new holder outside the RecyclerView's layout, so any position works,
        // even one off screen; the view is never attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static RecyclerView findRecycler(View root) {
        return find(root, RecyclerView.class);
    }

    /**
     * Depth-first search in child order: it returns the root itself if it matches, and null when
     * nothing under it does.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
