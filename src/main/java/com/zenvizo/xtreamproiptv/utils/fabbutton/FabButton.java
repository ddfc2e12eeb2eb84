/*
 * Draws a round button by hand in onDraw: an accent disc, a white play triangle and, while
 * progressShown is set, a faint full-circle track with a white arc over it. The setters only store
 * a value and invalidate. All geometry is worked out in onDraw from the current size, so the view
 * can be resized at any time. In indeterminate mode each frame angles a quarter arc by the clock
 * and posts the next frame, so the spin lasts as long as the ring is shown and indeterminate.
 */
package com.zenvizo.xtreamproiptv.utils.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velbevel.naturalplus.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Round play button with a progress ring around it, as the auto-play dialog shows it: the ring
 * fills from the top clockwise with the progress (0 to 100), or spins while indeterminate. The ring
 * is drawn only while showProgress(true) is in force.
 */
public final class FabButton extends View {
    /**
     * One full turn of the indeterminate arc, in ms.
     */
    private static final long SPIN_MILLIS = 1200L;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final Path playPath = new Path();
    /**
     * 4dp in pixels: the stroke width of both ring paints, and the unit for the gap between the
     * ring and the disc.
     */
    private final float ringWidth;

    private float progress;
    private boolean indeterminate;
    private boolean progressShown;

    public FabButton(@NotNull Context context) {
        this(context, null);
    }

    public FabButton(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabButton(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        int white = ContextCompat.getColor(context, R.color.colorWhite);
        circlePaint.setColor(accent);
        ringPaint.setColor(white);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(white);
        // Alpha 60 of 255 makes the unfilled track a faint white behind the progress arc.
        trackPaint.setAlpha(60);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        iconPaint.setColor(white);
        setClickable(true);
        setFocusable(true);
    }

    /** An indeterminate ring spins instead of showing the progress value. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    /** Shows or hides the progress ring. */
    public void showProgress(boolean show) {
        this.progressShown = show;
        invalidate();
    }

    /** Progress from 0 to 100; values outside are clamped. */
    public void setProgress(float progress) {
        // E.g. 130 becomes 100 and -5 becomes 0, so the arc never sweeps past a full circle.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 72dp is the wanted size; resolveSize keeps it unless the spec is exact or caps it lower.
        int fallback = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        // Taking the smaller side for both keeps the view square.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on this radius, so keeping one ring width from the edge leaves
        // half a width to spare. E.g. a 144 px view at density 2 has ringWidth 8, ringRadius 64,
        // disc radius 52 and icon 28.8.
        float ringRadius = size / 2f - ringWidth;
        ringBounds.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        // The button sits inside the ring with a gap of one ring width.
        canvas.drawCircle(cx, cy, ringRadius - 1.5f * ringWidth, circlePaint);

        // The triangle runs from icon*0.6 left of centre to a tip icon to the right, and is icon*2
        // tall.
        float icon = ringRadius * 0.45f;
        playPath.reset();
        playPath.moveTo(cx - icon * 0.6f, cy - icon);
        playPath.lineTo(cx + icon, cy);
        playPath.lineTo(cx - icon * 0.6f, cy + icon);
        playPath.close();
        canvas.drawPath(playPath, iconPaint);

        if (!progressShown) {
            return;
        }
        // The full track goes first, then the arc is drawn over it.
        canvas.drawArc(ringBounds, 0f, 360f, false, trackPaint);
        if (indeterminate) {
            // Clock time modulo 1200 ms gives the start angle; e.g. 300 ms into the cycle gives 90
            // degrees, so the arc runs from 90 to 180.
            float start = (System.currentTimeMillis() % SPIN_MILLIS) * 360f / SPIN_MILLIS;
            canvas.drawArc(ringBounds, start, 90f, false, ringPaint);
            // This branch posts a new frame on every draw, so frames keep coming until the ring is
            // hidden or indeterminate is cleared.
            postInvalidateOnAnimation();
        } else {
            // -90 degrees is the top of the circle, and the sweep is progress as a share of 360;
            // e.g. 25 sweeps 90 degrees, to the three o'clock position.
            canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, ringPaint);
        }
    }
}
