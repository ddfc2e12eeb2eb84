/*
 * A custom View that draws the whole guide by hand on a Canvas from an EpgSource. Channel i sits
 * at y = timeBarHeight + i*(rowHeight+rowMargin), and an epoch time t sits at x = channelWidth +
 * (t - timeStart)/millisPerPixel. Scrolling moves the View's own scroll offset. Callers set the
 * listener and data, then call redraw, which rebuilds the time range and scroll bounds, jumps or
 * animates to the present and reports onLoadComplete; refresh only recomputes bounds. A
 * GestureDetector turns drags into scrollTo, flings into an OverScroller run that computeScroll
 * drains, and taps into handleTap.
 */
package com.zenvizo.xtreamproiptv.utils.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.utils.epg.domain.ChannelInfo;
import com.zenvizo.xtreamproiptv.utils.epg.domain.EpgChannelKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TV-guide grid: a time bar on top, one row per channel with the channel's name on the left, and
 * the channel's programmes as cells placed by their start and end times. The grid scrolls and
 * flings in both directions; tapping a channel name or a programme is reported to the EpgListener.
 */
public final class EPG extends View {
    /**
     * Half an hour in ms. It is the step between time bar labels, the unit timeStart is rounded
     * down to, and the lead kept before now when redraw scrolls.
     */
    private static final long HALF_HOUR = 30L * 60L * 1000L;
    /**
     * One hour and three hours in ms: the least span the grid covers before and after now.
     */
    private static final long HOURS_BEFORE_NOW = 60L * 60L * 1000L;
    private static final long HOURS_AFTER_NOW = 3L * 60L * 60L * 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every cell, label and bar, so onDraw allocates no rectangles; they hold nothing
     * between frames.
     */
    private final Rect drawRect = new Rect();
    private final Rect clipRect = new Rect();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Used only for the time bar labels, in the device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private final int rowHeight;
    private final int rowMargin;
    private final int channelWidth;
    private final int timeBarHeight;
    private final int cellPadding;
    /**
     * Worked: at density 2, dp(300) is 600 px, so 3,600,000 / 600 = 6000 ms per pixel and half an
     * hour spans 300 px.
     */
    private final float millisPerPixel;

    private final int backgroundColor;
    private final int channelColor;
    private final int cellColor;
    private final int currentCellColor;
    private final int textColor;
    private final int accentColor;

    @Nullable
    private EpgListener listener;
    @Nullable
    private EpgSource data;
    @Nullable
    private ChannelInfo selected;
    /**
     * Left end of the time axis in epoch ms. After resetTimeRange it lies on a half-hour boundary.
     * Every x is measured from it, so changing it moves every cell and label.
     */
    private long timeStart;
    private long timeEnd;
    /**
     * Largest scroll offsets, set by computeBounds; drag, fling and redraw all keep the scroll
     * within 0 to these values.
     */
    private int maxScrollX;
    private int maxScrollY;

    public EPG(@NotNull Context context) {
        this(context, null);
    }

