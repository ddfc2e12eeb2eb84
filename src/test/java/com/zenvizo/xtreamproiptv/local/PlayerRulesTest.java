package com.zenvizo.xtreamproiptv.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.media.FileSizeFormatter;
import com.zenvizo.xtreamproiptv.models.EpisodeSeasonModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.MyMoviePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.IJKPlayerVOD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Rules the player screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @Test
    public void durationsShowHoursMinutesAndSecondsAndNothingWhenUnknown() {
        assertEquals("01:30:45", FileSizeFormatter.instance.formatDuration("5445000"));
        assertEquals("00:00:59", FileSizeFormatter.instance.formatDuration("59999"));
        assertEquals("", FileSizeFormatter.instance.formatDuration(""));
        assertEquals("", FileSizeFormatter.instance.formatDuration(null));
    }

    /** A recent series outside an M3U log-in plays on its episode list instead of closing the screen. */
    @Test
    public void recentSeriesPlaysItsEpisodeOnTheMovieScreen() throws Exception {
        AppPrefs.INSTANCE.setUrl("http://127.0.0.1:1");
        AppPrefs.INSTANCE.setUsername("demo");
        AppPrefs.INSTANCE.setPassword("demo123");
        IjkTestSupport.mediaPlayerPlaysAnyStream();
        EpisodeSeasonModel episode = new EpisodeSeasonModel();
        episode.setEpisodeId(3011);
        episode.setContainerExtension("mp4");
        episode.setTitle("Arrival");
        ArrayList<EpisodeSeasonModel> episodes = new ArrayList<>();
        episodes.add(episode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMoviePlayerActivity.class)
            .putExtra("type", "recent_watch_series").putExtra("episode_model", episode)
            .putParcelableArrayListExtra("episode_list", episodes);
        MyMoviePlayerActivity activity = Robolectric.buildActivity(MyMoviePlayerActivity.class, intent).setup().get();
        IjkTestSupport.idle();
        assertFalse(activity.isFinishing());
        IJKPlayerVOD video = activity.findViewById(R.id.video_view);
        assertEquals(DataSource.toDataSource("http://127.0.0.1:1/series/demo/demo123/3011.mp4"),
            IjkTestSupport.playingSource(video));
    }
}
