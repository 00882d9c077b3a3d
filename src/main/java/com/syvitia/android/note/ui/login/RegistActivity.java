/*
 * Registers an account from the email, password and code fields, then reports the result to the
 * screen itself. The send-code button only asks the register module to mail a code. The register
 * button checks the input, shows a waiting dialog and sends the email, the salted password hash
 * and the code. On success it saves the credentials and calls onLoginOrRegistSuccess(true), which
 * posts the login-change and registration events and closes the screen. The LoginPresenter built
 * in createPresenter supplies the callback owner for both requests, and every result path closes
 * the waiting dialog through the LoginView methods.
 */
package com.syvitia.android.note.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent;
import com.syvitia.android.note.ui.login.presenter.LoginContract;
import com.syvitia.android.note.ui.login.presenter.impl.LoginPresenter;
import com.syvitia.android.note.ui.main.model.RegistSuccessEvent;
import com.syvitia.app.framework.util.StringUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.LoginModule;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates an account with an email and a password (checked and hashed as the login does); the new
 * account is signed in at once.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {
    /**
     * Bound in onCreate after setContentView, so the click handlers can read them.
     */
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText codeEdit;

    /**
     * Starts this screen from any activity without extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RegistActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public final BasePresenter createPresenter() {
        // The presenter gets this screen as its LoginView; here it mainly supplies the callback
        // owner for the two requests.
        return new LoginPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setTitle(getString(R.string.account_btn_register));
        titleBar.setBackClickFinish(this);
        emailEdit = findViewById(R.id.registEmail);
        passwordEdit = findViewById(R.id.registPassword);
        codeEdit = findViewById(R.id.registCode);
        findViewById(R.id.registSendCode).setOnClickListener(this);
        findViewById(R.id.registBtn).setOnClickListener(this);
        findViewById(R.id.registToLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registSendCode: {
                // The server mails a code to the address; it is typed into the code field.
                String mail = emailEdit.getText().toString().trim();
                // The address is sent as typed (trimmed) without the checks the register button
                // makes. A success shows nothing, and only a nonzero code produces a toast.
                NoteCore.getInstance().getRegisterModule().sendVerificationCode(mail,
                        new HttpApiCallBack<VerifyCodeInfo>(((LoginPresenter) getPresenter()).getCallbackOwner()) {
                            @Override
                            public void onResult(int errCode, String detailerrmsg, VerifyCodeInfo data) {
                                if (errCode != 0) {
                                    ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
                                }
                            }
                        });
                break;
            }
            case R.id.registBtn: {
                final String email = emailEdit.getText().toString().trim();
                String pwd = passwordEdit.getText().toString().trim();
                // Empty, non-email or more than two '@' signs all fail with the same hint. For
                // example, "a@b@c@d" counts 3 and is rejected before any request.
                if (TextUtils.isEmpty(email) || !StringUtil.isEmail(email)
                        || StringUtil.countOf(email, "@") > 2) {
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                    return;
                }
                // Lengths are counted after trim, so the accepted range is 3 to 30 characters:
                // "ab" is rejected here and a 31-character password at the next check.
                if (pwd.length() < 3) {
                    passwordEdit.setError(getString(R.string.register_txt_tips4));
                    passwordEdit.requestFocus();
                    return;
                }
                if (pwd.length() > 30) {
                    passwordEdit.setError(getString(R.string.register_txt_tips5));
                    passwordEdit.requestFocus();
                    return;
                }
                // The keyboard is hidden before the network check, so the no-network toast is not
                // covered by it.
                KeyboardUtil.hideSoftInput(passwordEdit);
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(getResources().getString(R.string.index_txt_tips4));
                    return;
                }
                // Closed again by setWaitingDialog in onLoginOrRegistSuccess or onLoginError,
                // whichever the result reaches.
                showWaitingDialog(R.string.msg_waiting, true);
                // A fixed suffix is appended before hashing, and the same hash is both sent to the
                // server and stored locally on success.
                final String md5OfPassword = LoginModule.getMD5OfPassword(pwd + "PASSWORD_SALT");
                LoginPresenter presenter = (LoginPresenter) getPresenter();
                NoteCore.getInstance().getRegisterModule().register(email, md5OfPassword, codeEdit.getText().toString().trim(),
                        new HttpApiCallBack<LoginInfo>(presenter.getCallbackOwner()) {
                            @Override
                            public void onResult(int errCode, String detailerrmsg, LoginInfo data) {
                                if (errCode == 0) {
                                    // Stored with commitSync before the success path posts its
                                    // events, so listeners that read the config already see the
                                    // new user.
                                    ConfigMng.getInstance().saveStringKey("logined_pwd", md5OfPassword);
                                    ConfigMng.getInstance().saveStringKey("logined_user", email);
                                    ConfigMng.getInstance().commitSync();
                                    // true makes the success path post RegistSuccessEvent as well
                                    // as LoginTypeChangeEvent.
                                    onLoginOrRegistSuccess(true);
                                } else {
                                    onLoginError(errCode);
                                }
                            }
                        });
                break;
            }
            case R.id.registToLogin:
                // This screen closes after opening the login, so Back from the login does not
                // return here.
                LoginActivity.start(this);
                finish();
                break;
        }
    }

    @Override
    public final void onLoginSuccess() {
        // An email login result is handled like a registration except that no RegistSuccessEvent
        // is posted.
        onLoginOrRegistSuccess(false);
    }

    @Override
    public final void onLoginOrRegistSuccess(boolean isRegist) {
        setWaitingDialog("", false, true);
        ToastUtil.show(getResources().getString(R.string.register_txt_tips6));
        EventBus.getDefault().post(new LoginTypeChangeEvent());
        if (isRegist) {
            EventBus.getDefault().post(new RegistSuccessEvent());
        }
        finish();
    }

    @Override
    public final void onLoginError(int code) {
        setWaitingDialog("", false, true);
        ToastUtil.show(ErrorCodeUtil.getMessage(code));
    }
}
