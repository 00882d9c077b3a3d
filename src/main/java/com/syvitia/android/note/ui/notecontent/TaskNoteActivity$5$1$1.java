/*
 * Confirm handler for the success dialog shown after a rewarded ad; pressing it shares the note
 * held by the outer callback.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.ad.dialog.AdDialog;

final class TaskNoteActivity$5$1$1 implements AdDialog.AdDialogListener {
    final TaskNoteActivity$5$1 callback;

    TaskNoteActivity$5$1$1(TaskNoteActivity$5$1 taskNoteActivity$5$1) {
        this.callback = taskNoteActivity$5$1;
    }

    @Override
    public final void onConfirm() {
        this.callback.listener.activity.sharePresenter.shareNote(this.callback.noteId);
    }
}
