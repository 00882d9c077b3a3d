/*
 * Dialog button listener that turns the lock-screen switch back on and dismisses the dialog
 * without changing the stored setting.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$8$1 implements DialogInterface.OnClickListener {
    final MainHomeActivity$8 listener;

    MainHomeActivity$8$1(final MainHomeActivity$8 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.listener.activity.lockScreenSwitch.setChecked(true);
        dialogInterface.dismiss();
    }
}
