/*
 * Tests the parental control screen, which opens behind a PIN dialog. With no PIN saved the dialog
 * sets one and needs a matching confirmation; with a PIN saved only the PIN field counts and it
 * must match. After the dialog closes, a ViewPager offers one tab per content type for locking
 * categories, with a PIN-change tab last. Locks and the PIN are kept in ParentalControlDb.
 * StreamRepository's category list leaves locked categories out, so movieCategoryIds shows the
 * effect of a lock. Tabs are found among the activity's fragments and polled with await, because
 * the pager creates them after layout.
 */
package com.zenvizo.xtreamproiptv.settings;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.fragments.ParentalCategoryFragment;
import com.zenvizo.xtreamproiptv.fragments.UpdateParentalPasswordFragment;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.repository.StreamRepository;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    /** The shared database helpers are process-wide: drop the ones an earlier test's application made. */
    @Before
    public void freshHelpers() {
        // Both helpers keep a process-wide instance, so they are reset before each test.
        StreamDatabaseHelper.Companion.setCurrentInstance(null);
        ParentalControlDb.setInstance(null);
    }

    private static CategoryModel category(String id, String name) {
        // A bare category with only an id and a name, as the tab lists need.
        CategoryModel model = new CategoryModel();
        model.setCategoryId(id);
        model.setCategoryName(name);
        return model;
    }

    private static ArrayList<String> movieCategoryIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Goes through StreamRepository, the path the content lists use, so a locked category is
        // missing here. The ids come back in the repository's order.
        for (CategoryModel model : new StreamRepository().getCategories("movie", "all")) {
            ids.add(model.getCategoryId());
        }
        return ids;
    }

    /**
     * Leave confirm empty when unlocking. Idling the main looper after the click runs any posted
     * work, such as closing the dialog, before the caller asserts.
     */
    private static void enterPin(Dialog dialog, String pin, String confirm) {
        ((EditText) dialog.findViewById(R.id.etPwd)).setText(pin);
        ((EditText) dialog.findViewById(R.id.etConfirmPass)).setText(confirm);
        dialog.findViewById(R.id.btn_positive).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void savePin(String pin) {
        CategoryModel model = new CategoryModel();
        // The PIN travels in parentId, and saveCategory with true stores it as the password, so
        // the screen opens in unlock mode.
        model.setParentId(pin);
        new ParentalControlDb(RuntimeEnvironment.getApplication()).saveCategory(model, true);
    }

    @Test
    public void setPinThenLockedCategoryLeavesTheListsAndUnlockBringsItBack() {
        // Two movie categories are seeded; both show until one is locked.
        new StreamDatabaseHelper(RuntimeEnvironment.getApplication())
            .insertCategories(Arrays.asList(category("10", "Action"), category("11", "Drama")), "movie", false);
        assertEquals(Arrays.asList("10", "11"), movieCategoryIds());

        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // No PIN is saved yet, so this dialog creates one and needs the confirmation to match.
        Dialog dialog = ShadowDialog.getLatestDialog();
        enterPin(dialog, "1234", "1234");
        assertFalse(dialog.isShowing());
        // The new PIN is written to the database once both fields agree.
        assertEquals("1234", new ParentalControlDb(activity).getPassword(""));

        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        // Four pages: the category tabs plus the PIN-change tab, which is last.
        assertEquals(4, pager.getAdapter().getCount());
        await(() -> tab(activity, "movie") != null && tab(activity, "movie").getView() != null);
        RecyclerView list = tab(activity, "movie").getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        // a type without categories stops its loader and shows the empty state
        await(() -> tab(activity, "series") != null && tab(activity, "series").getView() != null);
        View series = tab(activity, "series").getView();
        await(() -> series.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        // The loader is hidden once the empty state shows, so a type with no categories never
        // spins forever.
        assertEquals(View.GONE, series.findViewById(R.id.avl_loader).getVisibility());
        // the tab lays out its two rows, and the user taps the first
        await(() -> list.getChildCount() == 2);
        // Row 0 is Action, id 10. Tapping it locks the category, so the repository now returns
        // only 11 and the lock is kept under "movie".
        list.getChildAt(0).findViewById(R.id.rlOuter).performClick();
        assertEquals(Arrays.asList("11"), movieCategoryIds());
        assertTrue(new ParentalControlDb(activity).hasCategory("movie", "10", false));

        // The same row tapped again unlocks it, and both ids come back in their first order.
        list.getChildAt(0).findViewById(R.id.rlOuter).performClick();
        assertEquals(Arrays.asList("10", "11"), movieCategoryIds());

        activity.onBackPressed();
        // Leaving the screen reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    /** The "UnCategories" row of a type: its lock is kept under that type, where the lists read it. */
    @Test
    public void lockingTheUncategorisedRowIsKeptUnderItsType() {
        StreamDataModel loose = new StreamDataModel();
        // A movie stream with no category, so its list gets the uncategorised row, bound below at
        // position 0.
        loose.setStreamId("299");
        loose.setName("No Category");
        loose.setStreamType("movie");
        StreamDatabaseHelper.insertStreams$default(new StreamDatabaseHelper(RuntimeEnvironment.getApplication()),
            new ArrayList<>(Arrays.asList(loose)), "movie", false, 4, null);
        savePin("1234");
        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // A PIN is saved, so the dialog unlocks with the PIN alone and the confirm field stays
        // empty.
        enterPin(ShadowDialog.getLatestDialog(), "1234", "");
        await(() -> tab(activity, "movie") != null && tab(activity, "movie").getView() != null);
        RecyclerView list = tab(activity, "movie").getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.rlOuter).performClick();
        // The lock of that row is stored under "movie" with the id "-2".
        assertTrue(new ParentalControlDb(activity).hasCategory("movie", "-2", false));
    }

    /**
     * The pager creates tab fragments lazily, so this returns null until the tab for that type
     * exists; callers poll it with await. It relies on category tabs always carrying a "type"
     * argument.
     */
    private static ParentalCategoryFragment tab(ParentalControlActivity activity, String type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ParentalCategoryFragment
                && type.equals(fragment.getArguments().getString("type"))) {
                return (ParentalCategoryFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void changePinThroughTheUpdateTab() {
        savePin("1234");
        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        enterPin(ShadowDialog.getLatestDialog(), "1234", "");
        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        // count - 1 selects the last page, the PIN-change tab; with four pages that is index 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        await(() -> updateTab(activity) != null && updateTab(activity).getView() != null);
        UpdateParentalPasswordFragment update = updateTab(activity);

        setFields(update, "1234", "5678", "5678");
        update.getView().findViewById(R.id.btn_positive).performClick();
        // A correct old PIN and a matching new pair replace the saved PIN.
        assertEquals("5678", new ParentalControlDb(activity).getPassword(""));
    }

    private static UpdateParentalPasswordFragment updateTab(ParentalControlActivity activity) {
        // Null until the pager has created the last page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateParentalPasswordFragment) {
                return (UpdateParentalPasswordFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Fills the old, new and confirm fields without clicking, so the caller decides when to
     * submit.
     */
    private static void setFields(UpdateParentalPasswordFragment fragment, String old, String fresh, String confirm) {
        ((EditText) fragment.getView().findViewById(R.id.et_old_password)).setText(old);
        ((EditText) fragment.getView().findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) fragment.getView().findViewById(R.id.et_confirm_password)).setText(confirm);
    }

    @Test
    public void wrongPinsAreRefused() {
        savePin("1234");
        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // unlock mode: only the PIN field is shown, a wrong PIN keeps the dialog and builds no tabs
        enterPin(dialog, "0000", "");
        assertTrue(dialog.isShowing());
        // No adapter means the tabs were never built, so a wrong PIN reveals nothing behind the
        // dialog.
        assertNull(((ViewPager) activity.findViewById(ViewIds.viewPager)).getAdapter());
        assertNotNull(((EditText) dialog.findViewById(R.id.etPwd)).getError());
        enterPin(dialog, "1234", "");
        assertFalse(dialog.isShowing());

        ViewPager pager = activity.findViewById(ViewIds.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        await(() -> updateTab(activity) != null && updateTab(activity).getView() != null);
        UpdateParentalPasswordFragment update = updateTab(activity);
        setFields(update, "9999", "5678", "5678");
        update.getView().findViewById(R.id.btn_positive).performClick();
        // A wrong old PIN is refused with an error on its own field.
        assertNotNull(((EditText) update.getView().findViewById(R.id.et_old_password)).getError());
        setFields(update, "1234", "5678", "8765");
        update.getView().findViewById(R.id.btn_positive).performClick();
        // A correct old PIN with a mismatched confirmation is refused too; the error sits on the
        // confirm field.
        assertNotNull(((EditText) update.getView().findViewById(R.id.et_confirm_password)).getError());
        // Neither refused attempt changed the saved PIN.
        assertEquals("1234", new ParentalControlDb(activity).getPassword(""));
    }

    @Test
    public void newPinNeedsAMatchingConfirmationAndCancelLeaves() {
        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        enterPin(dialog, "1234", "4321");
        assertTrue(dialog.isShowing());
        // A mismatched confirmation saves nothing, so the password still reads as empty.
        assertEquals("", new ParentalControlDb(activity).getPassword(""));
        dialog.findViewById(R.id.btn_negative).performClick();
        // Cancelling the dialog closes the whole screen, since nothing behind it may show without
        // a PIN.
        assertTrue(activity.isFinishing());
    }
}
