/*
 * Runnable that makes the task adapter redraw every row; the drag callback posts it once a dragged
 * row is released.
 */
package com.syvitia.android.note.ui.notecontent;

final class TaskNoteActivity$18$1 implements Runnable {
    final TaskNoteActivity$18 callback;

    TaskNoteActivity$18$1(TaskNoteActivity$18 taskNoteActivity$18) {
        this.callback = taskNoteActivity$18;
    }

    @Override
    public final void run() {
        this.callback.activity.taskAdapter.notifyDataSetChanged();
    }
}
