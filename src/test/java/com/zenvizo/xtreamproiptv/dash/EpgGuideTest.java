/*
 * Robolectric tests that check the programme guide against the channels and programmes of the
 * stores that `ImportedStoresTest` provides. The first test copies two live streams into the
 * favourites, opens the dashboard's EPG tab and triggers a refresh. It then reads the guide's data
 * out of the `EPG` view by reflection and checks the pull-to-refresh scroll behaviour. The second
 * test opens a live category with the server's short EPG and checks each row's current programme
 * and its times.
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.StandInAccount;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.EpgFragment;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.epg.EPG;
import com.zenvizo.xtreamproiptv.utils.epg.EpgSource;
import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest extends ImportedStoresTest {

    /**
     * Reads the private `data` field of the `EPG` view, since the test checks the guide's channels
     * rather than its drawing. Any reflection failure becomes an `AssertionError`, so the test
     * fails instead of needing a checked exception.
     */
    private static EpgSource guideData(EPG epg) {
        try {
            Field field = EPG.class.getDeclaredField("data");
            field.setAccessible(true);
            return (EpgSource) field.get(epg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void epgTabShowsTheServersProgrammesOfTheFavouriteChannels() {
        StreamDatabaseHelper db = StreamDatabaseHelper.Companion.getInstance();
        // Copies the first two live streams of playlist "1" into "favourite", so the guide should
        // end up with exactly two channels. `subList` throws if the playlist holds fewer than two
        // streams.
        db.insertStreams(new ArrayList<>(db.getStreamsByPlaylist("1", "live", null).subList(0, 2)), "favourite", false);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        CategoryBrowseTest.tab(activity, R.string.epg);
        // pulled to refresh while the channels are still loading
        activity.getSupportFragmentManager().executePendingTransactions();
        // Only the `EpgFragment` gets the refresh. It must still be at index 0 at that point, so
        // the refresh arrives while the first page is still loading.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EpgFragment) {
                assertEquals(0, ((EpgFragment) fragment).getCurrentIndex());
                EpgFragment.onRefreshRequested((EpgFragment) fragment);
            }
        }
        // Loading runs asynchronously, so the view and its data may both be null at first. The
        // wait ends only once the data holds the two favourite channels.
        waitFor(() -> activity.findViewById(R.id.epgView) != null
                && guideData(activity.findViewById(R.id.epgView)) != null
                && guideData(activity.findViewById(R.id.epgView)).getChannelCount() == 2);
        EpgSource data = guideData(activity.findViewById(R.id.epgView));
        assertEquals(2, data.getChannelCount());
        List<String> titles = new ArrayList<>();
        // Gathers the child channel titles of both channels. On failure, the assertion message
        // prints the whole list.
        for (int channel = 0; channel < 2; channel++) {
            for (ChannelInfo info : data.getChildChannels(channel)) {
                titles.add(info.getTitle());
            }
        }
        assertTrue(titles.toString(), titles.contains(StandInAccount.worldNewsAt(0)));

        // a grid scrolled down the channels scrolls back up: the pull-to-refresh leaves it the drag
        activity.findViewById(R.id.epgView).scrollTo(0, 5);
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).canChildScrollUp());
    }

    @Test
    public void liveChannelRowsShowTheProgrammeOnNow() {
        // The server's short EPG, as chosen in the settings (the default reads the imported guide).
        UserSession.INSTANCE.setExternalEpg(false);
        CategoryModel news = new CategoryModel();
        news.setCategoryId("1");
        news.setCategoryName("News");
        news.setCategoryType("live");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamWithCatActivity.class).putExtra("model", news);
        StreamWithCatActivity activity = Robolectric.buildActivity(StreamWithCatActivity.class, intent).setup().get();
        RecyclerView grid = CategoryBrowseTest.findRecycler(activity.getWindow().getDecorView());
        // Sorted because `nowShowing` sorts its result, so the order of the rows on screen does
        // not matter.
        List<String> expected = new ArrayList<>(Arrays.asList("City Desk", StandInAccount.worldNewsAt(0)));
        Collections.sort(expected);
        waitFor(() -> grid.getChildCount() == 2 && nowShowing(grid).equals(expected));
        assertEquals(expected, nowShowing(grid));
        // with the programme's start and end times
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int id : new int[]{R.id.textViewStartTime, R.id.textViewEndTime}) {
                TextView time = grid.getChildAt(i).findViewById(id);
                assertEquals(View.VISIBLE, time.getVisibility());
                // Accepts two digits, a colon, two digits, a space, then one non-space token, for
                // example "09:30 PM".
                assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d \\S+"));
            }
        }
    }

    /**
     * Reads the current programme name from each child view attached to the `RecyclerView` and
     * returns the names sorted. Adapter items without an attached view are not counted.
     */
    private static List<String> nowShowing(RecyclerView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.textViewCurrentProgramName)).getText().toString());
        }
        Collections.sort(shown);
        return shown;
    }
}
