package com.syvitia.android.note.ui.login.contract.presenter;

import com.syvitia.android.note.ui.login.contract.ForgetPwdContract;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.base.lifecycle.CallbackOwner;

/**
 * Presenter of the forgotten-password screen; the screen sends the code and the reset with
 * {@link ForgetPwdPresenter$1} and {@link ForgetPwdPresenter$2}.
 */
public class ForgetPwdPresenter extends BasePresenter {
    final ForgetPwdContract.View2 view;

    public ForgetPwdPresenter(ForgetPwdContract.View2 view) {
        this.view = view;
    }

    public CallbackOwner getCallbackScope() {
        return getCallbackOwner();
    }
}
