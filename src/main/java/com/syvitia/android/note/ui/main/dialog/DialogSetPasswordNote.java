/*
 * Inflates a two-field password form into a centred dialog. OK checks the entries, stores the
 * password in ConfigMng, marks the session verified and notifies whichever callback the
 * constructor received. show must run before any button is used, since the buttons close the
 * dialog that it creates.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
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
 * Sets the local note password (typed twice) that protects secret notes.
 */
public class DialogSetPasswordNote extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    private EditText passwordInput;
    private EditText confirmInput;
    private TokenCallback tokenCallback;
    private PasswordSetListener setListener;
    private AccountInfo accountInfo;

    /**
     * Told the password that was set.
     */
    public interface TokenCallback {
        void onPasswordSet(String password);
    }

    public interface PasswordSetListener {
        void onPasswordSet();
    }

    public DialogSetPasswordNote(Context context, TokenCallback callback, AccountInfo accountInfo) {
        super(context);
        this.tokenCallback = callback;
        init(context, accountInfo);
    }

    /**
     * Each constructor sets only one of tokenCallback and setListener, so OK notifies exactly one
     * of them.
     */
    public DialogSetPasswordNote(Context context, PasswordSetListener listener, AccountInfo accountInfo) {
        super(context);
        this.setListener = listener;
        init(context, accountInfo);
    }

    private void init(Context context, AccountInfo accountInfo) {
        this.mContext = context;
        this.accountInfo = accountInfo;
        View.inflate(getContext(), R.layout.dialog_set_pwd_note, this);
        passwordInput = findViewById(R.id.et_pwd);
        confirmInput = findViewById(R.id.et_pwd_confirm);
        // The shared layout's neutral button is not used here.
        findViewById(R.id.dialog_btn_neutral).setVisibility(GONE);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
    }

    public final void show() {
        // The dialog is reused across calls, so showing it again keeps the typed text.
        if (dialog == null) {
            dialog = DialogUtil.createDialog(getContext(), this, true);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Clearing these flags lets the password fields take focus and the soft keyboard. The
        // keyboard then opens and the window resizes around it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_btn_cancel) {
            dialog.dismiss();
        } else if (id == R.id.dialog_btn_ok) {
            String password = passwordInput.getText().toString();
            // An empty first entry does nothing and leaves the dialog open.
            if (password.length() == 0) {
                return;
            }
            if (!password.equals(confirmInput.getText().toString())) {
                // On a mismatch only the confirmation is cleared, so the user retypes just that
                // field.
                confirmInput.setText("");
                ToastUtil.show(R.string.home_txt_pwd_mismatch);
                return;
            }
            ConfigMng.getInstance().saveStringKey("key_user_local_pwd", password);
            // Written synchronously, before the dialog closes and the callbacks run.
            ConfigMng.getInstance().commitSync();
            // Sets the shared verified flag, because the user has just typed the password.
            BaseActivity.isPasswordVerified = true;
            dialog.dismiss();
            // tokenCallback receives the password itself, while setListener is only told that one
            // was set.
            if (tokenCallback != null) {
                tokenCallback.onPasswordSet(password);
            }
            if (setListener != null) {
                setListener.onPasswordSet();
            }
        }
    }
}
