// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (3.x API). It bills nothing;
// the stand-in client calls it on the main thread.
package com.android.billingclient.api;

/** Receives the answer of an acknowledgement. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
