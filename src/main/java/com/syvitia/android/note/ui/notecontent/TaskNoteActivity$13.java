/*
 * Stores a newly chosen password in local config under a fixed key, then moves the activity on to
 * its memo-set dialog.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.note.core.module.system.ConfigMng;

final class TaskNoteActivity$13 implements DialogSetPasswordNote.OnPasswordSetListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$13(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final void onPasswordSet(String str) {
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", str);
        // The memo dialog opens only after the save call, so the password is already written when
        // it appears.
        this.activity.showMemoSetDialog();
    }
}
