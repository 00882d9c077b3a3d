/*
 * Shows an email and password sign-in form with Google and Facebook sign-in, and passes
 * credentials on to a login flow backed by a presenter. Text watchers keep the login text enabled
 * only while both fields hold text. Focus changes and window resizes scroll the form so the active
 * field or the login text stays visible. A tap on login checks the input, saves the user name and
 * a hashed password in ConfigMng, then calls the login module with a callback bound to the
 * presenter. Social sign-in results arrive through onActivityResult and AuthListener callbacks,
 * which call loginByThirdParty with a type code; the outcome returns through the LoginView methods
 * at the end.
 */
package com.syvitia.android.note.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.appsinnova.android.note.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syvitia.android.note.ui.login.model.LoginTypeChangeEvent;
import com.syvitia.android.note.ui.login.presenter.LoginContract;
import com.syvitia.android.note.ui.login.presenter.impl.LoginPresenter;
import com.syvitia.android.note.ui.main.model.RegistSuccessEvent;
import com.syvitia.app.framework.util.StringUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.libs.auth.AuthListener;
import com.syvitia.libs.auth.fb.FacebookAuth;
import com.syvitia.libs.auth.google.GoogleAuth;
import com.syvitia.libs.auth.google.GoogleConnectionFailedListener;
import com.syvitia.libs.auth.model.AuthUser;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.LaunchEvent;
import com.syvitia.note.core.module.account.LoginModule;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.widget.ResizeRelativeLayout;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView, ResizeRelativeLayout.OnResizeListener {
    private final String TAG = "LoginActivity";

    private TextView registerText;
    private TextView loginText;
    private CheckBox showPwdCheckBox;
    private TextView forgetPwdText;

    private EditText emailEdit;
    EditText passwordEdit;
    View accountLayout;
    View pwdLayout;
    private ResizeRelativeLayout resizeRoot;
    private ScrollView rootScrollView;
    private GoogleAuth googleAuth;
    private FacebookAuth facebookAuth;
    /**
     * Largest root height onResize has seen; a later, smaller height is read as the window having
     * shrunk, for example when the soft keyboard opens.
     */
    private int maxWindowHeight;
    /**
     * Screen coordinates of the login text; onResize refills them and a posted runnable reads them
     * later.
     */
    private int[] loginButtonLocation;

    /**
     * Display height in pixels, set in onCreate; a height of 800 or less turns on the fixed scroll
     * offsets used when a field gains focus.
     */
    int screenHeight = 0;
    /**
     * Set by the email watcher; it decides whether focusing the password field scrolls the form.
     */
    boolean emailValid = false;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public final BasePresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.index_btn_login));
        titleBar.setBackClickFinish(this);

        resizeRoot = findViewById(R.id.rl_root);
        rootScrollView = findViewById(R.id.sv_root);
        emailEdit = findViewById(R.id.regist_email_edit);
        passwordEdit = findViewById(R.id.regist_txt_passwd_edit);
        registerText = findViewById(R.id.tv_register);
        loginText = findViewById(R.id.tv_login);
        showPwdCheckBox = findViewById(R.id.cb_show_pwd);
        forgetPwdText = findViewById(R.id.tv_forget_pwd);
        accountLayout = findViewById(R.id.account_layout);
        pwdLayout = findViewById(R.id.pwd_layout);

        updateLoginButton();

        showPwdCheckBox.setChecked(false);
        // Starts masked to match the unchecked box. The typeface is set after the input type so
        // the password field keeps a sans-serif font.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        // Reads the name stored by a previous email login; the default leaves the field blank.
        String userName = ConfigMng.getInstance().loadStringKey("logined_user", "");
        emailEdit.setText(userName);

        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        resizeRoot.setOnResizeListener(this);
        forgetPwdText.setOnClickListener(this);
        findViewById(R.id.btnLoginGoogle).setOnClickListener(this);
        findViewById(R.id.btnLoginFb).setOnClickListener(this);

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                accountLayout.setSelected(hasFocus);
                // On short screens, scrolls to a fixed offset of 90 so the email field clears the
                // keyboard.
                if (hasFocus && screenHeight <= 800) {
                    setResize(90);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                pwdLayout.setSelected(hasFocus);

                // Scrolls further, to 230, but only once the email is valid, so the form does not
                // jump while the email is still being typed.
                if (hasFocus && screenHeight <= 800 && emailValid) {
                    setResize(230);
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
                if (StringUtil.isEmail(s.toString().trim())
                        && StringUtil.countOf(s.toString().trim(), "@") <= 2) {
                    emailValid = true;
                } else {
                    emailValid = false;
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each change, so afterTextChanged can skip the button
            // refresh when an edit leaves the content the same, such as replacing a character with
            // itself.
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(previousText)) {
                    return;
                }
                updateLoginButton();
            }
        });

        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only presses by the user pass this check, so a change made in code, like
                // setChecked(false) above, does not toggle masking.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
                // Changing the input type can move the caret, so this puts it back at the end of
                // the password.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });

        // Built once per creation; the Google sign-in client itself is built later, when the
        // Google button is tapped.
        googleAuth = new GoogleAuth(this, getString(R.string.default_web_client_id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8 is the request code of the Google sign-in intent
        if (requestCode == 8 && googleAuth != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (googleAuth.listener != null) {
                    // Null when there is no account or it has no photo.
                    String photoUrl = account != null && account.getPhotoUrl() != null
                            ? account.getPhotoUrl().toString() : null;
                    AuthUser user = new AuthUser();
                    user.token = account.getIdToken();
                    user.userId = account.getId();
                    user.email = account.getEmail();
                    user.displayName = account.getDisplayName();
                    user.avatarUrl = photoUrl;
                    googleAuth.listener.onProfileLoaded(user);
                }
            } else {
                if (googleAuth.listener != null) {
                    googleAuth.listener.onError(new Exception("Google sign-in failed: "
                            + result.getStatus().getStatusCode() + " "
                            + result.getStatus().getStatusMessage()));
                }
                Log.d("TAG",
                        "onActivityResult: " + result.getStatus().isSuccess() + " "
                        + result.getStatus().getStatusMessage() + " "
                        + result.getStatus().getStatusCode());
            }
            // Frees the Google helper after every result, success or failure.
            googleAuth.free();
            activityResultHandled = true;
        } else if (facebookAuth != null) {
            facebookAuth.callbackManager.onActivityResult(requestCode, resultCode, data);
            activityResultHandled = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        facebookAuth = new FacebookAuth(this, new AuthListener() {
            @Override
            public void onProfileLoaded(AuthUser loginAttributes) {
                Log.e(TAG, "onProfileLoaded:facebook:" + loginAttributes.displayName +
                        "\n" + loginAttributes.avatarUrl +
                        "\n" + loginAttributes.userId);
                ((LoginPresenter) getPresenter()).loginByThirdParty(2, loginAttributes.userId, loginAttributes.token);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel: facebook cancel");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError: facebook error:" + e.getMessage());
            }
        });
    }

    final void updateLoginButton() {
        // Enabled only when both raw texts are non-empty; nothing is trimmed, so a field holding
        // only spaces still counts.
        if (!(TextUtils.isEmpty(emailEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString()))) {
            loginText.setEnabled(true);
        } else {
            loginText.setEnabled(false);
        }
    }

    /**
     * 控制输入框获取焦点时，界面位置可以上滚
     */
    public final void setResize(final int offset) {
        // Posting to resizeRoot runs the scroll after pending layout work, so it uses current
        // sizes. Nothing happens if the root view was not found.
        if (resizeRoot != null) {
            resizeRoot.post(new Runnable() {
                public void run() {
                    rootScrollView.smoothScrollTo(0, offset);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes on back-key down and returns true, which consumes the event and skips the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The email is checked first, and password length only when the email passes. After
            // trimming, the password must be 3 to 30 characters: "ab" shows tips4 and 31
            // characters show tips5. Only the first failure gets an error and focus.
            case R.id.tv_login: {
                String email = emailEdit.getText().toString();
                boolean validate = true;
                if (!TextUtils.isEmpty(email) && StringUtil.isEmail(email)
                        && StringUtil.countOf(email, "@") <= 2) {
                    String pwd = passwordEdit.getText().toString().trim();
                    if (pwd.length() < 3) {
                        validate = false;
                        passwordEdit.setError(getString(R.string.register_txt_tips4));
                        passwordEdit.requestFocus();
                    } else if (pwd.length() > 30) {
                        validate = false;
                        passwordEdit.setError(getString(R.string.register_txt_tips5));
                        passwordEdit.requestFocus();
                    }
                } else {
                    validate = false;
                    emailEdit.setError(getString(R.string.register_txt_tips1));
                    emailEdit.requestFocus();
                }
                if (validate) {
                    KeyboardUtil.hideSoftInput(passwordEdit);
                    resizeRoot.requestFocus();
                    // With no network, a toast is shown and the method returns before any waiting
                    // dialog opens.
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                        ToastUtil.show(getResources()
                                .getString(R.string.index_txt_tips4));
                        return;
                    }

                    showWaitingDialog(R.string.msg_waiting, true);
                    // The user name is saved as typed, without trimming. The password is trimmed
                    // and joined to the fixed salt literal before hashing, matching the trimmed
                    // length check above.
                    String userName = emailEdit.getText().toString();
                    String userPwd = passwordEdit.getText().toString();
                    LoginPresenter presenter = (LoginPresenter) getPresenter();
                    try {
                        String md5OfPassword = LoginModule.getMD5OfPassword(userPwd.trim() + "PASSWORD_SALT");
                        // Both values are saved and committed synchronously before login starts,
                        // so they stay stored even if the login later fails.
                        ConfigMng.getInstance().saveStringKey("logined_pwd", md5OfPassword);
                        ConfigMng.getInstance().saveStringKey("logined_user", userName);
                        ConfigMng.getInstance().commitSync();
                        NoteCore.getInstance().getLoginModule().login(userName, md5OfPassword,
                                new LoginPresenter.LoginCallback(presenter, presenter.getCallbackOwner()));
                    } catch (Exception e) {
                        if (presenter.loginView != null) {
                            presenter.loginView.onLoginError(-1);
                        }
                    }
                }
                break;
            }
            case R.id.tv_register:
                // Finishes after opening registration, so back from there does not return here.
                RegistActivity.start(this);
                finish();
                break;
            case R.id.btnLoginFb: {
                // Stops the token tracker and logs out first. If a token is still current, only
                // its token and userId go straight to the listener; otherwise the helper's hidden
                // login button starts the Facebook flow.
                facebookAuth.tokenTracker.stopTracking();
                LoginManager.getInstance().logOut();
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    AuthUser user = new AuthUser();
                    user.token = accessToken.getToken();
                    user.userId = accessToken.getUserId();
                    if (facebookAuth.listener != null) {
                        facebookAuth.listener.onProfileLoaded(user);
                    }
                    return;
                }
                if (facebookAuth.loginButton != null) {
                    facebookAuth.loginButton.performClick();
                }
                break;
            }
            case R.id.btnLoginGoogle: {
                // Frees the helper and installs a listener that logs in with type 3. An existing
                // client that is not connected is disconnected and reused; if there is no client,
                // or one that is connected, a new auto-managed client is built. The sign-in intent
                // then starts with request code 8, the code onActivityResult checks.
                googleAuth.free();
                googleAuth.listener = new AuthListener() {
                    @Override
                    public void onProfileLoaded(AuthUser loginAttributes) {
                        ((LoginPresenter) getPresenter()).loginByThirdParty(3, loginAttributes.userId, loginAttributes.token);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                if (googleAuth.apiClient != null && !googleAuth.apiClient.isConnected()) {
                    googleAuth.apiClient.disconnect();
                } else {
                    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestProfile().requestEmail().requestIdToken(googleAuth.clientId).build();
                    googleAuth.apiClient = new GoogleApiClient.Builder(googleAuth.activity)
                            .enableAutoManage((FragmentActivity) googleAuth.activity, GoogleConnectionFailedListener.INSTANCE)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
                }
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleAuth.apiClient);
                googleAuth.activity.startActivityForResult(signInIntent, 8);
                return;
            }
            case R.id.tv_forget_pwd:
                ForgetActivity.start(this);
                break;
        }
    }

    @Override
    public final void onResize(int w, int h, int oldw, int oldh) {
        if (maxWindowHeight < h) {
            maxWindowHeight = h;
        }
        loginButtonLocation = new int[2];
        if (h > 800) {
            loginText.getLocationOnScreen(loginButtonLocation);
            if (maxWindowHeight - h > 0) {
                resizeRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        int ety = loginButtonLocation[1] - rootScrollView.getMeasuredHeight();
                        ety = ety < 0 ? 0 : ety;
                        rootScrollView.smoothScrollTo(0, ety);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onLoginSuccess() {
        setWaitingDialog("", false, true);
        ToastUtil.show(getResources().getString(R.string.register_txt_tips6));

        LaunchEvent event = new LaunchEvent();
        EventManager.getInstance().onEvent(event);

        EventBus.getDefault().post(new LoginTypeChangeEvent());
        resizeRoot.clearFocus();
        finish();
    }

    @Override
    public final void onLoginOrRegistSuccess(boolean isRegist) {
        setWaitingDialog("", false, true);
        ToastUtil.show(getResources().getString(R.string.register_txt_tips6));

        if (!isRegist) {
            EventBus.getDefault().post(new LoginTypeChangeEvent());
        } else {
            EventBus.getDefault().post(new RegistSuccessEvent());
        }

        LaunchEvent event = new LaunchEvent();
        EventManager.getInstance().onEvent(event);

        resizeRoot.clearFocus();
        finish();
    }

    @Override
    public final void onLoginError(int code) {
        setWaitingDialog("", false, true);
        ToastUtil.show(com.syvitia.app.framework.wl.error.ErrorCodeUtil.getMessage(code));
    }

}
