/*
 * Serves the free-vs-Pro comparison by reading the ad module's current Pro config and by sending a
 * store purchase's sku and token to the server. The callback given to the constructor receives the
 * result code of every confirmation. When the server confirms with data, the returned wealth info
 * is saved through the user module before the callback runs.
 */
package com.syvitia.android.note.ui.subscribe.presenter.impl;

import com.android.billingclient.api.Purchase;
import com.syvitia.android.note.ui.subscribe.presenter.SubscribeView;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.PayConfirmRs;

public class SubscribeDiffPresenter extends BasePresenter implements SubscribeView {
    /**
     * Set once in the constructor; each confirmation result is handed to it.
     */
    private SubscribeView.Callback mCallback;

    public SubscribeDiffPresenter(SubscribeView.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void confirmPurchase(final Purchase purchase) {
        NoteCore.getInstance().getAdModule().confirmPayItem(purchase.getSku(), purchase.getPurchaseToken(),
                new HttpApiCallBack<PayConfirmRs>(getRequestOwner()) {
                    @Override
                    public void onResult(int errCode, String detailerrmsg, PayConfirmRs data) {
                        if (errCode == 0 && data != null) {
                            NoteCore.getInstance().getUserModule().saveWealthInfo(data.user_wealth);
                        }
                        // Reached on success and failure alike; with code 0 but no data the wealth
                        // is not saved, yet the callback still sees 0.
                        mCallback.onPurchaseConfirmed(errCode, purchase);
                    }
                });
    }

    @Override
    public ConfigInfo getConfigInfo() {
        // Looked up on each call, so it gives whatever config the ad module holds at that moment.
        return NoteCore.getInstance().getAdModule().getCurrProConfig();
    }
}
