// A stand-in for SmartSwipe's SmartSwipe entry class (com.billy.android.swipe), which no Maven registry serves.
package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SmartSwipe {

    /**
     * Wraps the activity's content view in a SmartSwipeWrapper (once) and returns the wrapper.
     */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup content = decor.findViewById(android.R.id.content);
        if (content.getChildCount() == 1 && content.getChildAt(0) instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) content.getChildAt(0);
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            content.removeViewAt(0);
            wrapper.addView(child, lp);
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
