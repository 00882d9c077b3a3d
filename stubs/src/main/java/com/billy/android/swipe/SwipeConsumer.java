// A stand-in for SmartSwipe's SwipeConsumer (com.billy.android.swipe), which no Maven registry serves.
package com.billy.android.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a horizontal drag that starts within edgeSize of an enabled edge, moves the wrapper's
 * content with it, and opens once released past a third of the width.
 */
public abstract class SwipeConsumer {
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    /**
     * Only the two horizontal directions exist here; SmartSwipe also defines top and bottom (1 <<
     * 2 and 1 << 3), which this stub neither declares nor tracks.
     */
    public static final int DIRECTION_RIGHT = 1 << 1;

    protected SmartSwipeWrapper mWrapper;
    protected int mEnabledDirection = DIRECTION_NONE;
    protected int mEdgeSize;
    protected final List<SwipeListener> mListeners = new ArrayList<>();

    private float downX;
    private float downY;
    private int direction = DIRECTION_NONE;
    private boolean dragging;

    void attach(SmartSwipeWrapper wrapper) {
        mWrapper = wrapper;
    }

    @SuppressWarnings("unchecked")
    public <T extends SwipeConsumer> T enableDirection(int direction) {
        mEnabledDirection |= direction;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends SwipeConsumer> T setEdgeSize(int edgeSize) {
        mEdgeSize = edgeSize;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends SwipeConsumer> T addListener(SwipeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return (T) this;
    }

    boolean shouldIntercept(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = DIRECTION_NONE;
                int width = mWrapper.getWidth();
                if ((mEnabledDirection & DIRECTION_LEFT) != 0 && (mEdgeSize <= 0 || downX <= mEdgeSize)) {
                    direction = DIRECTION_LEFT;
                } else if ((mEnabledDirection & DIRECTION_RIGHT) != 0 && (mEdgeSize <= 0 || downX >= width - mEdgeSize)) {
                    direction = DIRECTION_RIGHT;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (direction == DIRECTION_NONE) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(mWrapper.getContext()).getScaledTouchSlop();
                boolean rightWay = direction == DIRECTION_LEFT ? dx > slop : -dx > slop;
                if (rightWay && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    for (SwipeListener listener : new ArrayList<>(mListeners)) {
                        listener.onSwipeStart(mWrapper, this, direction);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    void onTouch(MotionEvent ev) {
        if (!dragging) {
            return;
        }
        float distance = direction == DIRECTION_LEFT ? ev.getX() - downX : downX - ev.getX();
        if (distance < 0) {
            distance = 0;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            onDisplayDistanceChanged(direction == DIRECTION_LEFT ? distance : -distance);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            int swipeDirection = direction;
            direction = DIRECTION_NONE;
            if (action == MotionEvent.ACTION_UP && distance > mWrapper.getWidth() / 3f) {
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    listener.onSwipeOpened(mWrapper, this, swipeDirection);
                }
                onOpened(swipeDirection);
            } else {
                onDisplayDistanceChanged(0);
                for (SwipeListener listener : new ArrayList<>(mListeners)) {
                    listener.onSwipeClosed(mWrapper, this, swipeDirection);
                }
            }
        }
    }

    /**
     * Moves the wrapped content by distance pixels (signed: positive to the right).
     */
    protected void onDisplayDistanceChanged(float distance) {
        for (int i = 0; i < mWrapper.getChildCount(); i++) {
            View child = mWrapper.getChildAt(i);
            child.setTranslationX(distance);
        }
    }

    protected void onOpened(int direction) {
    }
}
