/*
 * Shows a centred dialog with one password field and compares the typed text with the password
 * saved under key_user_local_pwd. Callers pass either a PasswordCallback or an OnPasswordListener,
 * and each constructor sets only its own. Every result goes to whichever is set: success, cancel,
 * failure (OnPasswordListener only) and dismissal (PasswordCallback only).
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * Asks for the local note password before a secret note opens. A right password marks the
 * session as verified (BaseActivity.isPasswordVerified).
 */
public class DialogInputPasswordNote extends RelativeLayout implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    private EditText passwordInput;
    private PasswordCallback callback;
    private OnPasswordListener passwordListener;
    private AccountInfo accountInfo;

    public interface PasswordCallback {
        void onSuccess();

        void onCancel();

        void onDismiss();
    }

    public interface OnPasswordListener {
        void onSuccess();

        void onCancel();

        void onFailure();
    }

    public DialogInputPasswordNote(Context context, PasswordCallback callback, AccountInfo accountInfo) {
        super(context);
        this.callback = callback;
        init(context, accountInfo);
    }

    public DialogInputPasswordNote(Context context, OnPasswordListener listener, AccountInfo accountInfo) {
        super(context);
        this.passwordListener = listener;
        init(context, accountInfo);
    }

    private void init(Context context, AccountInfo accountInfo) {
        this.mContext = context;
        this.accountInfo = accountInfo;
        // Inflating with this view as root makes the layout's views its children, so the
        // findViewById calls below resolve within it.
        View.inflate(getContext(), R.layout.dialog_input_pwd_note_item, this);
        passwordInput = findViewById(R.id.et_pwd);
        findViewById(R.id.dialog_btn_neutral).setVisibility(GONE);
        // The layout is shared with AllRangePasswordActivity: its back bar and number pad are hidden.
        ((View) findViewById(R.id.rl_title_bar_back).getParent()).setVisibility(GONE);
        findViewById(R.id.num_lock).setVisibility(GONE);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    public final void show() {
        if (dialog == null) {
            dialog = DialogUtil.createDialog(getContext(), this, true);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Clearing these flags lets the password field take focus and the keyboard. The keyboard
        // opens with the dialog, and the window resizes around it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Listeners are set again on every show, on the one reused Dialog.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_btn_cancel) {
            // dismiss does not run the cancel listener, so cancel is reported only once, here.
            notifyCancel();
            dialog.dismiss();
        } else if (id == R.id.dialog_btn_ok) {
            String saved = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
            String typed = passwordInput.getText().toString();
            // With nothing saved the stored value is empty and no input is accepted. Otherwise the
            // match must be exact, with case and spaces as typed.
            if (saved.length() > 0 && saved.equals(typed)) {
                // The flag is set before the dialog closes and before any listener runs, so
                // listeners already see the session as verified.
                BaseActivity.isPasswordVerified = true;
                dialog.dismiss();
                if (callback != null) {
                    callback.onSuccess();
                }
                if (passwordListener != null) {
                    passwordListener.onSuccess();
                }
            } else {
                // A wrong password clears the field and leaves the dialog open for another try.
                passwordInput.setText("");
                ToastUtil.show(R.string.home_txt_pwd_wrong);
                if (passwordListener != null) {
                    passwordListener.onFailure();
                }
            }
        }
    }

    private void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        if (passwordListener != null) {
            passwordListener.onCancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reached when the dialog itself is cancelled; the cancel button does not pass through
        // here.
        notifyCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
