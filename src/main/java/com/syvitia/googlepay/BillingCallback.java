package com.syvitia.googlepay;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Listener of GoogleBillingUtil, registered under a tag. Each method does nothing by default, so a
 * listener overrides the ones it needs. A boolean named isSelf tells whether the event answers a
 * request that this listener's tag made.
 */
public abstract class BillingCallback {

    /** The store's details of the products asked for; isSelf false when another tag asked. */
    public void onSkuDetailsLoaded(@NonNull String tag, @NonNull List<SkuDetails> skuDetailsList, boolean isSelf) {
    }

    /** The account holds a subscription; isSelf false when another tag's setup found it. */
    public void onSubscriptionDetected(boolean isSelf) {
    }

    /** The billing service was lost while a request was running. */
    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag listenerTag, boolean isSelf) {
    }

    /** A purchase went through; tag is the tag that launched it. */
    public void onPurchaseSuccess(@NonNull Purchase purchase, boolean isSelf, String tag) {
    }

    /** A request of this tag failed with a billing response code; fatal when billing is unusable. */
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag listenerTag, int responseCode, String debugMessage, boolean fatal) {
    }

    /** A purchase this tag asked to verify is acknowledged; sku is its product id. */
    public void onAcknowledgeSuccess(boolean isSelf, String sku) {
    }

    /** There is no network, so billing is not set up. */
    public void onNetworkUnavailable() {
    }
}
