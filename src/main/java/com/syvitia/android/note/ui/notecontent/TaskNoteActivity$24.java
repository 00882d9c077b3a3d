/*
 * Receives edits from the task adapter and keeps the activity in step. Deletes remove the row,
 * move focus to the row above and redraw; splits insert a new task. Text changes restart a
 * one-second save timer. Focus and status changes put the activity into edit mode while content
 * has not yet been edited. Deletes and status changes also report the task list as changed.
 */
package com.syvitia.android.note.ui.notecontent;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.notecontent.adapter.TaskNoteAdapter;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;

final class TaskNoteActivity$24 implements TaskNoteAdapter.TaskNoteListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$24(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final void onDelete(int i) {
        BaseRecyclerAdapter adapter = this.activity.taskAdapter;
        // An index at or past the item count removes nothing, but focus and redraw still follow.
        if (i < adapter.getItemCount()) {
            adapter.dataList.remove(i);
        }
        // Focus moves to the row above: e.g. deleting index 3 focuses 2, and deleting index 0
        // gives -1.
        this.activity.taskAdapter.focusPosition = i - 1;
        this.activity.taskAdapter.notifyDataSetChanged();
        // With no tasks left, the keyboard is hidden after 100 ms.
        if (this.activity.taskAdapter.getItemCount() == 0) {
            this.activity.recyclerView.postDelayed(new TaskNoteActivity$24$1(this), 100);
        }
        TaskNoteActivity.notifyTasksChanged(this.activity, false);
    }

    @Override
    public final void onSplit(int i, String str) {
        TaskNoteActivity.insertTask(this.activity, i, str);
    }

    @Override
    public final void onFocusChanged(boolean z) {
        // Once editFocused is set, later focus changes do nothing; edit mode is entered only while
        // contentEdited is false, and the keyboard is requested only when focus is gained.
        if (!this.activity.editFocused) {
            if (!this.activity.contentEdited) {
                TaskNoteActivity.setEditMode(this.activity, true);
                this.activity.colorPicker.updateColorSelection(R.drawable.ic_note_colour_selected_large, this.activity.letterInfo, false);
                this.activity.topSelBar.setEditVisible(true);
            }
            if (z) {
                this.activity.editFocused = true;
                this.activity.taskAdapter.focusedEditText.postDelayed(new TaskNoteActivity$24$2(this), 100);
            }
        }
    }

    @Override
    public final void onContentChanged() {
        // Each change cancels the pending save and schedules it again, so saving runs once typing
        // pauses for 1000 ms.
        this.activity.mHandler.removeCallbacks(this.activity.saveRunnable);
        this.activity.mHandler.postDelayed(this.activity.saveRunnable, 1000);
    }

    @Override
    public final void onStatusChanged() {
        if (!this.activity.editFocused && !this.activity.contentEdited) {
            TaskNoteActivity.setEditMode(this.activity, true);
            this.activity.colorPicker.updateColorSelection(R.drawable.ic_note_colour_selected_large, this.activity.letterInfo, false);
            this.activity.topSelBar.setEditVisible(true);
        }
        TaskNoteActivity.notifyTasksChanged(this.activity, false);
    }
}
