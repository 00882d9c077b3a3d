// A stand-in for SmartSwipe's ActivitySlidingBackConsumer (com.billy.android.swipe), which no Maven registry serves.
package com.billy.android.swipe.consumer;

import android.app.Activity;

import com.billy.android.swipe.SwipeConsumer;

/**
 * Slides the activity's content with the finger and finishes the activity once the swipe opens.
 */
public class ActivitySlidingBackConsumer extends SwipeConsumer {
    protected final Activity mActivity;

    public ActivitySlidingBackConsumer(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void onOpened(int direction) {
        if (!mActivity.isFinishing()) {
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }
}
