package com.syvitia.android.note.ui.login.contract;

/**
 * Contract between the forgotten-password screen and its presenter.
 */
public interface ForgetPwdContract {

    interface View2 {
        void startCodeCountdown();
    }
}
