package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

/**
 * Cancelling the dialog puts the lock screen switch back on.
 */
final class MainHomeActivity$8$3 implements DialogInterface.OnCancelListener {
    final /* synthetic */ MainHomeActivity$8 this$1;

    MainHomeActivity$8$3(final MainHomeActivity$8 listener) {
        this.this$1 = listener;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.this$1.this$0.lockScreenSwitch.setChecked(true);
    }
}
