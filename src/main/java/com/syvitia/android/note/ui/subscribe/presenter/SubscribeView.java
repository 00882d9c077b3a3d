package com.syvitia.android.note.ui.subscribe.presenter;

import com.android.billingclient.api.Purchase;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.module.account.model.ConfigInfo;

/**
 * The free-vs-Pro comparison: the limits to compare, and the server's check of a store purchase.
 */
public interface SubscribeView extends IPresenter {
    /** Has the server confirm the store purchase. */
    void confirmPurchase(Purchase purchase);

    /** The free and Pro limits; null while the server has sent none. */
    ConfigInfo getConfigInfo();

    interface Callback {
        /** baseResp is the server's result code, 0 when it confirmed the purchase. */
        void onPurchaseConfirmed(int baseResp, Purchase purchase);
    }
}
