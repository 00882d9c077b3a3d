/*
 * Touch hook on the task list that clears the activity's dragging state whenever a finger lifts,
 * without consuming any event.
 */
package com.syvitia.android.note.ui.notecontent;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class TaskNoteActivity$25 implements RecyclerView.OnItemTouchListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$25(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP; returning false leaves the event to the RecyclerView
        // and its children.
        if (recyclerView.getAdapter() != null && motionEvent.getAction() == 1) {
            TaskNoteActivity.setDragging(this.activity, false);
        }
        return false;
    }

    @Override
    public final void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
    }
}
