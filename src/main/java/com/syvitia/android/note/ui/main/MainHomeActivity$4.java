package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

/**
 * Dialog listener that puts the floating window switch back on and closes the dialog.
 */
final class MainHomeActivity$4 implements DialogInterface.OnClickListener {
    final /* synthetic */ MainHomeActivity this$0;

    MainHomeActivity$4(final MainHomeActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.this$0.floatSwitch.setChecked(true);
        dialogInterface.dismiss();
    }
}
