/*
 * Callback for the set-password dialog: it stores the entered password in the config store under
 * the local password key, then asks the activity to refresh its lock state.
 */
package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.note.core.module.system.ConfigMng;

final class ImageTextNoteActivity$11 implements DialogSetPasswordNote.TokenCallback {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$11(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordSet(String password) {
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", password);
        this.activity.refreshLockState();
    }
}
