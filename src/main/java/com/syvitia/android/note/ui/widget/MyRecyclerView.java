/*
 * On every touch event it dispatches, this view sets whether its parent may intercept. Each move's
 * x is compared with the x where the finger went down.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 手指向左滑动时由自身处理触摸，向右滑动时允许父控件拦截
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * X of the most recent ACTION_DOWN; each move is compared against this point, not against the
     * previous move.
     */
    private float lastTouchX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event first blocks parent interception, so down and up events always stay with
        // this list.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move to the left of the down point keeps the block; a move at or to the right
                // of it lets the parent intercept, so a down at 200 and a move to 210 lets the
                // parent intercept.
                if (ev.getX() < lastTouchX) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


}
