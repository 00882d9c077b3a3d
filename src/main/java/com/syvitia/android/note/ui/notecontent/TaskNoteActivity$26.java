/*
 * Swipe listener that saves and closes the note, but only when b has run since the last a call.
 */
package com.syvitia.android.note.ui.notecontent;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.b.a;
import com.billy.android.swipe.c;

final class TaskNoteActivity$26 extends a {
    final TaskNoteActivity activity;
    private boolean opened;

    TaskNoteActivity$26(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final void b(SmartSwipeWrapper smartSwipeWrapper, c consumer, int i) {
        this.opened = true;
    }

    @Override
    public final void a(SmartSwipeWrapper smartSwipeWrapper, c consumer, int i) {
        // a acts only after b has set opened and then resets it, so one b leads to at most one
        // save-and-finish.
        if (this.opened) {
            this.activity.saveAndFinish();
            this.opened = false;
        }
    }
}
