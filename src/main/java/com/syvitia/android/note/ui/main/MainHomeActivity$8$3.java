/*
 * Cancel listener that turns the lock-screen switch back on when the dialog is cancelled rather
 * than answered with a button.
 */
package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

final class MainHomeActivity$8$3 implements DialogInterface.OnCancelListener {
    final MainHomeActivity$8 listener;

    MainHomeActivity$8$3(final MainHomeActivity$8 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.listener.activity.lockScreenSwitch.setChecked(true);
    }
}
