/*
 * Checks start-up under Robolectric. The Application instance must be AppActivity, the first
 * launcher activity in the manifest must be EnterActivity, and EnterActivity must come up with the
 * username input named in ViewIds.
 */
package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.activities.EnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationBootsAndLauncherOpensTheLogInForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppActivity);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(main, PackageManager.MATCH_ALL);
        // Only the first launcher match is checked, so other launcher entries after it would not
        // fail the test.
        assertTrue(launchers.get(0).activityInfo.name.equals(EnterActivity.class.getName()));

        // setup() runs create, start and resume, so the view lookup sees the inflated layout.
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertNotNull(activity.findViewById(ViewIds.usernameInput));
    }
}
