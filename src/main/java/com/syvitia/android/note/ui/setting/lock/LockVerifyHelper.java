/*
 * Verifies the app-lock password by wrapping a BaseDialog built from the shared PIN layout, rather
 * than by subclassing it. show() constructs and displays the dialog. The number pad compares each
 * finished PIN with the value under key_user_local_pwd. When the biometric setting is on and
 * BiometricHelper reports it can authenticate, a fingerprint icon starts an authentication. Both
 * paths end in onPass, which dismisses the dialog and calls listener.onVerified; cancel dismisses
 * without calling the listener.
 */
package com.syvitia.android.note.ui.setting.lock;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.biometric.BiometricHelper;
import com.syvitia.android.note.ui.widget.NumLockPanel;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.widget.dialog.BaseDialog;

/**
 * 全局密码验证: shows the number pad (and the fingerprint when it is turned on) and tells
 * listener once the app-lock password is entered or the fingerprint matches.
 */
public final class LockVerifyHelper {
    private Activity mActivity;
    private BaseDialog dialog;
    private NumLockPanel numLockPanel;
    private BiometricHelper fingerprintHelper;
    /**
     * Set after show() returns; a pass that happens before it is set still closes the dialog but
     * reports nothing.
     */
    public Listener listener;

    public interface Listener {
        void onVerified();
    }

    public static LockVerifyHelper show(Activity activity) {
        LockVerifyHelper helper = new LockVerifyHelper(activity);
        helper.dialog.show();
        return helper;
    }

    private LockVerifyHelper(Activity activity) {
        mActivity = activity;
        dialog = new BaseDialog(activity, R.style.CommonDialogStyle);
        dialog.setContentView(R.layout.dialog_setting_pin);
        ((TextView) dialog.findViewById(R.id.tv_pin_title)).setText(R.string.settings_txt_lock_verify_title);
        dialog.findViewById(R.id.tv_pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View fingerprintView = dialog.findViewById(R.id.iv_pin_fingerprint);
        // Hidden by default; it becomes visible only when the setting is on, the helper was
        // created and it can authenticate.
        fingerprintView.setVisibility(View.GONE);
        if (ConfigMng.getBiometricStatus()) {
            // If BiometricHelper.create throws, fingerprintHelper stays null, and the check below
            // then leaves the fingerprint icon hidden.
            try {
                fingerprintHelper = BiometricHelper.create(activity);
            } catch (Exception e) {
            }
            if (null != fingerprintHelper && fingerprintHelper.canAuthenticate()) {
                fingerprintView.setVisibility(View.VISIBLE);
                fingerprintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fingerprintHelper.authenticate(new BiometricHelper.AuthCallback() {
                            @Override
                            public void onSucceeded() {
                                onPass();
                            }

                            // A failed, errored or cancelled scan leaves the dialog open, so the
                            // PIN can still be typed.
                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        }

        numLockPanel = dialog.findViewById(R.id.num_lock);
        numLockPanel.setInputListener(new NumLockPanel.InputListener() {
            @Override
            public void onPinEntered(String pin) {
                String savedPwd = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
                // Cleared before the comparison, so after a wrong PIN the pad is empty for the
                // next try.
                numLockPanel.clearInput();
                if (pin.equals(savedPwd)) {
                    onPass();
                } else {
                    ToastUtil.show(mActivity.getString(R.string.encrypt_txt_error));
                }
            }
        });
    }

    /**
     * The shared end point of both the PIN path and the fingerprint path.
     */
    private void onPass() {
        dialog.dismiss();
        if (listener != null) {
            listener.onVerified();
        }
    }
}
