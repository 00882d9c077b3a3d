package com.syvitia.android.note.ui.notecontent.dialog;

import android.content.DialogInterface;

/**
 * Dismiss listener of the image "more" dialog: drops the dialog from its content view once it
 * is closed, so a closed dialog is not shown again.
 */
public final class DialogShowImageMore$2 implements DialogInterface.OnDismissListener {
    final DialogShowImageMore this$0;

    public DialogShowImageMore$2(DialogShowImageMore dialogShowImageMore) {
        this.this$0 = dialogShowImageMore;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.this$0.dialog = null;
    }
}
