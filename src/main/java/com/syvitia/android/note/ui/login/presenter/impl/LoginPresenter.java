/*
 * Sends login requests and passes their results to the LoginView it was built with. The
 * third-party login issues its own request with an inline callback. The email login's result is
 * handled by LoginCallback, which callers build with this presenter and a callback owner. Both
 * callbacks read loginView only when the result arrives, so clearing the field makes them ignore
 * late results.
 */
package com.syvitia.android.note.ui.login.presenter.impl;

import com.syvitia.android.note.ui.login.presenter.LoginContract;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.LoginInfo;

/**
 * Signs in by email (through {@link LoginCallback}) or by a Google / Facebook account.
 */
public class LoginPresenter extends BasePresenter {
    /**
     * Public and read at callback time, not captured, so setting it to null stops any pending
     * result from reaching the screen.
     */
    public LoginContract.LoginView loginView;

    public LoginPresenter(LoginContract.LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * @param type 2 = Facebook, 3 = Google
     */
    public void loginByThirdParty(int type, String userId, String token) {
        // Only exceptions thrown while issuing the request are caught; failures reported later
        // arrive as a nonzero errCode.
        try {
            NoteCore.getInstance().getLoginModule().loginThird(type, userId, token,
                    new HttpApiCallBack<LoginInfo>(getCallbackOwner()) {
                        @Override
                        public void onResult(int errCode, String detailerrmsg, LoginInfo data) {
                            if (loginView == null) {
                                return;
                            }
                            if (errCode == 0) {
                                // A third-party success goes to onLoginOrRegistSuccess(false),
                                // while an email login goes to onLoginSuccess; RegistActivity ends
                                // both the same way.
                                loginView.onLoginOrRegistSuccess(false);
                            } else {
                                loginView.onLoginError(errCode);
                            }
                        }
                    });
        } catch (Exception e) {
            if (loginView != null) {
                // -1 stands for a request that could not be started, and the view shows the
                // message ErrorCodeUtil gives for it.
                loginView.onLoginError(-1);
            }
        }
    }

    /**
     * Result of the email login.
     */
    public static class LoginCallback extends HttpApiCallBack<LoginInfo> {
        private final LoginPresenter presenter;

        public LoginCallback(LoginPresenter presenter, CallbackOwner owner) {
            super(owner);
            this.presenter = presenter;
        }

        @Override
        public void onResult(int errCode, String detailerrmsg, LoginInfo data) {
            if (presenter.loginView == null) {
                return;
            }
            if (errCode == 0) {
                presenter.loginView.onLoginSuccess();
            } else {
                presenter.loginView.onLoginError(errCode);
            }
        }
    }
}
