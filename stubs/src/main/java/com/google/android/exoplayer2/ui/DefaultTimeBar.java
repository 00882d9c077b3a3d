// Stand-in for ExoPlayer 2.x UI: a horizontal TimeBar drawn on a Canvas (unplayed, buffered and
// played parts plus a scrubber), which the user drags to scrub.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.google.android.exoplayer2.C;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultTimeBar extends View implements TimeBar {
    private static final int DEFAULT_PLAYED_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_UNPLAYED_COLOR = 0x33FFFFFF;
    private static final int DEFAULT_BUFFERED_COLOR = 0xCCFFFFFF;

    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unplayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float scrubberRadius;
    private final int touchTargetHeight;

    private long duration = C.TIME_UNSET;
    private long position;
    private long bufferedPosition;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = 4 * density;
        scrubberRadius = 6 * density;
        touchTargetHeight = (int) (26 * density);
        playedPaint.setColor(DEFAULT_PLAYED_COLOR);
        unplayedPaint.setColor(DEFAULT_UNPLAYED_COLOR);
        bufferedPaint.setColor(DEFAULT_BUFFERED_COLOR);
        scrubberPaint.setColor(DEFAULT_PLAYED_COLOR);
        // Focusable, but this stub handles no key events, whereas ExoPlayer's bar scrubs with the
        // D-pad left and right keys.
        setFocusable(true);
    }

    public void setPlayedColor(int playedColor) {
        playedPaint.setColor(playedColor);
        // This stub also recolors the scrubber, whereas ExoPlayer's setPlayedColor changes only
        // the played part and leaves the scrubber to setScrubberColor.
        scrubberPaint.setColor(playedColor);
        invalidate();
    }

    public void setUnplayedColor(int unplayedColor) {
        unplayedPaint.setColor(unplayedColor);
        invalidate();
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        if (scrubbing && duration == C.TIME_UNSET) {
            stopScrubbing(true);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : heightMode == MeasureSpec.AT_MOST ? Math.min(touchTargetHeight, MeasureSpec.getSize(heightMeasureSpec))
                : touchTargetHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private float barLeft() {
        return getPaddingLeft() + scrubberRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - scrubberRadius;
    }

    private float xFor(long time) {
        float left = barLeft();
        float right = barRight();
        if (duration <= 0 || duration == C.TIME_UNSET || right <= left) {
            return left;
        }
        float fraction = Math.max(0f, Math.min(1f, (float) time / duration));
        return left + (right - left) * fraction;
    }

    private long timeFor(float x) {
        float left = barLeft();
        float right = barRight();
        if (duration <= 0 || duration == C.TIME_UNSET || right <= left) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        return (long) (fraction * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2;
        float bottom = centerY + barHeight / 2;
        float left = barLeft();
        float right = barRight();
        canvas.drawRect(left, top, right, bottom, unplayedPaint);
        long shownPosition = scrubbing ? scrubPosition : position;
        float bufferedX = xFor(Math.max(bufferedPosition, shownPosition));
        float playedX = xFor(shownPosition);
        canvas.drawRect(playedX, top, bufferedX, bottom, bufferedPaint);
        canvas.drawRect(left, top, playedX, bottom, playedPaint);
        if (isEnabled() && duration != C.TIME_UNSET && duration > 0) {
            canvas.drawCircle(playedX, centerY, scrubberRadius, scrubberPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration == C.TIME_UNSET || duration <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startScrubbing(timeFor(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = timeFor(event.getX());
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubMove(this, scrubPosition);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubPosition = timeFor(event.getX());
                    stopScrubbing(event.getAction() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startScrubbing(long time) {
        scrubbing = true;
        scrubPosition = time;
        setPressed(true);
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling list from taking the drag away.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (OnScrubListener listener : listeners) {
            listener.onScrubStart(this, time);
        }
        invalidate();
    }

    private void stopScrubbing(boolean canceled) {
        scrubbing = false;
        setPressed(false);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (!canceled) {
            // This stub keeps the released position as the shown one, whereas ExoPlayer's bar
            // leaves the drawn position unchanged until the next setPosition call.
            position = scrubPosition;
        }
        for (OnScrubListener listener : listeners) {
            listener.onScrubStop(this, scrubPosition, canceled);
        }
        invalidate();
    }
}
