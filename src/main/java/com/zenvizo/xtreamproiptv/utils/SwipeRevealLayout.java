/*
 * Lays its two children on top of each other and lets a ViewDragHelper slide only the front child
 * to the left, between 0 and minus the back child's width. mainLeft records where the front child
 * sits, so onLayout keeps it there across relayouts. Drag callbacks, animated settling through
 * computeScroll, and close all update mainLeft. Touches reach the children until the helper
 * detects a horizontal drag; after that the row takes the gesture.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row whose front view can be dragged to the left to reveal the view behind it (for example edit
 * and delete buttons). The first child is the view behind, aligned to the right edge; the second
 * child is the front view. A drag past half the hidden width, or a fling, settles open; anything
 * else settles closed.
 */
public final class SwipeRevealLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private View secondaryView;
    private View mainView;
    /**
     * The front view's left offset, from minus the reveal width (open) to 0 (closed).
     */
    private int mainLeft;

    public SwipeRevealLayout(@NotNull Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children both views stay null, so nothing can be dragged and close
        // does nothing.
        if (getChildCount() >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        }
    }

    private int revealWidth() {
        // This is 0 before the first measure, which also keeps the row from being dragged until it
        // is measured.
        return secondaryView != null ? secondaryView.getMeasuredWidth() : 0;
    }

    /** Slides the front view back over the view behind it, animated or at once. */
    public void close(boolean animate) {
        moveMainTo(0, animate);
    }

    private void moveMainTo(int left, boolean animate) {
        if (mainView == null) {
            return;
        }
        if (animate) {
            // smoothSlideViewTo returns false when the view is already there; otherwise
            // computeScroll keeps stepping the slide each frame.
            if (dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Any running settle is stopped first so it can't move the view again. The view is
            // then moved by the difference, for example from -200 to 0 by +200.
            dragHelper.abort();
            mainView.offsetLeftAndRight(left - mainView.getLeft());
            mainLeft = left;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        // For example, with an exact row width of 1080, a match_parent front view becomes 1080
        // wide and a wrap_content back view of 200 keeps 200. Both are then fixed with EXACTLY
        // specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // Children that ask for match_parent take the row's final size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int childWidth = params.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int childHeight = params.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (secondaryView != null) {
            // The back view is pinned to the right edge, so it shows as the front view moves left.
            secondaryView.layout(width - secondaryView.getMeasuredWidth(), 0, width, secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            mainView.layout(mainLeft, 0, mainLeft + mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this row and its helper.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NotNull View child, int pointerId) {
            return child == mainView && secondaryView != null;
        }

        @Override
        public int clampViewPositionHorizontal(@NotNull View child, int left, int dx) {
            // With a reveal width of 200, a drag to -260 stops at -200 and a drag to 30 stays at
            // 0.
            return Math.max(-revealWidth(), Math.min(0, left));
        }

        @Override
        public int getViewHorizontalDragRange(@NotNull View child) {
            // The helper treats a zero range as not draggable, so no drag is detected until the
            // back view has a width.
            return revealWidth();
        }

        @Override
        public void onViewPositionChanged(@NotNull View changedView, int left, int top, int dx, int dy) {
            mainLeft = left;
            invalidate();
        }

        @Override
        public void onViewReleased(@NotNull View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens the row and any rightward fling closes it. Without velocity
            // the midpoint decides: with a width of 200, a release at -120 opens to -200 and a
            // release at -80 closes to 0.
            boolean open = xvel < 0 || (xvel == 0 && mainLeft < -revealWidth() / 2);
            dragHelper.settleCapturedViewAt(open ? -revealWidth() : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    }
}
