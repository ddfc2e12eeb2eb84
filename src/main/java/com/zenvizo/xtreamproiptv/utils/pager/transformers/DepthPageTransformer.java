/*
 * Sets each ViewPager page's alpha, horizontal offset and scale from its position. Position 0 is
 * the centred page, -1 is one page to the left and 1 is one page to the right. Pages beyond either
 * side are only hidden; their offset and scale are left as they were.
 */
package com.zenvizo.xtreamproiptv.utils.pager.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

/**
 * Page transformer for the detail-screen image pagers: the page leaving to the left slides away,
 * while the page coming in from the right fades in and grows from 75% behind it.
 */
public final class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NotNull View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1f) {
            // Off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 0f) {
            // The page moving left keeps the default slide.
            view.setAlpha(1f);
            // The same view goes through the incoming branch before it reaches position 0, so the
            // offset and scale set there must be cleared here.
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            // The page coming in: fade it and counter the slide so it stays in place, scaled down.
            view.setAlpha(1f - position);
            // Moving by -position page widths cancels the pager's own scroll, so the incoming page
            // stays under the outgoing one. At position 0.5 on a 1080-pixel page it moves back 540
            // pixels.
            view.setTranslationX(pageWidth * -position);
            // Scale grows linearly from MIN_SCALE at position 1 to 1 at position 0. At 0.5 it is
            // 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
