package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

/**
 * Cancelling the dialog leaves the floating window switch on.
 */
final class MainHomeActivity$6 implements DialogInterface.OnCancelListener {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$6(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.this$0.floatSwitch.setChecked(true);
    }
}
