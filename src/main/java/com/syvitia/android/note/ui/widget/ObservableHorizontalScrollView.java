/*
 * Horizontal scroll view that passes each change in scroll offset to one registered listener. The
 * listener receives this view along with the new and old offsets, and is called after the base
 * class has handled the change.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * At most one listener; a later call to setScrollViewListener replaces it, and null stops the
     * callbacks.
     */
    private OnScrollChangedListener scrollListener = null;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    /**
     * l and t are the new x and y offsets, and oldl and oldt the previous ones; the listener gets
     * them in that same order.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrolled(ObservableHorizontalScrollView view, int left, int top, int oldLeft, int oldTop);
    }

}
