/*
 * Scales, shifts and fades each slider page by its distance from the centre, and hides pages more
 * than one position away.
 */
package com.zenvizo.xtreamproiptv.utils.animation.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

/**
 * Page transformer of the home screen's backdrop slider: pages beside the centre one shrink to 85%
 * and fade to half opacity, so the slide into view grows and brightens.
 */
public final class SliderPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NotNull View view, float position) {
        if (position < -1f || position > 1f) {
            // Off-screen pages.
            view.setAlpha(0f);
            return;
        }
        // A position of 0.1 gives scale 0.9 and alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67. From 0.15
        // outward the floor holds, giving 0.85 and 0.5.
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        float verticalMargin = view.getHeight() * (1f - scale) / 2f;
        float horizontalMargin = view.getWidth() * (1f - scale) / 2f;
        // Pull the shrunken page back towards the centre so the gap between pages stays small.
        if (position < 0f) {
            // For a 1000 by 600 page at scale 0.85 the margins are 75 and 45, so a page on the
            // left moves 52.5 to the right.
            view.setTranslationX(horizontalMargin - verticalMargin / 2f);
        } else {
            view.setTranslationX(-horizontalMargin + verticalMargin / 2f);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
    }
}
