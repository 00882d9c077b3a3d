/*
 * A two-button dialog: confirm closes it and then calls the public listener field, if one is set;
 * cancel only closes it.
 */
package com.syvitia.android.note.ui.user_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.appsinnova.android.note.R;
import com.syvitia.widget.dialog.BaseDialog;

/**
 * Bottom sheet that asks before signing out; the caller does the logout in
 * {@link LogoutListener#onLogout()}.
 */
public class LogoutDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set by the caller before the dialog is tapped; when it is left null, confirming only closes
     * the dialog.
     */
    public LogoutListener logoutListener;

    public LogoutDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        // Both buttons route to onClick, which tells them apart by view id.
        findViewById(R.id.logoutConfirmBtn).setOnClickListener(this);
        findViewById(R.id.logoutCancelBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoutConfirmBtn:
                // Dismissed before the listener runs, so the logout work starts with the dialog
                // already gone.
                dismiss();
                if (logoutListener != null) {
                    logoutListener.onLogout();
                }
                break;
            case R.id.logoutCancelBtn:
                dismiss();
                break;
        }
    }

    public interface LogoutListener {
        void onLogout();
    }
}
