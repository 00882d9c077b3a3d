/*
 * Forwards every size change of this RelativeLayout to a single optional listener, after the base
 * class has handled it. Setting a listener replaces the previous one, and null stops the
 * forwarding.
 */
package com.syvitia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class ResizeRelativeLayout extends RelativeLayout {
    private OnResizeListener mListener;

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class handles the change first, so the listener only hears about it after the
        // layout has processed it.
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change is simply not reported.
        if (mListener != null) {
            mListener.onResize(w, h, oldw, oldh);
        }
    }
}
