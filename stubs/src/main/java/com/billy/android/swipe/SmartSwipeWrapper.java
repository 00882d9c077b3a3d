// A stand-in for SmartSwipe's SmartSwipeWrapper (com.billy.android.swipe), which no Maven registry serves.
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wrapped content and hands its touch events to the consumers added to it.
 */
public class SmartSwipeWrapper extends FrameLayout {
    private final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer activeConsumer;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        consumers.add(consumer);
        consumer.attach(this);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (SwipeConsumer consumer : consumers) {
            if (consumer.shouldIntercept(ev)) {
                activeConsumer = consumer;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeConsumer != null) {
            activeConsumer.onTouch(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeConsumer = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
