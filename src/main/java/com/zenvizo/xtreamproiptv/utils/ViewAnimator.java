/*
 * Animation helpers for views and lists. bounce and pulse scale a view up and back down, and
 * loadShakeAnimation inflates R.anim.shake. applyAdapterAnimation gives a RecyclerView a slide-up
 * item animator, wraps one of four known adapter types in an entrance animation chosen by the
 * animationType setting in UserSession, and installs the result on the view. A null view makes
 * each view method do nothing visible.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter2;
import com.zenvizo.xtreamproiptv.adapters.CategoryAdapter3;
import com.zenvizo.xtreamproiptv.adapters.ParentalCategoryAdapter;
import com.zenvizo.xtreamproiptv.adapters.StreamAdapter;
import com.zenvizo.xtreamproiptv.database.UserSession;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewAnimator {
    @NotNull
    public static final ViewAnimator INSTANCE = new ViewAnimator();

    public void bounce(@Nullable View view) {
        if (view != null) {
            // Each holder gives only the end value, so the animation runs from the view's current
            // scale to 1.3.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.3F), PropertyValuesHolder.ofFloat("scaleY", 1.3F));

            animator.cancel();
            animator.setDuration(500L);
            // One repeat in reverse mode (2 is ValueAnimator.REVERSE) plays forward and then back:
            // 500 ms up, 500 ms down, ending at the starting scale.
            animator.setRepeatCount(1);
            animator.setRepeatMode(2);
            animator.start();
        }
    }

    /**
     * The animation plays repeatCount + 1 times, alternating direction. For example, repeatCount 3
     * with duration 400 gives four plays over 1600 ms and ends at the original size. repeatCount 2
     * gives three plays and leaves the view at 1.2.
     */
    public void pulse(@Nullable View view, int repeatCount, int duration) {
        if (view != null) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.2F), PropertyValuesHolder.ofFloat("scaleY", 1.2F));

            animator.cancel();
            animator.setDuration((long) duration);
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(2);
            animator.start();
        }
    }

    @NotNull
    public Animation loadShakeAnimation(@NotNull Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        return animation;
    }

    public void applyAdapterAnimation(@Nullable RecyclerView view, @NotNull Object adapter) {
        // The item animator is set even when the adapter type is unsupported and no adapter gets
        // installed.
        RecyclerView.ItemAnimator itemAnimator = new SlideInUpAnimator(new OvershootInterpolator(1.0F));
        if (view != null) {
            view.setItemAnimator(itemAnimator);
        }

        RecyclerView.Adapter recyclerAdapter;

        // Only these four adapter types pass. Any other object leaves recyclerAdapter null, so the
        // method installs nothing and the view keeps its previous adapter.
        if (adapter instanceof StreamAdapter || adapter instanceof CategoryAdapter3
            || adapter instanceof CategoryAdapter2 || adapter instanceof ParentalCategoryAdapter
        ) {
            recyclerAdapter = (RecyclerView.Adapter) adapter;
        } else {
            recyclerAdapter = null;
        }

        if (recyclerAdapter != null) {
            String animationType = UserSession.INSTANCE.getAnimationType();
            // A matching hash alone is not enough; each branch also checks equals, so a different
            // string with the same hash falls through to the plain path.
            int hashCode = animationType.hashCode();
            AnimationAdapter animationAdapter;
            // Switch on the hash codes of "SlideInLeft", "SlideInRight" and "SlideInBottom"
            if (hashCode != 448925629) {
                if (hashCode != 1037453606) {
                    if (hashCode == 1644164193 && animationType.equals("SlideInBottom")) {
                        animationAdapter = new SlideInBottomAnimationAdapter(recyclerAdapter);
                        // Each slide lasts 1000. With setFirstOnly(false), items animate every
                        // time they are bound, not only when they first appear.
                        animationAdapter.setDuration(1000);
                        animationAdapter.setFirstOnly(false);
                        if (view != null) {
                            // Wrapping the slide adapter in AlphaInAnimationAdapter adds a fade on
                            // top of the slide. The view gets the outer wrapper, not the original
                            // adapter.
                            recyclerAdapter = new AlphaInAnimationAdapter(animationAdapter);
                            view.setAdapter(recyclerAdapter);
                        }

                        return;
                    }
                } else if (animationType.equals("SlideInRight")) {
                    animationAdapter = new SlideInRightAnimationAdapter(recyclerAdapter);
                    animationAdapter.setDuration(1000);
                    animationAdapter.setFirstOnly(false);
                    if (view != null) {
                        recyclerAdapter = new AlphaInAnimationAdapter(animationAdapter);
                        view.setAdapter(recyclerAdapter);
                    }

                    return;
                }
            } else if (animationType.equals("SlideInLeft")) {
                animationAdapter = new SlideInLeftAnimationAdapter(recyclerAdapter);
                animationAdapter.setDuration(1000);
                animationAdapter.setFirstOnly(false);
                if (view != null) {
                    recyclerAdapter = new AlphaInAnimationAdapter(animationAdapter);
                    view.setAdapter(recyclerAdapter);
                }

                return;
            }

            // Reached for any other animationType value. The unwrapped adapter is installed with
            // only the slide-up item animator.
            if (view != null) {
                view.setAdapter(recyclerAdapter);
            }
        }

    }

    private ViewAnimator() {
    }
}
