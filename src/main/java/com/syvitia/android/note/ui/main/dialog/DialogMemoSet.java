/*
 * Shows a password-entry popup for setting a memo password and reports the outcome through
 * PasswordCallback: the typed text when the confirm button is pressed, or null when the skip
 * button is pressed or the dialog is cancelled. The view inflates its own layout, wraps itself in
 * a Dialog that show() creates on first use, and dismisses that dialog right after reporting.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.Logger;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.note.core.dao.model.AccountInfo;

public class DialogMemoSet extends RelativeLayout implements DialogInterface.OnCancelListener, View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    private TextView cancelButton;
    private TextView okButton;
    private EditText passwordInput;
    private PasswordCallback callback;
    private AccountInfo accountInfo;

    public interface PasswordCallback {
        void onPasswordResult(String password);
    }

    public DialogMemoSet(Context context, PasswordCallback callback, AccountInfo accountInfo) {
        super(context);
        this.mContext = context;
        this.callback = callback;
        this.accountInfo = null;
        View.inflate(getContext(), R.layout.dialog_set_memo_note_item, this);
        cancelButton = findViewById(R.id.dialog_btn_cancel);
        cancelButton.setText(mContext.getResources().getString(R.string.encrypt_btn_nosetting));
        // Hiding the neutral button leaves only the skip and confirm buttons in the shared button
        // row.
        findViewById(R.id.dialog_btn_neutral).setVisibility(GONE);
        okButton = findViewById(R.id.dialog_btn_ok);
        okButton.setText(mContext.getResources().getString(R.string.encrypt_btn_setting));
        passwordInput = findViewById(R.id.et_pwd);
        // Confirm starts disabled, and the watcher below re-enables it only while the field holds
        // at least one character, so an empty password cannot be confirmed by tapping.
        okButton.setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
        
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_btn_cancel) {
            // Null tells the caller that no password was set; the keyboard is hidden before
            // dismissing, while the input field is still attached to the window.
            callback.onPasswordResult(null);
            KeyboardUtil.hideKeyboard(passwordInput);
            dismiss();

        } else if (id == R.id.dialog_btn_ok) {
            String pass = passwordInput.getText().toString();
            callback.onPasswordResult(pass);
            KeyboardUtil.hideKeyboard(passwordInput);
            dismiss();
        }
    }

    /**
     * 显示弹窗
     */
    public final void show() {
        if (dialog == null) {
            // The dialog is built once and reused by later show() calls, but the window settings
            // below are applied again on every call.
            dialog = DialogUtil.createDialog(getContext(), this, false);
        }
        dialog.getWindow().setGravity(Gravity.NO_GRAVITY+87);
        // Clearing these two flags lets the dialog window take focus and interact with the input
        // method, so the password field can raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and the window resizes when the keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("dialog cancel");
        if (callback != null) {
            callback.onPasswordResult(null);
        }
    }
}
