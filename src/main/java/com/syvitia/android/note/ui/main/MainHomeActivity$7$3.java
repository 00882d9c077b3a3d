/*
 * Cancel listener that turns the phone-record switch back on when the dialog is cancelled rather
 * than answered with a button.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$7$3 implements DialogInterface.OnCancelListener {
    final MainHomeActivity$7 listener;

    MainHomeActivity$7$3(final MainHomeActivity$7 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.listener.activity.phoneRecordSwitch.setChecked(true);
    }
}
