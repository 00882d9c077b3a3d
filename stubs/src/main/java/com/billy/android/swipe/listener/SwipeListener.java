// A stand-in for SmartSwipe's SwipeListener (com.billy.android.swipe), which no Maven registry serves.
package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

public interface SwipeListener {
    void onSwipeStart(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void onSwipeClosed(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);
}
