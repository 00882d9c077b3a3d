/*
 * Dialog button listener that turns the float switch back on and dismisses the dialog, leaving the
 * stored floating sidebar setting unchanged.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$4 implements DialogInterface.OnClickListener {
    final MainHomeActivity activity;

    MainHomeActivity$4(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.floatSwitch.setChecked(true);
        dialogInterface.dismiss();
    }
}
