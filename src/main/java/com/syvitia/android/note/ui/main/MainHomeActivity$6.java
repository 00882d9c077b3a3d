/*
 * Cancel listener that turns the float switch back on when the dialog is cancelled instead of
 * answered with a button.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$6 implements DialogInterface.OnCancelListener {
    final MainHomeActivity activity;

    MainHomeActivity$6(final MainHomeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.floatSwitch.setChecked(true);
    }
}
