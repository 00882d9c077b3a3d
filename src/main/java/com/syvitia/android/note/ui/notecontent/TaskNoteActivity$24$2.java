/*
 * Shows the keyboard for the task field that holds focus, posted 100 ms after that field gains
 * focus.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.util.KeyboardUtil;

final class TaskNoteActivity$24$2 implements Runnable {
    final TaskNoteActivity$24 listener;

    TaskNoteActivity$24$2(TaskNoteActivity$24 taskNoteActivity$24) {
        this.listener = taskNoteActivity$24;
    }

    @Override
    public final void run() {
        KeyboardUtil.showKeyboard(this.listener.activity.taskAdapter.focusedEditText);
    }
}
