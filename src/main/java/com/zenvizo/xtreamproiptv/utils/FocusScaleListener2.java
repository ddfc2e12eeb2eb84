/*
 * Animates a view when it gains or loses focus: on focus its width grows to the configured scale
 * and its height to a fixed 1.02, and on blur both axes return to 1. Each change is a 150 ms
 * ObjectAnimator on the view's scaleX or scaleY property, and it is started without cancelling any
 * earlier one.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FocusScaleListener2 implements View.OnFocusChangeListener {

    @Nullable
    private View view;
    /**
     * Horizontal scale target used on focus. A value of 1.05 makes the view 5% wider, while the
     * vertical scale is always 1.02.
     */
    private float scale;

    public FocusScaleListener2(@Nullable View view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    private void animateAlpha(boolean hasFocus) {
        if (hasFocus) {
            float alphaValue = hasFocus ? 0.6f : 0.5f;
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alphaValue);
            alphaAnimator.setDuration(150);
            alphaAnimator.start();
        }
    }

    /**
     * With a single target value, ObjectAnimator starts from the property's current value. A focus
     * change in mid-animation therefore continues from wherever the view is.
     */
    private void animateScaleX(float scaleValue) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleValue);
        scaleXAnimator.setDuration(150);
        scaleXAnimator.start();
    }

    private void animateScaleY(float scaleValue) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleValue);
        scaleYAnimator.setDuration(150);
        scaleYAnimator.start();
    }


    @SuppressLint("ResourceType")
    @Override
    public void onFocusChange(@NotNull View v, boolean hasFocus) {
        if (hasFocus) {
            animateScaleX(scale);
            animateScaleY(1.02f);
        } else {
            animateScaleX(1f);
            animateScaleY(1f);
            animateAlpha(hasFocus);
        }
    }
}
