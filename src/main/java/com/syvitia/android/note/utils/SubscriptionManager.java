package com.syvitia.android.note.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.model.InitEvent;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.util.AppConfig;
import com.syvitia.googlepay.BillingCallback;
import com.syvitia.googlepay.GoogleBillingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Subscription purchase manager.
 */
public final class SubscriptionManager {
    /** Interface for callers. */
    public interface SubscriptionListener {
        /** Called when showing/hiding loading. */
        void showLoading(boolean show);

        /** Called when user is already subscribed. */
        void onAlreadySubscribed();

        /** Called when an unacknowledged purchase is found. */
        void onUnacknowledgedPurchase(com.android.billingclient.api.Purchase purchase);

        /** Called when a purchase is completed. */
        void onPurchaseCompleted(com.android.billingclient.api.Purchase purchase, String orderId);

        /** Called when a subscription purchase has been acknowledged. */
        void onSubscriptionConfirmed(String subject);
    }

    /** The gpay product ID of subscription. */
    private String[] productIds = {"planpadtest1"};

    /** Tag identifying this manager's billing listener. */
    public String TAG;

    /** Activity that uses the manager. */
    Activity activity;

    /** The Google Play Billing utility. */
    GoogleBillingUtil billingUtil;

    boolean setupFailed;

    public boolean subscribed;

    /** For launching purchase after login. */
    public boolean pendingPurchase;

    public int pendingIndex;

    /** SKU details keyed by product id. */
    HashMap<String, com.android.billingclient.api.SkuDetails> skuDetailsMap = new HashMap<>();

    /** The listener for callers. */
    SubscriptionListener listener;

    /**
     * Each instance should end with onRelease. It clears activity and listener, so callbacks that
     * check activity return early from then on.
     */
    public SubscriptionManager(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public final void consumeProducts(String[] productIds) {
        billingUtil.consume(TAG, productIds);
        // After consuming, subscriptions are queried again so unacknowledged ones are reported.
        checkUnacknowledgedPurchases();
    }

    public final void verifyPayload(String orderId, String googleOrderId) {
        billingUtil.verifyPurchase(TAG, orderId, googleOrderId);
    }

    /**
     * Start purchase subscription product.
     * @param productIds IDs of products on google play.
     */
    public final void startPurchase(String[] productIds, int includeMonthly) {
        // Skip if activity is released.
        if (activity == null) return;

        if (listener != null) {
            listener.showLoading(true);
        }

        // Stored so that a purchase deferred until login relaunches with the same product list.
        this.productIds = productIds;
        // A user id of 0 defers the purchase. It is launched by onEventMainThread once an
        // InitEvent arrives.
        if (CallUtils.getUserId() != 0) {
            GoogleBillingUtil.setSkus(null, productIds);
            billingUtil.purchaseSubs(TAG, activity, productIds[includeMonthly]);
        } else {
            pendingPurchase = true;
            // includeMonthly indexes productIds. For example, with two ids, 1 picks the second
            // one.
            pendingIndex = includeMonthly;
        }
    }

    /** Called after login. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(InitEvent event) {
        // Skip if activity is released.
        if (activity == null) {
            // Once released, any deferred purchase is dropped rather than kept for a later event.
            pendingPurchase = false;
            return;
        }

        if (pendingPurchase) {
            if (listener != null) {
                // Hides the loading shown by startPurchase before the deferred flow goes on.
                listener.showLoading(false);
            }

            // Cleared before launching, so a second InitEvent never launches the purchase again.
            pendingPurchase = false;
            if (event.succeed) {
                // Launch alike primary purchase flow.
                GoogleBillingUtil.setSkus(null, productIds);
                billingUtil.purchaseSubs(TAG, activity, productIds[pendingIndex]);
            } else {
                // A failed login drops the deferred purchase and shows error code -1.
                ErrorCodeUtil.showError(-1);
            }
        }
    }

    // Google Play Billing

    /** Initialize all purchase flow related logics.
     *
     * @param tag Tag for logs.
     * @param premium Not used.
     * @param listener Listener for callbacks from GP billing.
     */
    public final void initialize(String tag, boolean premium, SubscriptionListener listener) {
        // Skip if activity is released.
        if (activity == null) return;

        TAG = tag;
        this.listener = listener;

        // Create the billingUtil for use.
        GoogleBillingUtil.setDebugMode(false);
        // billingUtil is assigned only here, so initialize must run before startPurchase,
        // consumeProducts, verifyPayload or a deferred purchase.
        billingUtil = GoogleBillingUtil.getInstance().addListener(tag, billingCallback).build(activity);

        // Check if my subscription has already been subscribed before.
        if (billingUtil.isSubscribed(tag)) {
            subscribed = true;
            if (this.listener != null) {
                this.listener.onAlreadySubscribed();
            }
        } else if (!setupFailed && this.listener != null) {
            // Loading is turned on only while setup has not failed. onSkuDetailsLoaded, onError,
            // onFail and onNetworkUnavailable turn it off.
            this.listener.showLoading(true);
        }
    }

    BillingCallback billingCallback = new BillingCallback() {
        /** Called when skuDetails detail has been retrieved/updated. */
        @Override
        public final void onSkuDetailsLoaded(@NonNull String tag, @NonNull List<com.android.billingclient.api.SkuDetails> skuDetailsList, boolean ok) {
            super.onSkuDetailsLoaded(tag, skuDetailsList, ok);
            // A failed load keeps the previous map untouched.
            if (!ok) return;

            // Skip if activity is released.
            if (activity == null) return;

            // The map is rebuilt on each successful load, so it holds only the latest list. A
            // repeated key keeps the later entry.
            skuDetailsMap.clear();
            for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }

            if (listener != null) {
                listener.showLoading(false);
            }
        }

        /** Called when learning that this account has already subscribed. */
        @Override
        public final void onSubscriptionDetected(boolean initialize) {
            super.onSubscriptionDetected(initialize);
            if (!initialize) return;

            // Skip if activity is released.
            if (activity == null) return;

            // Marks the subscription only when initialize is set and the manager has not been
            // released.
            subscribed = true;
            if (listener != null) {
                listener.onAlreadySubscribed();
            }
        }

        /** Called when a billing request ends without a response code. */
        @Override
        public final void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag listenerTag, boolean ok) {
            super.onError(listenerTag, ok);

            // Skip if activity is released.
            if (activity == null) return;

            if (listener != null) {
                listener.showLoading(false);
            }
        }