    public EPG(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes sure onDraw runs, since the whole grid is painted there.
        setWillNotDraw(false);
        setFocusable(true);
        rowHeight = dp(64);
        rowMargin = dp(2);
        channelWidth = dp(140);
        timeBarHeight = dp(32);
        cellPadding = dp(8);
        // One hour takes 300dp of width.
        millisPerPixel = (60f * 60f * 1000f) / dp(300);
        backgroundColor = Color.parseColor("#1E1E1E");
        channelColor = Color.parseColor("#2A2A2A");
        cellColor = Color.parseColor("#333333");
        currentCellColor = Color.parseColor("#474747");
        textColor = ContextCompat.getColor(context, R.color.colorWhite);
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Gives the time range a value before any data arrives; data is still null here, so the
        // range is simply one hour before to three hours after now.
        resetTimeRange();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setEPGClickListener(@Nullable EpgListener listener) {
        this.listener = listener;
    }

    /**
     * Takes new guide data; the grid is measured again on the next redraw.
     */
    public void setEPGData(@Nullable EpgSource data) {
        // Until redraw or refresh runs, timeStart and the scroll bounds still fit the previous
        // data.
        this.data = data;
    }

    /**
     * Measures the grid for the current data and scrolls so that the present time sits near the
     * left edge (animated when withAnimation is set). selected marks a programme cell, null marks
     * none. parent and epg are accepted as the screen passes them and not used; this view is
     * redrawn. Tells the listener that loading is complete.
     */
    public void redraw(@Nullable ChannelInfo selected, boolean withAnimation,
                       @NotNull RelativeLayout parent, @Nullable EPG epg) {
        this.selected = selected;
        resetTimeRange();
        computeBounds();
        // Aims to put the time half an hour before now at the left edge of the programme area.
        // xFor gives a grid x, and subtracting channelWidth turns it into a scroll offset, which
        // is then clamped to 0..maxScrollX. E.g. if timeStart is 60 minutes before now at 6000
        // ms/px, xFor(now - 30 min) is channelWidth + 300, so the target is 300.
        int target = Math.max(0, Math.min(maxScrollX, xFor(System.currentTimeMillis() - HALF_HOUR) - channelWidth));
        if (withAnimation) {
            // Only x moves, over 600 ms; dy is 0 so the current row stays in view. computeScroll
            // applies each frame.
            scroller.startScroll(getScrollX(), getScrollY(), target - getScrollX(), 0, 600);
        } else {
            scrollTo(target, Math.min(getScrollY(), maxScrollY));
        }
        invalidate();
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    /** Draws the grid again with the data it holds. */
    public void refresh() {
        // Unlike redraw, this keeps timeStart, the selection and the scroll position; only the
        // bounds are recomputed.
        computeBounds();
        invalidate();
    }

    /** Stops scrolling and drops the data and listener, for when the screen goes away. */
    public void release() {
        // Stops any running fling or redraw animation, so computeScroll moves nothing further.
        scroller.forceFinished(true);
        listener = null;
        data = null;
        selected = null;
    }

    /**
     * The time range covers every programme in the data, and at least one hour before and three
     * hours after now.
     */
    private void resetTimeRange() {
        // E.g. a now of 10:47 gives timeStart 9:47 and timeEnd 13:47, unless programmes reach
        // further; the last step then rounds 9:47 down to 9:30.
        long now = System.currentTimeMillis();
        timeStart = now - HOURS_BEFORE_NOW;
        timeEnd = now + HOURS_AFTER_NOW;
        EpgSource source = data;
        if (source != null) {
            for (int c = 0; c < source.getChannelCount(); c++) {
                List<ChannelInfo> list = source.getChildChannels(c);
                if (list == null) {
                    continue;
                }
                for (ChannelInfo info : list) {
                    // A start of 0 is what ChannelInfo gives when no start could be read, so such
                    // starts are kept out of timeStart.
                    if (info.getStartMillis() > 0) {
                        timeStart = Math.min(timeStart, info.getStartMillis());
                    }
                    timeEnd = Math.max(timeEnd, info.getEndMillis());
                }
            }
        }
        // Start on a half hour so the time bar labels fall on round times.
        timeStart -= timeStart % HALF_HOUR;
    }

    private void computeBounds() {
        int channels = data != null ? data.getChannelCount() : 0;
        // Width is the channel column plus the time span in pixels. E.g. a 4-hour span at 6000
        // ms/px is 2400 px plus channelWidth.
        int gridWidth = channelWidth + (int) ((timeEnd - timeStart) / millisPerPixel);
        int gridHeight = timeBarHeight + channels * (rowHeight + rowMargin);
        // The view shows width px at once, so the last offset is grid width minus view width. A
        // grid smaller than the view gives 0, and then there is no scrolling on that axis.
        maxScrollX = Math.max(0, gridWidth - getWidth());
        maxScrollY = Math.max(0, gridHeight - getHeight());
        // Pulls the view back when new data or a new size shrank the grid below the current
        // offset.
        if (getScrollX() > maxScrollX || getScrollY() > maxScrollY) {
            scrollTo(Math.min(getScrollX(), maxScrollX), Math.min(getScrollY(), maxScrollY));
        }
    }

    /**
     * Grid x for an epoch time, before scrollX is subtracted by the canvas; times before timeStart
     * land left of the programme area.
     */
    private int xFor(long time) {
        return channelWidth + (int) ((time - timeStart) / millisPerPixel);
    }

    /**
     * Rows sit below the time bar, each followed by a rowMargin gap.
     */
    private int rowTop(int channelIndex) {
        return timeBarHeight + channelIndex * (rowHeight + rowMargin);
    }

    /** Lets a parent (the tab's pull-to-refresh) see that the grid can still scroll up. */
    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll limits depend on the view's size, so they are recomputed whenever the size
        // changes.
        computeBounds();
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(backgroundColor);
        // The canvas is already shifted by the scroll offset, so anything meant to stay fixed on
        // screen is drawn at scrollX/scrollY plus its own position.
        canvas.drawRect(scrollX, scrollY, scrollX + width, scrollY + height, paint);

        EpgSource source = data;
        if (source != null && source.isLoaded()) {
            // Works out the rows in view from the scroll offset. The time bar isn't subtracted, so
            // one row of slack is added on each side, and last is clamped to the final channel.
            // E.g. with 66 px per row, scrollY 200 gives first = 200/66 - 1 = 2.
            int first = Math.max(0, (scrollY) / (rowHeight + rowMargin) - 1);
            int last = Math.min(source.getChannelCount() - 1, (scrollY + height) / (rowHeight + rowMargin) + 1);
            // Programme cells, clipped to the area right of the channel column and below the time bar.
            canvas.save();
            canvas.clipRect(scrollX + channelWidth, scrollY + timeBarHeight, scrollX + width, scrollY + height);
            for (int c = first; c <= last; c++) {
                drawProgrammes(canvas, source, c, scrollX, width);
            }
            drawNowLine(canvas, scrollY, height);
            canvas.restore();
            // Channel column.
            canvas.save();
            canvas.clipRect(scrollX, scrollY + timeBarHeight, scrollX + channelWidth, scrollY + height);
            for (int c = first; c <= last; c++) {
                // Drawn after the cells and in its own clip at scrollX, so the channel column
                // stays put while cells slide under it horizontally.
                drawChannel(canvas, source.getProgramme(c), c, scrollX);
            }
            canvas.restore();
        }
        // Drawn last, over everything, and even without data, so the time bar stays on top while
        // rows scroll vertically.
        drawTimeBar(canvas, scrollX, scrollY, width);
    }

    private void drawProgrammes(Canvas canvas, EpgSource source, int channelIndex, int scrollX, int width) {
        List<ChannelInfo> list = source.getChildChannels(channelIndex);
        if (list == null) {
            return;
        }
        int top = rowTop(channelIndex);
        for (ChannelInfo info : list) {
            int left = xFor(info.getStartMillis());
            int right = xFor(info.getEndMillis());
            // Skips cells that lie wholly left of the programme area or right of the view; the
            // clip would hide them, so this only saves work.
            if (right < scrollX + channelWidth || left > scrollX + width) {
                continue;
            }
            // rowMargin is trimmed from both ends, so neighbouring programmes show a gap between
            // them.
            drawRect.set(left + rowMargin, top, right - rowMargin, top + rowHeight);
            // An identity check: selected must be the very ChannelInfo object held by the source.
            // A rebuilt provider holding new objects shows no selection.
            boolean highlighted = info == selected || info.isCurrent();
            paint.setColor(highlighted ? currentCellColor : cellColor);
            canvas.drawRect(drawRect, paint);
            // Text starts at the visible part of the cell so that long programmes keep their title in view.
            int textLeft = Math.max(drawRect.left, scrollX + channelWidth) + cellPadding;
            // Width left for the title. A cell mostly scrolled away can leave none, and then no
            // text is drawn.
            int available = drawRect.right - cellPadding - textLeft;
            if (available > 0) {
                textPaint.setColor(info == selected ? accentColor : textColor);
                CharSequence title = TextUtils.ellipsize(info.getTitle(), textPaint, available, TextUtils.TruncateAt.END);
                canvas.drawText(title, 0, title.length(), textLeft, centreBaseline(drawRect), textPaint);
            }
        }
    }

    private void drawChannel(Canvas canvas, EpgChannelKey key, int channelIndex, int scrollX) {
        int top = rowTop(channelIndex);
        drawRect.set(scrollX, top, scrollX + channelWidth - rowMargin, top + rowHeight);
        paint.setColor(channelColor);
        canvas.drawRect(drawRect, paint);
        // The number, two spaces, then the name; a null name leaves just the number.
        String label = key.getNumber() + "  " + (key.getName() != null ? key.getName() : "");
        textPaint.setColor(textColor);
        CharSequence text = TextUtils.ellipsize(label, textPaint, channelWidth - 2 * cellPadding, TextUtils.TruncateAt.END);
        canvas.drawText(text, 0, text.length(), drawRect.left + cellPadding, centreBaseline(drawRect), textPaint);
    }

    private void drawNowLine(Canvas canvas, int scrollY, int height) {
        // The clock is read at draw time, so the line only advances when the view is drawn again.
        int x = xFor(System.currentTimeMillis());
        paint.setColor(accentColor);
        canvas.drawRect(x - dp(1), scrollY + timeBarHeight, x + dp(1), scrollY + height, paint);
    }

    private void drawTimeBar(Canvas canvas, int scrollX, int scrollY, int width) {
        clipRect.set(scrollX, scrollY, scrollX + width, scrollY + timeBarHeight);
        paint.setColor(channelColor);
        canvas.drawRect(clipRect, paint);
        canvas.save();
        canvas.clipRect(scrollX + channelWidth, scrollY, scrollX + width, scrollY + timeBarHeight);
        textPaint.setColor(textColor);
        // Time at the left edge of the programme area: the scroll offset times ms per pixel, added
        // to timeStart.
        long firstVisible = timeStart + (long) (scrollX * millisPerPixel);
        // Steps back to the half hour at or before firstVisible, counted from timeStart, which is
        // itself on a half hour. E.g. 10:17 gives 10:00.
        long label = firstVisible - (firstVisible - timeStart) % HALF_HOUR;
        // This reaches channelWidth's worth of time past the right edge; labels out there are
        // clipped away.
        long lastVisible = timeStart + (long) ((scrollX + width) * millisPerPixel);
        for (; label <= lastVisible; label += HALF_HOUR) {
            int x = xFor(label);
            // Only the vertical centre of drawRect is read, by centreBaseline.
            drawRect.set(x, scrollY, x + dp(100), scrollY + timeBarHeight);
            canvas.drawText(timeFormat.format(new Date(label)), x + cellPadding, centreBaseline(drawRect), textPaint);
        }
        canvas.restore();
        // The corner above the channel column shows today's date.
        clipRect.set(scrollX, scrollY, scrollX + channelWidth, scrollY + timeBarHeight);
        paint.setColor(backgroundColor);
        canvas.drawRect(clipRect, paint);
        // A new formatter is built on every frame, in the device locale.
        String today = new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(new Date());
        canvas.drawText(today, clipRect.left + cellPadding, centreBaseline(clipRect), textPaint);
    }

    private float centreBaseline(Rect rect) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Baseline that centres text vertically. Ascent is negative, so subtracting the mean of
        // ascent and descent moves the baseline below the centre. E.g. ascent -30 and descent 8
        // give centerY + 11.
        return rect.centerY() - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    public void computeScroll() {
        // Drives both redraw's animated scroll and flings; it returns false once the run ends,
        // which stops the chain of frames.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because onDown returns true, the detector claims the down event, and the view then
        // receives the rest of the gesture.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * A tap in the channel column reports the channel row; a tap on a programme cell selects it
     * and reports the channel and programme positions.
     */
    private void handleTap(float viewX, float viewY) {
        EpgSource source = data;
        // viewY is in view coordinates, so taps on the fixed time bar are ignored whatever the
        // scroll.
        if (source == null || !source.isLoaded() || viewY < timeBarHeight) {
            return;
        }
        // Position within the rows: add the vertical scroll, then remove the time bar. E.g. a tap
        // at y 100 with scrollY 200 and a 32 px bar gives 268, which is row 4 at 66 px per row. A
        // tap in a margin counts toward the row above.
        int gridY = (int) viewY + getScrollY() - timeBarHeight;
        int channelIndex = gridY / (rowHeight + rowMargin);
        if (channelIndex < 0 || channelIndex >= source.getChannelCount()) {
            return;
        }
        // The channel column never scrolls sideways, so it is tested in view x.
        if (viewX < channelWidth) {
            if (listener != null) {
                listener.onProgrammeLoaded(channelIndex, source.getProgramme(channelIndex));
            }
            return;
        }
        // Time under the finger: view x plus horizontal scroll, less the channel column, times ms
        // per pixel, added to timeStart.
        long time = timeStart + (long) ((viewX + getScrollX() - channelWidth) * millisPerPixel);
        List<ChannelInfo> list = source.getChildChannels(channelIndex);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ChannelInfo info = list.get(i);
            // A half-open interval, so a tap exactly on a boundary picks the later programme. The
            // first match in the sorted row wins, and a tap in a gap reports nothing.
            if (info.getStartMillis() <= time && time < info.getEndMillis()) {
                // The selection lives in the view until redraw passes another value; it draws the
                // cell with the current colour and accent text.
                selected = info;
                invalidate();
                if (listener != null) {
                    listener.onChannelProgrammes(channelIndex, i, info);
                }
                return;
            }
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the grid stops a fling or redraw animation at once.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so adding it moves the content
            // with the finger; the result is clamped to the scroll bounds.
            int x = Math.max(0, Math.min(maxScrollX, getScrollX() + (int) distanceX));
            int y = Math.max(0, Math.min(maxScrollY, getScrollY() + (int) distanceY));
            scrollTo(x, y);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because a swipe to the left must increase scrollX. The min
            // and max arguments keep the fling inside 0..maxScroll.
            scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                    0, maxScrollX, 0, maxScrollY);
            postInvalidateOnAnimation();
            return true;
        }
    }
}
