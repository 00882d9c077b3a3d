/*
 * Scroll view that keeps polling its vertical scroll offset after a finger lifts, until two checks
 * in a row agree, so it can follow a fling. The touch handler stores the starting offset and
 * schedules the first check. The handler then reschedules itself for as long as the offset keeps
 * changing. The listener interface declares no methods.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    /**
     * The handler is bound to the constructing thread's looper; its messages carry no data,
     * because only their timing matters.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();

            // The handler keeps checking every 5 ms while the offset still moves, and stops at the
            // first check that finds it unchanged.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (scrollListener != null) {
                // 监听接口未定义回调
            }
        }
    };
    private int lastScrollY;

    public CustomScrollView(Context context) {
        super(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            // The starting offset is stored only when a listener is set; otherwise the poll
            // compares against whatever value was stored before.
            lastScrollY = getScrollY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The first check runs 20 ms after the finger lifts.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
    }
}
