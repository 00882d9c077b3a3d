package com.syvitia.android.note.ui.login.contract.presenter;

import android.app.Activity;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

/**
 * Result of the password reset: on success the screen closes, back to the login.
 */
public final class ForgetPwdPresenter$2 extends HttpApiCallBack {
    final ForgetPwdPresenter presenter;

    public ForgetPwdPresenter$2(ForgetPwdPresenter presenter, CallbackOwner owner) {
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
