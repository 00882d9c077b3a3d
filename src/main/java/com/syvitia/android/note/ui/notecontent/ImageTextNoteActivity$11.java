package com.syvitia.android.note.ui.notecontent;

import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * Listener for the password dialog; it stores the new password on the activity's behalf.
 */
final class ImageTextNoteActivity$11 implements DialogSetPasswordNote.TokenCallback {
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$11(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    @Override
    public final void onPasswordSet(String str) {
        // The password is stored before refreshLockState runs, so the lock state is refreshed
        // after the new key exists.
        ConfigMng.getInstance().saveStringKey("key_user_local_pwd", str);
        this.this$0.refreshLockState();
    }
}
