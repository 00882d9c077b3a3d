/*
 * Runnable that moves focus to the task just after the stored position, e.g. position 4 focuses
 * task 5.
 */
package com.syvitia.android.note.ui.notecontent;

final class TaskNoteActivity$27 implements Runnable {
    final TaskNoteActivity activity;
    final int position;

    TaskNoteActivity$27(TaskNoteActivity taskNoteActivity, int i) {
        this.activity = taskNoteActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        TaskNoteActivity.focusTask(this.activity, this.position + 1);
    }
}
