/*
 * Exercises the external-player screens with fake player apps registered in Robolectric's package
 * manager. installPlayer gives each fake app an activity that accepts ACTION_VIEW of http video.
 * One test walks the whole flow: empty list, the chooser that lists installed players, saving the
 * pick to ExternalPlayerDatabase, the list after resuming, and deleting the row. The other seeds
 * the database with an installed and an uninstalled player and checks that only the installed one
 * survives. saved() reads the database directly, so each assertion sees what was written, whatever
 * the screens show.
 */
package com.zenvizo.xtreamproiptv.settings;

import static com.zenvizo.xtreamproiptv.TestWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.ShowExternalPlayerListActivity;
import com.zenvizo.xtreamproiptv.database.ExternalPlayerDatabase;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlayersTest {

    /**
     * Package of the fake player both tests install and save.
     */
    private static final String VLC = "org.videolan.vlc";

    /** Installs an app whose activity views http video, as a player app does. */
    private static void installPlayer(String pkg, String label) {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package is registered first; the activity and its filter below are attached to that
        // package.
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Player";
        activity.applicationInfo = info.applicationInfo;
        activity.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // Binds the filter to the Player activity, so intent queries the filter matches resolve to
        // it.
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    private static List<ExternalPlayerModelClass> saved() {
        // A new database object per call, so every read reflects the latest writes.
        return new ExternalPlayerDatabase(RuntimeEnvironment.getApplication()).getAllPlayers();
    }

    @Test
    public void addAnInstalledPlayerListItAndRemoveIt() {
        installPlayer(VLC, "VLC");
        ActivityController<AddedExternalPlayerActivity> controller =
            Robolectric.buildActivity(AddedExternalPlayerActivity.class).setup();
        AddedExternalPlayerActivity added = controller.get();
        // Nothing is saved yet, so the screen settles on its empty state.
        await(() -> added.findViewById(ViewIds.llNoPlayer).getVisibility() == View.VISIBLE);

        added.findViewById(ViewIds.ivAdd).performClick();
        Intent next = Shadows.shadowOf(added).getNextStartedActivity();
        assertEquals(ShowExternalPlayerListActivity.class.getName(), next.getComponent().getClassName());

        // Built with the intent the add button queued, so the chooser sees the same extras it
        // would in the app.
        ShowExternalPlayerListActivity chooser = Robolectric.buildActivity(ShowExternalPlayerListActivity.class, next).setup().get();
        ListView list = findList(chooser.getWindow().getDecorView());
        assertEquals(1, list.getCount());
        // The adapter items are plain labels, so the installed app's label is the whole item.
        assertEquals("VLC", list.getItemAtPosition(0));
        // A click with no view and id 0 is enough; the chooser acts on the position, saves the
        // player and finishes.
        list.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(VLC, saved().get(0).getPackageName());

        // Pausing and resuming the screen makes it reload its list, which now holds the saved
        // player.
        controller.pause().resume();
        RecyclerView rv = added.findViewById(ViewIds.recyclerView);
        await(() -> rv.getAdapter() != null && rv.getVisibility() == View.VISIBLE);
        assertEquals(1, rv.getAdapter().getItemCount());

        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Rows are bound by hand, as in the other tests here, so that the delete icon can be
        // clicked without layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(added), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.ivDelete).performClick();
        // Deleting removes the row from the database itself, not just from the list.
        assertTrue(saved().isEmpty());
        // With the last player gone the screen goes back to its empty state.
        await(() -> added.findViewById(ViewIds.llNoPlayer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedPlayersThatAreNoLongerInstalledAreDropped() {
        installPlayer(VLC, "VLC");
        ExternalPlayerModelClass vlc = new ExternalPlayerModelClass();
        vlc.setAppName("VLC");
        vlc.setPackageName(VLC);
        ExternalPlayerModelClass gone = new ExternalPlayerModelClass();
        gone.setAppName("Gone");
        gone.setPackageName("com.example.gone");
        // Only VLC is installed; "com.example.gone" has no package behind it.
        new ExternalPlayerDatabase(RuntimeEnvironment.getApplication()).insertPlayers(Arrays.asList(vlc, gone));

        AddedExternalPlayerActivity added = Robolectric.buildActivity(AddedExternalPlayerActivity.class).setup().get();
        RecyclerView rv = added.findViewById(ViewIds.recyclerView);
        await(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The uninstalled entry is dropped from the database too, not only hidden from the list.
        assertEquals(1, saved().size());
        assertEquals("VLC", saved().get(0).getAppName());
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView under the given view; null when there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
