/*
 * Runs 100 ms after the last task is deleted: hides the keyboard through the recycler view and
 * clears the activity's editFocused flag.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.util.KeyboardUtil;

final class TaskNoteActivity$24$1 implements Runnable {
    final TaskNoteActivity$24 listener;

    TaskNoteActivity$24$1(TaskNoteActivity$24 taskNoteActivity$24) {
        this.listener = taskNoteActivity$24;
    }

    @Override
    public final void run() {
        KeyboardUtil.hideKeyboard(this.listener.activity.recyclerView);
        this.listener.activity.editFocused = false;
    }
}