        /** Called when a purchase has succeeded. */
        @Override
        public final void onPurchaseSuccess(@NonNull com.android.billingclient.api.Purchase purchase, boolean start, String tag) {
            super.onPurchaseSuccess(purchase, start, tag);
            // Only calls with start set reach the listener. The tag argument is passed on as the
            // orderId.
            if (!start) return;

            if (listener != null) {
                listener.onPurchaseCompleted(purchase, tag);
            }
        }

        /** Called when a billing request fails; notifies the user. */
        @Override
        public final void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag listenerTag, int responseCode, String debugMessage, boolean fatal) {
            super.onFail(listenerTag, responseCode, debugMessage, fatal);

            // Skip if activity is released.
            if (activity == null) return;

            if (listener != null) {
                listener.showLoading(false);
            }

            // Purchase and consume failures get code-specific handling. Setup failures also set
            // setupFailed. Every other tag shows a generic error with the code.
            if (listenerTag == GoogleBillingUtil.GoogleBillingListenerTag.PURCHASE ||
                    listenerTag == GoogleBillingUtil.GoogleBillingListenerTag.INAPPCOMSUME ||
                    listenerTag == GoogleBillingUtil.GoogleBillingListenerTag.SUBSCOMSUME) {
                // Code 1 ends without any message. Code 2 shows the network toast. Any other code
                // shows the raw code and debug message.
                switch (responseCode) {
                    case 1:
                        return;

                    case 2:
                        // Network connection is down.
                        ToastUtil.showToast(R.string.share_subtitle_network);
                        return;

                    default:
                        ToastUtil.showToast("purchase fail: responseCode:" + responseCode + ", errmsg:" + debugMessage);
                }
            } else if (listenerTag == GoogleBillingUtil.GoogleBillingListenerTag.SETUP) {
                // Mark the setup failure.
                setupFailed = true;

                ToastUtil.showToast(R.string.remind_tips_google);
            } else {
                ToastUtil.showToast(activity.getString(R.string.error_unified_server_txt, String.valueOf(responseCode)));
            }
        }

        /** Called when a purchase has been acknowledged. */
        @Override
        public final void onAcknowledgeSuccess(boolean ok, String tag) {
            super.onAcknowledgeSuccess(ok, tag);

            // Skip if activity is released.
            if (activity == null) return;

            // Debug builds only.
            if (AppConfig.DEBUG) {
                ToastUtil.showToast("确认订阅商品成功...");
            }

            if (listener != null) {
                listener.showLoading(false);
                listener.onSubscriptionConfirmed(tag);
            }
        }

        /** Called when there is no network connection detected. */
        @Override
        public final void onNetworkUnavailable() {
            super.onNetworkUnavailable();

            // Skip if activity is released.
            if (activity == null) return;

            if (listener != null) {
                listener.showLoading(false);
            }
            ToastUtil.showToast(R.string.note_tips_no_network);
        }
    }; // End of BillingCallback

    public final void checkUnacknowledgedPurchases() {
        // The subscription query runs on a background thread. The continuation below walks its
        // result list.
        Task.callInBackground(new Callable<List<com.android.billingclient.api.Purchase>>() {
            @Override
            public List<com.android.billingclient.api.Purchase> call() throws Exception {
                return GoogleBillingUtil.queryPurchases("subs");
            }
        }).continueWith(new Continuation<List<com.android.billingclient.api.Purchase>, Object>() {
            @Override
            public Object then(Task<List<com.android.billingclient.api.Purchase>> task) throws Exception {
                for (com.android.billingclient.api.Purchase purchase : task.getResult()) {
                    // A raw state of 4 marks a pending purchase.
                    int purchaseState = new JSONObject(purchase.getOriginalJson()).optInt("purchaseState", 1);
                    // A missing purchaseState defaults to 1, which is not 4, so such a purchase
                    // counts as not pending.
                    boolean pending = purchaseState == 4;
                    // A missing acknowledged field defaults to true, so that purchase is never
                    // reported as unacknowledged.
                    boolean acknowledged = new JSONObject(purchase.getOriginalJson()).optBoolean("acknowledged", true);
                    // Only purchases that are neither pending nor acknowledged reach the listener.
                    // Pending ones are skipped on this pass.
                    if (!pending && !acknowledged) {
                        if (AppConfig.DEBUG) {
                            ToastUtil.showToast("debug:有未完成订单，确认订阅商品成功...");
                        }
                        if (listener != null) {
                            listener.onUnacknowledgedPurchase(purchase);
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /** Clear any reference to the caller side and unregister eventbus. */
    public final void onRelease() {
        listener = null;
        // Every handler that checks activity returns early after this, and listener calls are
        // skipped.
        activity = null; // Release the reference.
        EventBus.getDefault().unregister(this);
    }

}
