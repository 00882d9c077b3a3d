/*
 * Presents a modal message with confirm and cancel on the CommonDialogStyle theme. show() builds
 * and displays the dialog, so setContent and listener are applied to a dialog that is already
 * visible. setCancelable(false) makes the two buttons the only way to close it. A tap dismisses
 * the dialog first, then calls confirm for the OK button and cancel for the other button.
 */
package com.syvitia.android.note.ui.setting.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appsinnova.android.note.R;
import com.syvitia.widget.dialog.BaseDialog;

/**
 * 确认弹窗: a message with cancel and confirm. show() shows it at once; each button closes it and
 * tells listener.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private TextView contentText;
    public Listener listener;

    public interface Listener {
        void confirm();

        void cancel();
    }

    public static ConfirmDialog show(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show();
        return dialog;
    }

    private ConfirmDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_setting_confirm);
        setCancelable(false);
        contentText = findViewById(R.id.tv_confirm_content);
        findViewById(R.id.tv_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm_ok).setOnClickListener(this);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the null check, so a tap closes it even when no listener
        // is set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_confirm_ok) {
            listener.confirm();
        } else {
            listener.cancel();
        }
    }
}
