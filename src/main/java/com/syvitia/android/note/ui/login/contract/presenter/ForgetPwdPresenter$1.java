package com.syvitia.android.note.ui.login.contract.presenter;

import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

/**
 * Result of sending the verification code: on success the screen counts down before the next
 * send.
 */
public final class ForgetPwdPresenter$1 extends HttpApiCallBack {
    final ForgetPwdPresenter presenter;

    public ForgetPwdPresenter$1(ForgetPwdPresenter presenter, CallbackOwner owner) {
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
