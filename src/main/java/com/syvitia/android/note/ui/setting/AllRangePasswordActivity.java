/*
 * Full-screen lock that closes only after the user enters the stored PIN on the number panel or
 * passes a biometric check. Both paths set the inherited isUnlocked flag, clear the panel and
 * finish. If the flag is already set when the screen is created, it finishes right away. The
 * title-bar back button is shown only when the caller allows cancelling, and the system back key
 * is consumed.
 */
package com.syvitia.android.note.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.biometric.BiometricHelper;
import com.syvitia.android.note.ui.widget.NumLockPanel;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.util.Logger;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * 软件锁
 */
public class AllRangePasswordActivity extends BaseActivity {
    /**
     * Read from the "key_can_cancel" extra, which defaults to false. When false, the title-bar
     * back button is hidden.
     */
    private boolean canCancel;
    NumLockPanel numLockPanel;
    BiometricHelper fingerprintHelper;

    /**
     * The new-task flag allows this to be started from a non-Activity context.
     */
    public static final void start(final Context context, boolean canCancel) {
        Intent intent = new Intent(context, AllRangePasswordActivity.class);
        intent.putExtra("key_can_cancel", canCancel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pwd_note_item);

        // finish() only schedules the close. The rest of onCreate still runs, so the views and
        // listeners are set up either way.
        if (isUnlocked) {
            finish();
        }

        canCancel = getIntent().getBooleanExtra("key_can_cancel", false);
        // The fingerprint option appears only when biometric unlock is enabled in config, the
        // helper can be created and the device reports it can authenticate. If create throws, the
        // helper stays null and the screen stays PIN-only.
        if (ConfigMng.getBiometricStatus()) {
            try {
                fingerprintHelper = BiometricHelper.create(this);
            } catch (Exception e) {
            }
            if (null != fingerprintHelper && fingerprintHelper.canAuthenticate()) {
                LinearLayout llRightBar = findViewById(R.id.ll_right_bar);
                ImageView fingerprintImageView = new ImageView(this);
                fingerprintImageView.setImageResource(R.drawable.ic_note_fingerprint);
                fingerprintImageView.setScaleType(ImageView.ScaleType.CENTER);
                // The icon is added at runtime and fills the bar's height. The click listener goes
                // on the whole right bar, not just the icon.
                llRightBar.addView(fingerprintImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                llRightBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != fingerprintHelper) {
                            // The failure, error and cancel callbacks do nothing, so the lock
                            // stays open and the user can retry or type the PIN.
                            fingerprintHelper.authenticate(new BiometricHelper.AuthCallback() {
                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onError(int code, String reason) {
                                }

                                @Override
                                public void onSucceeded() {
                                    isUnlocked = true;
                                    // numLockPanel is assigned later in onCreate. This callback
                                    // runs only after a click, and by then the panel is set.
                                    numLockPanel.clearInput();
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                });
            }
        }

        numLockPanel = findViewById(R.id.num_lock);
        findViewById(R.id.rl_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!canCancel) {
            findViewById(R.id.rl_title_bar_back).setVisibility(View.GONE);
        }

        numLockPanel.setInputListener(new NumLockPanel.InputListener() {
            @Override
            public void onPinEntered(String s) {
                // Reads the PIN stored under "key_user_local_pwd". When none is stored, the empty
                // default makes any entered PIN unlock.
                String prmPwd = ConfigMng.getInstance().loadStringKey("key_user_local_pwd", "");
                if (TextUtils.isEmpty(prmPwd) || s.equals(prmPwd)) {
                    isUnlocked = true;
                    numLockPanel.clearInput();
                    finish();
                } else {
                    // On a wrong PIN, the input is cleared and an error toast is shown, and the
                    // panel stays ready for another try.
                    numLockPanel.clearInput();
                    ToastUtil.show(getResources().getString(R.string.encrypt_txt_error));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.log("wont finish");
    }
}
