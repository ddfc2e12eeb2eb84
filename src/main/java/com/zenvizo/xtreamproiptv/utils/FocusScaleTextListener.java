/*
 * Gives a TextView the same focus scaling as the plain view listener and also recolours its text:
 * accent colour while focused and black otherwise, both resolved from the stored context. The null
 * check guards only the colour change, because the scale animators are started before it.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velbevel.naturalplus.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FocusScaleTextListener implements View.OnFocusChangeListener {

    @Nullable
    private TextView textView;

    /**
     * Used only to resolve the two colour resources.
     */
    @NotNull
    private Context context;
    private float scale;

    public FocusScaleTextListener(@Nullable TextView textView, @NotNull Context context, float scale) {
        this.textView = textView;
        this.context = context;
        this.scale = scale;
    }

    private void animateAlpha(boolean hasFocus) {
        if (hasFocus) {
            float alphaValue = hasFocus ? 0.6f : 0.5f;
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", alphaValue);
            alphaAnimator.setDuration(150);
            alphaAnimator.start();
        }
    }

    private void animateScaleX(float scaleValue) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textView, "scaleX", scaleValue);
        scaleXAnimator.setDuration(150);
        scaleXAnimator.start();
    }

    private void animateScaleY(float scaleValue) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textView, "scaleY", scaleValue);
        scaleYAnimator.setDuration(150);
        scaleYAnimator.start();
    }


    @SuppressLint("ResourceType")
    @Override
    public void onFocusChange(@NotNull View v, boolean hasFocus) {
        // On focus the width grows to the given scale and the height to a fixed 1.02. On blur both
        // return to 1.
        if (hasFocus) {
            animateScaleX(scale);
            animateScaleY(1.02f);
            // Returning here skips only the text colour, since both scale animators have already
            // been started.
            if (textView == null)
                return;
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            animateScaleX(1f);
            animateScaleY(1f);
            animateAlpha(hasFocus);
            if (textView == null)
                return;
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
    }
}
