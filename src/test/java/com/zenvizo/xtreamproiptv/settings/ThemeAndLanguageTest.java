package com.zenvizo.xtreamproiptv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.database.UserSession;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndLanguageTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void chosenThemeIsSavedAndAppliedToTheScreens() {
        ThemeActivity picker = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup)
            picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 2, 2);
        assertEquals(3, UserSession.INSTANCE.getThemes());
        Intent restart = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());

        DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        assertTrue(screen.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
        assertEquals(0xFF4A148C, primary.data);
        // the theme's own background fills the screen
        android.graphics.drawable.Drawable background = screen.getWindow().getDecorView().getBackground();
        assertEquals(0xFF1E0A33, ((android.graphics.drawable.ColorDrawable) background).getColor());
        // the menu's own small screens take it too
        background = Robolectric.buildActivity(BackUpActivity.class).setup().get().getWindow().getDecorView().getBackground();
        assertEquals(0xFF1E0A33, ((android.graphics.drawable.ColorDrawable) background).getColor());
    }

    @Test
    public void chosenLanguageIsSavedAndApplied() {
        AppLanguageActivity picker = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup)
            picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 2, 2);
        assertEquals("fr", UserSession.INSTANCE.getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", picker.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(DashboardActivity.class.getName(),
            Shadows.shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
