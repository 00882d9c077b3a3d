/*
 * Two server calls go through the ad module: the pay item list and the check of a store purchase
 * by its sku and token. Both answer through the view passed to the constructor. A failed item load
 * shows the error itself and never reaches the view, while a confirmation always reports its code.
 * A confirmed purchase with data also has its returned wealth info saved through the user module.
 */
package com.syvitia.android.note.ui.subscribe.presenter.impl;

import com.android.billingclient.api.Purchase;
import com.syvitia.android.note.ui.subscribe.presenter.SubscribeProContract;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.PayConfirmRs;
import com.syvitia.note.core.module.note.model.PayItemRs;

/**
 * Loads the pay items when created and on each sync, and confirms store purchases with the server.
 */
public class SubscribeProPresenter extends BasePresenter implements SubscribeProContract.IPresenter {
    private SubscribeProContract.IView mView;

    public SubscribeProPresenter(SubscribeProContract.IView view) {
        mView = view;
        // mView is assigned before the first load starts, so the request's callback can reach the
        // view.
        syncSubscription();
    }

    @Override
    public void syncSubscription() {
        NoteCore.getInstance().getAdModule().getPayItems(new HttpApiCallBack<PayItemRs>(getRequestOwner()) {
            @Override
            public void onResult(int errCode, String detailerrmsg, PayItemRs data) {
                // The error is shown here; the view hears nothing of a failed load.
                if (errCode != 0) {
                    ErrorCodeUtil.showError(errCode);
                    return;
                }
                // A success without data or without a list is dropped, and the view is not called.
                if (data != null && data.list != null) {
                    mView.onPayItemsLoaded(data.list);
                }
            }
        });
    }

    @Override
    public void verifyPurchase(final Purchase purchase) {
        NoteCore.getInstance().getAdModule().confirmPayItem(purchase.getSku(), purchase.getPurchaseToken(),
                new HttpApiCallBack<PayConfirmRs>(getRequestOwner()) {
                    @Override
                    public void onResult(int errCode, String detailerrmsg, PayConfirmRs data) {
                        // The wealth is saved before the view is told, so the view already sees
                        // the new state when it handles code 0.
                        if (errCode == 0 && data != null) {
                            NoteCore.getInstance().getUserModule().saveWealthInfo(data.user_wealth);
                        }
                        // Called for every result, with the server's code, including failures and
                        // a code of 0 that came without data.
                        mView.onPurchaseVerified(errCode, purchase);
                    }
                });
    }
}
