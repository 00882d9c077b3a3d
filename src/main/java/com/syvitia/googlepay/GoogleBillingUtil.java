/*
 * Wraps Google Play Billing in one process-wide instance: callers register BillingCallback
 * listeners under string tags, then build() creates the single BillingClient, loads product
 * details and checks for a subscription. Each request that needs the store goes through
 * runWhenReady, which posts the work to the main thread when the client is connected, and
 * otherwise queues it and starts a single connection whose result drains the queue. Results that
 * concern everyone are broadcast to all listeners with isSelf marking the requesting tag; failures
 * reach only that tag's listener through fail. build must have run before any request method,
 * because runWhenReady reads the client directly.
 */
package com.syvitia.googlepay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing wrapper shared by the app: one billing client, listeners by tag. A request
 * made before the client is connected runs once it is.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";

    /**
     * Names the kind of request in onFail and onError; a SETUP failure is always treated as fatal.
     */
    public enum GoogleBillingListenerTag {
        SETUP, QUERY, PURCHASE, INAPPCOMSUME, SUBSCOMSUME, ACKNOWLEDGE
    }

    /**
     * Only gates the Log.d calls in log.
     */
    private static boolean IS_DEBUG = false;
    /**
     * Both lists start empty; with both empty, querySkuDetails answers with an empty list without
     * asking the store.
     */
    private static String[] inAppSKUS = new String[]{};
    private static String[] subsSKUS = new String[]{};

    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();
    /**
     * Static and created once by build from the application context, so it holds no reference to
     * the activity passed in.
     */
    private static BillingClient mBillingClient;

    /**
     * Insertion order decides the order of broadcasts; putting an existing tag again replaces its
     * listener but keeps its place.
     */
    private final Map<String, BillingCallback> mListeners = new LinkedHashMap<>();
    // The tag of the last listener added: setup and product queries answer its build().
    private String mBuildTag;
    // The tag whose purchase flow runs.
    private String mPurchaseTag;
    /**
     * True from startConnection until either connection callback, so concurrent requests share one
     * connection attempt.
     */
    private boolean mConnecting;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks waiting for the connection; each connection callback empties the list, whether or not
     * the tasks run.
     */
    private final List<Runnable> mPendingTasks = new ArrayList<>();

    private GoogleBillingUtil() {
    }

    public static void setDebugMode(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    /** The product ids to query; a null list keeps the ids set before. */
    public static void setSkus(String[] inAppSKUS, String[] subsSKUS) {
        // Copying means later changes to the caller's array do not change the ids queried.
        if (inAppSKUS != null) {
            GoogleBillingUtil.inAppSKUS = Arrays.copyOf(inAppSKUS, inAppSKUS.length);
        }
        if (subsSKUS != null) {
            GoogleBillingUtil.subsSKUS = Arrays.copyOf(subsSKUS, subsSKUS.length);
        }
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    /**
     * Returns this so addListener(...).build(activity) can be chained; the tag becomes the one
     * build answers.
     */
    public GoogleBillingUtil addListener(String tag, BillingCallback callback) {
        mListeners.put(tag, callback);
        mBuildTag = tag;
        return this;
    }

    /** Connects the billing client, then loads the products and looks for a subscription. */
    public GoogleBillingUtil build(Activity activity) {
        Context context = activity.getApplicationContext();
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Captured now because a later addListener could change mBuildTag before the queued task
        // runs.
        final String tag = mBuildTag;
        // Without a network the client is still created but no connection is started, and only the
        // build tag's listener hears about it, after build has returned.
        if (!isNetworkAvailable(context)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BillingCallback callback = mListeners.get(tag);
                    if (callback != null) {
                        callback.onNetworkUnavailable();
                    }
                }
            });
            return this;
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                querySkuDetails(tag);
                // hasSubscription reads purchases synchronously, so this check runs right after
                // the product queries are sent, not after their answers.
                if (hasSubscription()) {
                    for (Map.Entry<String, BillingCallback> entry : listeners()) {
                        entry.getValue().onSubscriptionDetected(entry.getKey().equals(tag));
                    }
                }
            }
        });
        return this;
    }

    /** True when the store lists a purchased subscription of this account. */
    public boolean isSubscribed(String tag) {
        log(tag + " isSubscribed");
        // Answers from the current connection only and never starts one, so it is false until a
        // connection has finished.
        return mBillingClient != null && mBillingClient.isReady() && hasSubscription();
    }

    public void purchaseSubs(final String tag, final Activity activity, final String sku) {
        // Set before the flow starts because the outcome arrives in mPurchasesUpdatedListener,
        // which reads this field; a second purchaseSubs before that replaces it.
        mPurchaseTag = tag;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The purchase flow needs a SkuDetails object, so the single product is queried
                // again first.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            fail(tag, GoogleBillingListenerTag.PURCHASE, billingResult);
                            return;
                        }
                        // An OK answer with no details means the store does not know the id,
                        // reported as ITEM_UNAVAILABLE.
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            fail(tag, GoogleBillingListenerTag.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                    "No product " + sku);
                            return;
                        }
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                        // The result only says whether the flow could start; the purchase outcome
                        // comes later through the purchases listener.
                        BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            fail(tag, GoogleBillingListenerTag.PURCHASE, result);
                        }
                    }
                });
            }
        });
    }

    /** Consumes the owned in-app purchases of the given product ids, so they can be bought again. */
    public void consume(final String tag, final String[] ids) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // ids must not be null, or Arrays.asList throws when the task runs.
                List<String> idList = Arrays.asList(ids);
                for (Purchase purchase : queryPurchases(BillingClient.SkuType.INAPP)) {
                    // Pending purchases and products not named in ids are left alone.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                            || !idList.contains(purchase.getSku())) {
                        continue;
                    }
                    ConsumeParams params = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // One consume request per matching purchase; a successful consume produces no
                    // callback, only failures reach the tag.
                    mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                fail(tag, GoogleBillingListenerTag.INAPPCOMSUME, billingResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Acknowledges the purchase with the store, once the app's server has confirmed it. */
    public void verifyPurchase(final String tag, final String purchaseToken, final String sku) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                // Success goes only to the requesting tag, always with isSelf true.
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            fail(tag, GoogleBillingListenerTag.ACKNOWLEDGE, billingResult);
                            return;
                        }
                        BillingCallback callback = mListeners.get(tag);
                        if (callback != null) {
                            callback.onAcknowledgeSuccess(true, sku);
                        }
                    }
                });
            }
        });
    }

    /** The store's purchases of a product type; empty while the client is not connected. */
    public static List<Purchase> queryPurchases(String skuType) {
        BillingClient client = mBillingClient;
        if (client == null || !client.isReady()) {
            return new ArrayList<>();
        }
        Purchase.PurchasesResult result = client.queryPurchases(skuType);
        // Callers never get null: a failed query or a missing list both give an empty list.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null) {
            return new ArrayList<>();
        }
        return result.getPurchasesList();
    }

    /**
     * Any purchased subscription counts, whichever product id it has.
     */
    private boolean hasSubscription() {
        for (Purchase purchase : queryPurchases(BillingClient.SkuType.SUBS)) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    private void querySkuDetails(final String tag) {
        // With no ids set, listeners still receive one onSkuDetailsLoaded, with an empty list.
        if (inAppSKUS.length == 0 && subsSKUS.length == 0) {
            deliverSkuDetails(tag, new ArrayList<SkuDetails>());
            return;
        }
        // The two types are queried separately, so with ids of both kinds listeners get
        // onSkuDetailsLoaded twice, once per answer.
        if (inAppSKUS.length > 0) {
            querySkuDetails(tag, BillingClient.SkuType.INAPP, inAppSKUS);
        }
        if (subsSKUS.length > 0) {
            querySkuDetails(tag, BillingClient.SkuType.SUBS, subsSKUS);
        }
    }

    private void querySkuDetails(final String tag, String skuType, String[] skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(tag, GoogleBillingListenerTag.QUERY, billingResult);
                    return;
                }
                // A null list is replaced so the NonNull contract of onSkuDetailsLoaded holds.
                deliverSkuDetails(tag, skuDetailsList == null ? new ArrayList<SkuDetails>() : skuDetailsList);
            }
        });
    }

    private void deliverSkuDetails(String tag, List<SkuDetails> list) {
        for (Map.Entry<String, BillingCallback> entry : listeners()) {
            entry.getValue().onSkuDetailsLoaded(tag, list, entry.getKey().equals(tag));
        }
    }

    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Read when the store answers, so it is the tag of the most recent purchaseSubs call.
            String tag = mPurchaseTag;
            // Any non-OK code, a user cancelling included, is reported as a PURCHASE failure to
            // that tag only.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                fail(tag, GoogleBillingListenerTag.PURCHASE, billingResult);
                return;
            }
            for (Purchase purchase : purchases) {
                // A pending purchase is reported once it has gone through.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Each completed purchase is broadcast to every listener, with isSelf true only
                // for the purchasing tag.
                for (Map.Entry<String, BillingCallback> entry : listeners()) {
                    entry.getValue().onPurchaseSuccess(purchase, entry.getKey().equals(tag), tag);
                }
            }
        }
    };

    // Runs the task on the main thread after the caller returns, once the client is connected.
    private void runWhenReady(Runnable task) {
        if (mBillingClient.isReady()) {
            mHandler.post(task);
            return;
        }
        mPendingTasks.add(task);
        // A connection is already under way; the queued task runs from its callback.
        if (mConnecting) {
            return;
        }
        mConnecting = true;
        // Setup failures and disconnects are attributed to the build tag as it is now.
        final String tag = mBuildTag;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mConnecting = false;
                // Copied and cleared first so the loop runs over a fixed list even if a task
                // queues more work.
                List<Runnable> tasks = new ArrayList<>(mPendingTasks);
                mPendingTasks.clear();
                // On a failed setup the queued tasks are dropped and only the build tag's listener
                // is told.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(tag, GoogleBillingListenerTag.SETUP, billingResult);
                    return;
                }
                // Unlike the ready case, queued tasks run directly on the thread of this callback
                // rather than being posted.
                for (Runnable pending : tasks) {
                    pending.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mConnecting = false;
                // Queued tasks are dropped; with mConnecting false the next request starts a fresh
                // connection.
                mPendingTasks.clear();
                for (Map.Entry<String, BillingCallback> entry : listeners()) {
                    entry.getValue().onError(GoogleBillingListenerTag.SETUP, entry.getKey().equals(tag));
                }
            }
        });
    }

    private void fail(String tag, GoogleBillingListenerTag listenerTag, BillingResult billingResult) {
        fail(tag, listenerTag, billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    private void fail(String tag, GoogleBillingListenerTag listenerTag, int responseCode, String debugMessage) {
        log(tag + " " + listenerTag + " failed: " + responseCode + " " + debugMessage);
        // For example, a QUERY failure with code BILLING_UNAVAILABLE is fatal, while a QUERY
        // failure with ITEM_UNAVAILABLE is not.
        boolean fatal = listenerTag == GoogleBillingListenerTag.SETUP
                || responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        // A tag with no listener, null included, leaves the failure only in the debug log.
        BillingCallback callback = mListeners.get(tag);
        if (callback != null) {
            callback.onFail(listenerTag, responseCode, debugMessage, fatal);
        }
    }

    // A copy, so a listener added from a callback does not upset the loop.
    private List<Map.Entry<String, BillingCallback>> listeners() {
        return new ArrayList<>(mListeners.entrySet());
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void log(String msg) {
        if (IS_DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
