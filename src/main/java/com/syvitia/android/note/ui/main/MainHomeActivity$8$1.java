package com.syvitia.android.note.ui.main;

import android.content.DialogInterface;

/**
 * Dialog listener that puts the lock screen switch back on because the off change was not
 * confirmed.
 */
final class MainHomeActivity$8$1 implements DialogInterface.OnClickListener {
    final /* synthetic */ MainHomeActivity$8 this$1;

    MainHomeActivity$8$1(final MainHomeActivity$8 listener) {
        this.this$1 = listener;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.this$1.this$0.lockScreenSwitch.setChecked(true);
        dialogInterface.dismiss();
    }
}
