// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient, not served by Maven).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
