/*
 * Lets a user reset a password by entering an email, requesting a verification code, then entering
 * that code and a new password. Three identical text watchers keep the confirm button enabled only
 * while all three fields hold text. The send-code click passes the email to the register module
 * with a callback built from the presenter. The confirm click validates the email and password
 * length, then sends the email, the hashed trimmed password and the code. startCodeCountdown
 * disables the send button during a countdown driven by a Timer whose ticks run on the UI thread,
 * and onDestroy cancels that timer.
 */
package com.syvitia.android.note.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.util.HashUtils;
import com.syvitia.android.note.ui.login.contract.ForgetPwdContract;
import com.syvitia.android.note.ui.login.contract.presenter.ForgetPwdPresenter;
import com.syvitia.app.framework.util.StringUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetActivity extends BaseActivity implements View.OnClickListener,
        ForgetPwdContract.View2 {
    EditText emailEdit;
    TextView confirmButton;
    EditText verifyCodeEdit;
    EditText passwordEdit;

    private TextView sendCodeButton;
    /**
     * Holds the running countdown so a new countdown can cancel the previous one and onDestroy can
     * stop it; it stays null until the first countdown starts.
     */
    private Timer     countdownTimer;

    /**
     * The new-task flag lets a non-activity context, such as an application context, start this
     * screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setTitle(getString(R.string.login_btn_password));
        titleBar.setBackClickFinish(this);
        emailEdit = findViewById(R.id.email);
        verifyCodeEdit = findViewById(R.id.verifyCode);
        passwordEdit = findViewById(R.id.password);
        sendCodeButton = findViewById(R.id.btnVerifyCode);
        confirmButton = findViewById(R.id.confirmBtn);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // All three watchers run the same check, so editing any field re-evaluates every field;
        // for example, clearing the code field disables confirm even while email and password
        // still hold text.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(emailEdit.getText().toString()) &&
                        !TextUtils.isEmpty(verifyCodeEdit.getText().toString()) &&
                        !TextUtils.isEmpty(passwordEdit.getText().toString());
                if (enable) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(emailEdit.getText().toString()) &&
                        !TextUtils.isEmpty(verifyCodeEdit.getText().toString()) &&
                        !TextUtils.isEmpty(passwordEdit.getText().toString());
                if (enable) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = !TextUtils.isEmpty(emailEdit.getText().toString()) &&
                        !TextUtils.isEmpty(verifyCodeEdit.getText().toString()) &&
                        !TextUtils.isEmpty(passwordEdit.getText().toString());
                if (enable) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVerifyCode: {
                // The callback is built from the presenter and its callback scope; no field check
                // is made here, so an empty or malformed email is sent as typed.
                ForgetPwdPresenter presenter = (ForgetPwdPresenter) getPresenter();
                String email = emailEdit.getText().toString();
                try {
                    NoteCore.getInstance().getRegisterModule().sendVerificationCode(email,
                            new ForgetPwdPresenter.SendCodeCallback(presenter, presenter.getCallbackScope()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.confirmBtn: {
                boolean emailVaile = false;
                boolean passwordVaile = false;
                // The email is rejected when empty, when StringUtil.isEmail fails, or when it
                // holds three or more @ signs; the password is checked only after the email
                // passes, so at most one field shows an error.
                if (TextUtils.isEmpty(emailEdit.getText().toString()) ||
                        !StringUtil.isEmail(emailEdit.getText().toString()) ||
                        StringUtil.countOf(emailEdit.getText().toString(), "@") > 2) {
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                } else {
                    emailVaile = true;
                    // Length is measured after trimming. From 3 to 30 characters is accepted, and
                    // the trimmed text is hashed as the login does.
                    if (passwordEdit.getText().toString().trim().length() < 3) {
                        passwordEdit.setError(getString(R.string.register_txt_tips4));
                        passwordEdit.requestFocus();
                    } else if (passwordEdit.getText().toString().trim().length() > 30) {
                        passwordEdit.setError(getString(R.string.register_txt_tips5));
                        passwordEdit.requestFocus();
                    } else {
                        passwordVaile = true;
                    }
                }
                // The verification code is not validated here; it is only required to be non-empty
                // by the watchers that enable this button.
                if (emailVaile && passwordVaile) {
                    ForgetPwdPresenter presenter = (ForgetPwdPresenter) getPresenter();
                    String email = emailEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    String verifyCode = verifyCodeEdit.getText().toString();
                    try {
                        // the new password is sent hashed with the same salt as the login's
                        NoteCore.getInstance().getRegisterModule().resetpwd(email,
                                HashUtils.hash(password.trim() + "PASSWORD_SALT"), verifyCode,
                                new ForgetPwdPresenter.ResetPasswordCallback(presenter, presenter.getCallbackScope()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        // This activity is handed to the presenter as its View2.
        return new ForgetPwdPresenter(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks that would otherwise keep posting updates to the button of a
        // destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void startCodeCountdown() {
        // A one-element array lets the anonymous runnable change the count, since a captured local
        // must be effectively final.
        final int[] countDown = {60};
        sendCodeButton.setEnabled(false);
        // Cancelling an earlier timer keeps two countdowns from decrementing and relabelling the
        // button at once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The first tick runs at once and then every 1000 ms, so the label reads 59s, 58s and so
        // on; the 60th tick reaches 0, stops the timer, re-enables the button and restores its
        // text, about 59 seconds after the start.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer threads must not touch views, so each tick posts its work to the button's
                // UI thread, where the count also changes.
                sendCodeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        --countDown[0];
                        sendCodeButton.setText(countDown[0] + "s");
                        if (countDown[0] <= 0) {
                            countdownTimer.cancel();
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(getString(R.string.password_btn_code));
                        }
                    }
                });
            }
        }, 0, 1000);
    }
}
