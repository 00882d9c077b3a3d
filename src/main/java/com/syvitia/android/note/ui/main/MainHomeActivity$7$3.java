package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

/**
 * Cancelling the dialog puts the phone record switch back on.
 */
final class MainHomeActivity$7$3 implements DialogInterface.OnCancelListener {
    final /* synthetic */ MainHomeActivity$7 this$1;

    MainHomeActivity$7$3(final MainHomeActivity$7 listener) {
        this.this$1 = listener;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.this$1.this$0.phoneRecordSwitch.setChecked(true);
    }
}
