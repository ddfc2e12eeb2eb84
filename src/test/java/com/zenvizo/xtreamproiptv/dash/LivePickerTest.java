/*
 * Plays channel 103 of category "2" on IJKLivePlayerActivity and opens the channel menu. That menu
 * is the LiveCategoryDialogFragment added under the tag "dialog". The tests check its category
 * list and channel list, and how Next moves between categories in the default order and under live
 * category sort "3".
 */
package com.zenvizo.xtreamproiptv.dash;

import static com.zenvizo.xtreamproiptv.TestWait.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.fragments.LiveCategoryDialogFragment;
import com.zenvizo.xtreamproiptv.local.IjkTestSupport;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePickerTest extends ImportedStoresTest {

    /** Sports One (103) playing on the IJK live screen, and its channel menu opened. */
    private LiveCategoryDialogFragment openAtSports() {
        // Lets the player accept any stream, so building the activity does not depend on real
        // media.
        IjkTestSupport.mediaPlayerPlaysAnyStream();
        Intent started = IjkTestSupport.tapStored(RuntimeEnvironment.getApplication(), "103", "2", "live", "live",
            IJKLivePlayerActivity.class);
        IJKLivePlayerActivity player = Robolectric.buildActivity(IJKLivePlayerActivity.class, started).setup().get();
        player.findViewById(R.id.btn_channel_menu).performClick();
        // Runs the posted work, so the dialog's transaction is committed before findFragmentByTag
        // looks for it.
        IjkTestSupport.idle();
        LiveCategoryDialogFragment dialog =
            (LiveCategoryDialogFragment) player.getSupportFragmentManager().findFragmentByTag("dialog");
        // An adapter on the streams list means the channels of the playing category have loaded.
        waitFor(() -> dialog.getView() != null
                && ((RecyclerView) dialog.getView().findViewById(R.id.rvStreams)).getAdapter() != null);
        return dialog;
    }

    @Test
    public void pickerListsTheCategoriesAndTheChannelsOfThePlayingChannelsCategory() {
        LiveCategoryDialogFragment dialog = openAtSports();
        RecyclerView categories = dialog.getView().findViewById(R.id.rvCategories);
        RecyclerView channels = dialog.getView().findViewById(R.id.rvStreams);
        // News and Sports; the favourites row comes only with favourites.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(1, channels.getAdapter().getItemCount());
    }

    @Test
    public void nextStepsOnFromTheTappedCategory() {
        LiveCategoryDialogFragment dialog = openAtSports();
        RecyclerView categories = dialog.getView().findViewById(R.id.rvCategories);
        // Row 0 is News in the default order, with two channels.
        CategoryBrowseTest.row(categories, 0).performClick();
        waitFor(() -> channelCount(dialog) == 2);
        // After News comes Sports again, with its one channel.
        dialog.getView().findViewById(R.id.ivNext).performClick();
        waitFor(() -> channelCount(dialog) == 1);
        assertEquals(1, channelCount(dialog));
    }

    /** With the categories sorted Z to A (Sports, News), Next from Sports goes on to News. */
    @Test
    public void nextStepsThroughTheSortedCategories() {
        // The sort is set before the dialog opens, so its category order follows it.
        UserSession.INSTANCE.setLiveCatSort("3");
        LiveCategoryDialogFragment dialog = openAtSports();
        dialog.getView().findViewById(R.id.ivNext).performClick();
        waitFor(() -> channelCount(dialog) == 2);
        assertEquals(2, channelCount(dialog));
    }

    /**
     * Returns -1 while there is no adapter, so a wait for 1 or 2 never matches a list that has not
     * loaded.
     */
    private static int channelCount(LiveCategoryDialogFragment dialog) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) dialog.getView().findViewById(R.id.rvStreams)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }
}
