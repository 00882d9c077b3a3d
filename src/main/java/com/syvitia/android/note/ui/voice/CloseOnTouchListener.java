/*
 * Item touch listener for the voice list that calls the activity's renameTheSame(false) each time
 * a finger lifts on a RecyclerView that has an adapter.
 */
package com.syvitia.android.note.ui.voice;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class CloseOnTouchListener implements RecyclerView.OnItemTouchListener {
    final VoiceEditActivity activity;

    CloseOnTouchListener(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (rv.getAdapter() != null && e.getAction() == MotionEvent.ACTION_UP) {
            activity.renameTheSame(false);
        }
        // Returning false means it never intercepts, so events still reach the rows and
        // RecyclerView never routes a gesture to onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
