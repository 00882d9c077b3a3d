package com.syvitia.android.note.ui.login.contract.presenter;

import android.app.Activity;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.login.contract.ForgetPwdContract;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

/**
 * Presenter of the forgotten-password screen; the screen sends the code and the reset with
 * {@link SendCodeCallback} and {@link ResetPasswordCallback}.
 */
public class ForgetPwdPresenter extends BasePresenter {
    final ForgetPwdContract.View2 view;

    public ForgetPwdPresenter(ForgetPwdContract.View2 view) {
        this.view = view;
    }

    public CallbackOwner getCallbackScope() {
        return getCallbackOwner();
    }

    /**
     * Result of sending the verification code: on success the screen counts down before the next
     * send.
     */
    public static final class SendCodeCallback extends HttpApiCallBack {
        final ForgetPwdPresenter presenter;

        public SendCodeCallback(ForgetPwdPresenter presenter, CallbackOwner owner) {
            super(owner);
            this.presenter = presenter;
        }

        @Override
        public final void onResult(int errCode, String errMsg, Object result) {
            if (errCode == 0) {
                presenter.view.startCodeCountdown();
                return;
            }
            ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
        }
    }

    /**
     * Result of the password reset: on success the screen closes, back to the login.
     */
    public static final class ResetPasswordCallback extends HttpApiCallBack {
        final ForgetPwdPresenter presenter;

        public ResetPasswordCallback(ForgetPwdPresenter presenter, CallbackOwner owner) {
            super(owner);
            this.presenter = presenter;
        }

        @Override
        public final void onResult(int errCode, String errMsg, Object result) {
            if (errCode == 0) {
                ToastUtil.show(presenter.getAppContext().getString(R.string.account_txt_reset_done));
                if (presenter.view instanceof Activity) {
                    ((Activity) presenter.view).finish();
                }
                return;
            }
            ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
        }
    }
}
