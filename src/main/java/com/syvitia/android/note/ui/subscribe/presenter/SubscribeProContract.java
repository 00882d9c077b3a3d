package com.syvitia.android.note.ui.subscribe.presenter;

import com.android.billingclient.api.Purchase;
import com.syvitia.note.core.module.note.model.PayItem;

import java.util.ArrayList;

/**
 * The purchase screens (Pro plans, remove ads): the server's pay items, and the server's check of
 * a store purchase.
 */
public interface SubscribeProContract {
    interface IPresenter extends com.syvitia.app.framework.wl.presenter.IPresenter {
        /** Loads the pay items from the server. */
        void syncSubscription();

        /** Has the server confirm the store purchase. */
        void verifyPurchase(Purchase purchase);
    }

    interface IView {
        void onPayItemsLoaded(ArrayList<PayItem> list);

        /** ret is the server's result code, 0 when it confirmed the purchase. */
        void onPurchaseVerified(int ret, Purchase purchase);
    }
}
