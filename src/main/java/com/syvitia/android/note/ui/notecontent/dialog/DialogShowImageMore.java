package com.syvitia.android.note.ui.notecontent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.appsinnova.android.note.R;

/**
 * The "more" options of the full-screen image viewer, shown by the caller in {@link #dialog}.
 * Operations passed to the listener: 0 new note from the image, 1 save, 2 share, 3 delete.
 */
public class DialogShowImageMore extends LinearLayout implements View.OnClickListener {

    public interface ImageMoreListener {
        void onOperate(int operate);
    }

    public Dialog dialog;
    private final ImageMoreListener listener;

    public DialogShowImageMore(Activity activity, ImageMoreListener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.dialog_show_image_more, this, true);
        findViewById(R.id.tv_image_new_note).setOnClickListener(this);
        findViewById(R.id.tv_image_save).setOnClickListener(this);
        findViewById(R.id.tv_image_share).setOnClickListener(this);
        findViewById(R.id.tv_image_delete).setOnClickListener(this);
        findViewById(R.id.tv_image_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int operate;
        switch (v.getId()) {
            case R.id.tv_image_new_note:
                operate = 0;
                break;
            case R.id.tv_image_save:
                operate = 1;
                break;
            case R.id.tv_image_share:
                operate = 2;
                break;
            case R.id.tv_image_delete:
                operate = 3;
                break;
            default:
                operate = -1;
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (operate >= 0 && listener != null) {
            listener.onOperate(operate);
        }
    }

    /**
     * Dismiss listener of the image "more" dialog: drops the dialog from its content view once it
     * is closed, so a closed dialog is not shown again.
     */
    public static final class DismissListener implements DialogInterface.OnDismissListener {
        final DialogShowImageMore moreDialog;

        public DismissListener(DialogShowImageMore moreDialog) {
            this.moreDialog = moreDialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            this.moreDialog.dialog = null;
        }
    }
}
