/*
 * A ViewPager whose paging can be switched off with setEnableScroll. While off, it neither
 * intercepts nor consumes touches, so the page's children still get them, and each dispatch lets
 * the parent intercept again.
 */
package com.syvitia.android.note.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 可控制是否滑动的ViewPager
 */

public class MainControlViewpager extends ViewPager {

    /**
     * Starts true, so the pager pages normally until setEnableScroll(false) is called.
     */
    private boolean isScroll = true;

    public MainControlViewpager(@NonNull Context context) {
        super(context);
    }

    public MainControlViewpager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!isScroll) {
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            // Exceptions from ViewPager's interception are swallowed and treated as not
            // intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isScroll) {
            // Undoes any earlier disallow request, so an enclosing scrolling parent can take the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
