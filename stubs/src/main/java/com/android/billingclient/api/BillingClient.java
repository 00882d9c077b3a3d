// Stand-in for Google Play Billing's BillingClient (com.android.billingclient, not served by
// Maven). There is no Play Store behind it, so it answers UNPAID: it connects, lists the products
// it is asked about (by id and type, with no store price), and every purchase flow ends cancelled
// by the user. The only purchases it ever reports are the ones a test records itself with
// recordPurchase; those it lists, acknowledges and consumes like the store would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    // Purchases recorded by a test, with their sku type: the store's purchase list.
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static final List<String> sPurchaseTypes = new ArrayList<>();

    /** For tests only: the store reports this purchase as owned, of the given sku type. */
    public static void recordPurchase(String skuType, Purchase purchase) {
        synchronized (sPurchases) {
            sPurchases.add(purchase);
            sPurchaseTypes.add(skuType);
        }
    }

    /** For tests only: forgets every recorded purchase. */
    public static void clearPurchases() {
        synchronized (sPurchases) {
            sPurchases.clear();
            sPurchaseTypes.clear();
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    /**
     * The context is dropped here, so even null is accepted, whereas the library's builder keeps
     * it and its build() throws for a null context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This does nothing here; in the library it must be called before build(), which otherwise
         * throws.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // This client is ready at once and always reports OK, even before the posted callback
        // runs; the library's isReady() turns true only once its service connection is set up, and
        // setup there can fail.
        mReady = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!mReady) {
            postSkuDetails(listener, result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        if (params.getSkusList() == null || params.getSkusList().isEmpty()) {
            postSkuDetails(listener, result(BillingResponseCode.DEVELOPER_ERROR, "SKU list is empty."), null);
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                list.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            postSkuDetails(listener, result(BillingResponseCode.ERROR, e.getMessage()), null);
            return;
        }
        postSkuDetails(listener, result(BillingResponseCode.OK, ""), list);
    }

    private void postSkuDetails(final SkuDetailsResponseListener listener, final BillingResult billingResult,
                                final List<SkuDetails> list) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, list);
            }
        });
    }

    /** No store can take payment here: the flow ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        String sku = params.getSkuDetails().getSku();
        synchronized (sPurchases) {
            for (Purchase purchase : sPurchases) {
                if (sku.equals(purchase.getSku())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "No store to pay in."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (sPurchases) {
            for (int i = 0; i < sPurchases.size(); i++) {
                if (sPurchaseTypes.get(i).equals(skuType)) {
                    list.add(sPurchases.get(i));
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        if (!mReady) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else {
            synchronized (sPurchases) {
                for (int i = 0; i < sPurchases.size(); i++) {
                    Purchase purchase = sPurchases.get(i);
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson());
                            json.put("acknowledged", true);
                            sPurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                            billingResult = result(BillingResponseCode.OK, "");
                        } catch (JSONException e) {
                            billingResult = result(BillingResponseCode.ERROR, e.getMessage());
                        }
                        break;
                    }
                }
            }
        }
        final BillingResult answer = billingResult;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        if (!mReady) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else {
            synchronized (sPurchases) {
                for (int i = 0; i < sPurchases.size(); i++) {
                    if (sPurchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())
                            && SkuType.INAPP.equals(sPurchaseTypes.get(i))) {
                        sPurchases.remove(i);
                        sPurchaseTypes.remove(i);
                        billingResult = result(BillingResponseCode.OK, "");
                        break;
                    }
                }
            }
        }
        final BillingResult answer = billingResult;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.getPurchaseToken());
            }
        });
    }
}
