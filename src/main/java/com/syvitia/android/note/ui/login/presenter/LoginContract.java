package com.syvitia.android.note.ui.login.presenter;

/**
 * Contract between the login screen and its presenter.
 */
public interface LoginContract {

    interface LoginView {
        void onLoginSuccess();

        void onLoginOrRegistSuccess(boolean isRegist);

        void onLoginError(int code);
    }
}
