package com.zenvizo.xtreamproiptv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zenvizo.xtreamproiptv.ViewIds;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.database.UserSession;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.CacheManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void optionsAreRestoredAndChangesSaved() {
        UserSession s = UserSession.INSTANCE;
        s.setTimeFormat("HH:mm");
        s.setDecoder(true);
        s.setLiveFormat(".ts");
        s.setSelectedPlayer("vlc");
        s.setExternalEpg(true);
        s.setHideFavMovie(true);
        s.setEpgTimeShift("+3");
        s.setCatchupEnable(false);

        SettingActivity a = open();
        assertTrue(((RadioButton) a.findViewById(ViewIds.time24Radio)).isChecked());
        assertTrue(((RadioButton) a.findViewById(ViewIds.hardwareDecodeRadio)).isChecked());
        assertTrue(((RadioButton) a.findViewById(ViewIds.tsFormatRadio)).isChecked());
        assertTrue(((RadioButton) a.findViewById(ViewIds.vlcPlayerRadio)).isChecked());
        assertTrue(((RadioButton) a.findViewById(ViewIds.epgExternalRadio)).isChecked());
        assertTrue(((CheckBox) a.findViewById(ViewIds.playerOptionHCheckBox)).isChecked());
        assertFalse(((CheckBox) a.findViewById(ViewIds.catchupCheckBox)).isChecked());
        assertEquals("+3", ((Spinner) a.findViewById(ViewIds.epgTimeShiftSpinner)).getSelectedItem());
        // Opening the screen writes nothing back.
        assertEquals("HH:mm", s.getTimeFormat());
        assertEquals("+3", s.getEpgTimeShift());

        a.findViewById(ViewIds.time12Radio).performClick();
        a.findViewById(ViewIds.softwareDecodeRadio).performClick();
        a.findViewById(ViewIds.m3u8FormatRadio).performClick();
        a.findViewById(ViewIds.nativePlayerRadio).performClick();
        a.findViewById(ViewIds.epgInternalRadio).performClick();
        a.findViewById(ViewIds.playerOptionHCheckBox).performClick();
        a.findViewById(ViewIds.catchupCheckBox).performClick();
        ((Spinner) a.findViewById(ViewIds.epgTimeShiftSpinner)).setSelection(10);
        ((EditText) a.findViewById(ViewIds.userAgentEditText)).setText("Agent/2");
        a.findViewById(ViewIds.refreshButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hh:mm a", s.getTimeFormat());
        assertFalse(s.getDecoder());
        assertEquals(".m3u8", s.getLiveFormat());
        assertEquals("Native Player", s.getSelectedPlayer());
        assertFalse(s.getExternalEpg());
        assertFalse(s.getHideFavMovie());
        assertTrue(s.getCatchupEnable());
        assertEquals("-2", s.getEpgTimeShift());
        assertEquals("Agent/2", s.getUserAgent());
    }

    @Test
    public void hideAllCategoryTogglesClearTheirCaches() {
        SettingActivity a = open();
        int[] boxes = {ViewIds.epgRefreshCheckBox, ViewIds.catchupRefreshCheckBox, ViewIds.liveRefreshCheckBox};
        CacheManager.LiveCache.getInstance().cacheData(new ArrayList<CategoryModel>());
        CacheManager.MovieCache.getInstance().cacheData(new ArrayList<CategoryModel>());
        CacheManager.SeriesCache.getInstance().cacheData(new ArrayList<CategoryModel>());
        boolean live = UserSession.INSTANCE.getHideAllLiveCat();
        boolean movie = UserSession.INSTANCE.getHideAllMovieCat();
        boolean series = UserSession.INSTANCE.getHideAllSeriesCat();

        a.findViewById(boxes[0]).performClick();
        assertNull(CacheManager.LiveCache.getInstance().getCachedData());
        assertNotNull(CacheManager.MovieCache.getInstance().getCachedData());
        a.findViewById(boxes[1]).performClick();
        assertNull(CacheManager.MovieCache.getInstance().getCachedData());
        assertNotNull(CacheManager.SeriesCache.getInstance().getCachedData());
        a.findViewById(boxes[2]).performClick();
        assertNull(CacheManager.SeriesCache.getInstance().getCachedData());

        assertEquals(!live, UserSession.INSTANCE.getHideAllLiveCat());
        assertEquals(!movie, UserSession.INSTANCE.getHideAllMovieCat());
        assertEquals(!series, UserSession.INSTANCE.getHideAllSeriesCat());
    }

    @Test
    public void emptyUserAgentIsRefused() {
        UserSession.INSTANCE.setUserAgent("Kept/1");
        SettingActivity a = open();
        EditText field = a.findViewById(ViewIds.userAgentEditText);
        field.setText("");
        ((Button) a.findViewById(ViewIds.refreshButton)).performClick();
        assertEquals("Kept/1", UserSession.INSTANCE.getUserAgent());
        assertNotNull(field.getError());
    }
}
