/*
 * Dialog button listener that turns the phone-record switch back on and dismisses the dialog
 * without changing any stored setting.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$7$1 implements DialogInterface.OnClickListener {
    final MainHomeActivity$7 listener;

    MainHomeActivity$7$1(final MainHomeActivity$7 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.listener.activity.phoneRecordSwitch.setChecked(true);
        dialogInterface.dismiss();
    }
}
