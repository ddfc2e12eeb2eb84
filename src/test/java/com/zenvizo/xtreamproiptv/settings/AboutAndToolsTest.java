/*
 * Checks that the About screen and the tool screens reached from it start the right intents, and
 * that the speed test reaches a result. Clicks are made on real views, and
 * ShadowActivity.getNextStartedActivity takes the intent each click queued, so every assertion
 * sees only the most recent click. Menu rows come from a RecyclerView adapter and are bound by
 * hand. Buttons and result text are found by walking the view tree for a label prefix. The speed
 * test runs against a local XtreamServer whose address is stored in AppPrefs, as a log-in would
 * store it.
 */
package com.zenvizo.xtreamproiptv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AppUpdateActivity;
import com.zenvizo.xtreamproiptv.activities.OtherAppActivity;
import com.zenvizo.xtreamproiptv.activities.PurchaseAppActivity;
import com.zenvizo.xtreamproiptv.activities.RateReviewActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.database.AppPrefs;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubs.xtream.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class AboutAndToolsTest {

    /**
     * Rows may not be laid out in the test, so the helper asks the adapter for a holder under a
     * throwaway parent, binds it to the position and clicks its rlOuter view. It assumes view type
     * 0 and returns null when the click started nothing.
     */
    private static Intent clickRow(AboutActivity about, int position) {
        RecyclerView rv = about.findViewById(ViewIds.recyclerView);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(about), 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.rlOuter).performClick();
        return Shadows.shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutLinksAndMenuFireTheirIntents() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must end with "-1.1".
        assertTrue(((TextView) about.findViewById(ViewIds.tvVersion)).getText().toString().endsWith("-1.1"));
        ShadowActivity shadow = Shadows.shadowOf(about);

        about.findViewById(ViewIds.ivWebsite).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        about.findViewById(ViewIds.ivHelp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // The contact icon sends mail, so it carries a mailto: URI rather than a web link.
        about.findViewById(ViewIds.ivContact).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Row 0 opens the store page of this app, identified by its own package name.
        Intent tv = clickRow(about, 0);
        assertEquals(Intent.ACTION_VIEW, tv.getAction());
        assertTrue(tv.getDataString().contains("id=" + about.getPackageName()));
        assertEquals(PurchaseAppActivity.class.getName(), clickRow(about, 1).getComponent().getClassName());
        // Row 2 shares the app: the chooser wraps an ACTION_SEND intent whose text is the Play
        // Store link.
        Intent share = clickRow(about, 2);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));
        assertEquals(RateReviewActivity.class.getName(), clickRow(about, 3).getComponent().getClassName());
        // Row 4 opens a web or store page, with no activity of its own.
        assertEquals(Intent.ACTION_VIEW, clickRow(about, 4).getAction());
        assertEquals(AppUpdateActivity.class.getName(), clickRow(about, 5).getComponent().getClassName());
        assertEquals(OtherAppActivity.class.getName(), clickRow(about, 6).getComponent().getClassName());
    }

    @Test
    public void otherAppsRateAndUpdateOpenStorePages() {
        OtherAppActivity other = Robolectric.buildActivity(OtherAppActivity.class).setup().get();
        // Each text opens the store page of its app, and the URL ends with that app's package id.
        other.findViewById(ViewIds.playerAppText).performClick();
        assertTrue(Shadows.shadowOf(other).getNextStartedActivity().getDataString().endsWith("id=com.example.videoplayer"));
        other.findViewById(ViewIds.diaryAppText).performClick();
        assertTrue(Shadows.shadowOf(other).getNextStartedActivity().getDataString().endsWith("id=com.example.personaldiary"));

        RateReviewActivity rate = Robolectric.buildActivity(RateReviewActivity.class).setup().get();
        // The rate screen opens its store page as soon as it starts, with no click, and finishes
        // itself.
        assertEquals("market://details?id=" + rate.getPackageName(),
            Shadows.shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());

        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // The update button is found by its label, which is matched as a prefix of the button
        // text.
        Button button = findButton(update.findViewById(android.R.id.content), update.getString(R.string.update));
        button.performClick();
        assertEquals("market://details?id=" + update.getPackageName(),
            Shadows.shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void speedTestMeasuresTheCurrentServer() throws Exception {
        // Started here rather than in a setup method because only this test needs a server; the
        // finally block stops it.
        XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"));
        server.start(0);
        try {
            // What the log-in stores for the server in use.
            AppPrefs.INSTANCE.setUrl("http://127.0.0.1:" + server.port() + "/");
            AppPrefs.INSTANCE.setUsername("demo");
            AppPrefs.INSTANCE.setPassword("demo123");
            SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
            View content = speed.findViewById(android.R.id.content);
            findButton(content, speed.getString(R.string.start)).performClick();
            // Formatting the result string with an empty value leaves its fixed label. The prefix
            // is everything up to the first space after the colon, so any measured value matches.
            // For "Result: %s" the prefix is "Result:". The resource must have a colon followed
            // later by a space, or substring throws.
            String expected = speed.getString(R.string.speed_test_result, "");
            String prefix = expected.substring(0, expected.indexOf(' ', expected.indexOf(':')));
            // The measurement finishes in the background, so the main looper is pumped every 20 ms
            // until the result text appears or 10 seconds pass.
            long end = System.currentTimeMillis() + 10_000;
            while (findTextStarting(content, prefix) == null && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Reached on timeout too, so this fails if the result never appeared.
            assertNotNull(findTextStarting(content, prefix));
        } finally {
            server.stop();
        }
    }

    private static Button findButton(View root, String text) {
        // The cast holds because find only returns views of the requested type; null means no
        // button's text starts with the label.
        return (Button) find(root, text, Button.class);
    }

    private static TextView findText(View root, String text) {
        TextView view = find(root, text, TextView.class);
        return view != null && view.getText().toString().equals(text) ? view : null;
    }

    private static TextView findTextStarting(View root, String prefix) {
        // A prefix match, so the result text matches whatever number follows the label.
        return find(root, prefix, TextView.class);
    }

    /**
     * Depth-first and pre-order: the root is tested before its children and the first match is
     * returned, so a shallower or earlier view wins over later ones with the same prefix. Returns
     * null when nothing matches.
     */
    private static TextView find(View root, String prefix, Class<? extends TextView> type) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), prefix, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
