/*
 * Provides a RecyclerView subclass that adds nothing beyond the three standard constructors, plus
 * a nested abstract item touch listener that turns row gestures into callbacks. The listener feeds
 * each intercepted touch event into a GestureDetector and, when a tap, double tap or long press is
 * recognised, maps the gesture's coordinates to the row beneath them and calls the matching
 * abstract method. It builds its detector lazily on the first event and rebuilds it when used with
 * a different RecyclerView, so one instance follows whichever view it last saw.
 */
package com.syvitia.app.framework.wl.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose item touch listener reports taps, double taps and long presses on rows.
 */
public class WrapRecyclerView extends RecyclerView {

    public WrapRecyclerView(@NonNull Context context) {
        super(context);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the touch events of a RecyclerView into clicks on the row under the finger. It never
     * consumes the events, so the rows' own views keep working.
     */
    public abstract static class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Stays null until the first intercepted event creates it, together with mRecyclerView.
         */
        private GestureDetector mGestureDetector;
        private RecyclerView mRecyclerView;

        public abstract void onItemClick(RecyclerView.ViewHolder vh);

        public abstract void onItemDoubleClick(RecyclerView.ViewHolder vh);

        public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

        /**
         * Gives null when the point hits no child, for example padding or the gap between rows;
         * every caller then skips its callback.
         */
        private RecyclerView.ViewHolder findHolder(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            return child == null ? null : mRecyclerView.getChildViewHolder(child);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Rebuilding on a new RecyclerView keeps findHolder looking up rows in the view that
            // actually sent the event.
            if (mGestureDetector == null || mRecyclerView != rv) {
                mRecyclerView = rv;
                mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RecyclerView.ViewHolder vh = findHolder(e);
                        if (vh != null) {
                            onItemClick(vh);
                        }
                        // The detector's result is discarded by onInterceptTouchEvent, so this
                        // return value only mirrors whether a row was hit.
                        return vh != null;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        RecyclerView.ViewHolder vh = findHolder(e);
                        if (vh != null) {
                            onItemDoubleClick(vh);
                        }
                        return vh != null;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView.ViewHolder vh = findHolder(e);
                        if (vh != null) {
                            onItemLongClick(vh);
                        }
                    }
                });
            }
            // The detector needs the whole stream, down and up events included, to tell a single
            // tap from a double tap or a long press.
            mGestureDetector.onTouchEvent(e);
            // Returning false leaves scrolling and the rows' own click handling to RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(e);
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
