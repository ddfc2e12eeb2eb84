/*
 * Maps the theme number stored in UserSession to resources: a shadow drawable, a side shadow
 * drawable, and an activity style. Each method starts from theme one's resource, so any number
 * outside 2 to 5, including 0, 1 or negatives, falls back to it. Themes 4 and 5 share their shadow
 * drawables but have separate styles. The theme is read on every call, so a changed setting shows
 * up the next time a method runs.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.database.UserSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeUtils {
    @Nullable
    public static final Drawable getThemeShadow(@NotNull Context context) {
        int themeId = UserSession.INSTANCE.getThemes();
        int drawableRes = R.drawable.theme_one_shadow;
        // For example, themeId 5 falls through to case 4's assignment and gets theme_four_shadow,
        // while 7 matches no case and keeps theme_one_shadow.
        switch (themeId) {
            case 2:
                drawableRes = R.drawable.theme_two_shadow;
                break;
            case 3:
                drawableRes = R.drawable.theme_three_shadow;
                break;
            case 4:
            case 5:
                drawableRes = R.drawable.theme_four_shadow;
        }

        // ContextCompat.getDrawable can return null, which is why the method is @Nullable.
        return ContextCompat.getDrawable(context, drawableRes);
    }

    @Nullable
    public static final Drawable getThemeSideShadow(@NotNull Context context) {
        int themeId = UserSession.INSTANCE.getThemes();
        int drawableRes = R.drawable.theme_one_side_shadow;
        switch (themeId) {
            case 2:
                drawableRes = R.drawable.theme_two_side_shadow;
                break;
            case 3:
                drawableRes = R.drawable.theme_three_side_shadow;
                break;
            case 4:
            case 5:
                drawableRes = R.drawable.theme_four_side_shadow;
        }

        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * Activity.setTheme only affects views inflated after it is called, so this must run before
     * setContentView.
     */
    public static final void applyTheme(@NotNull Activity activity) {
        int themeId = UserSession.INSTANCE.getThemes();
        int themeRes = R.style.AppTheme;
        // Unlike the drawable switches, 4 and 5 each get their own style here. For example, 5 maps
        // to AppTheme_Theme5.
        switch (themeId) {
            case 2:
                themeRes = R.style.AppTheme_Theme2;
                break;
            case 3:
                themeRes = R.style.AppTheme_Theme3;
                break;
            case 4:
                themeRes = R.style.AppTheme_Theme4;
                break;
            case 5:
                themeRes = R.style.AppTheme_Theme5;
        }

        activity.setTheme(themeRes);
    }

}
