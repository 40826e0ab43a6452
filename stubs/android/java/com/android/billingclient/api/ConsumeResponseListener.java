// Stand-in for Play Billing's ConsumeResponseListener (3.x API). It bills nothing;
// the stand-in client calls it on the main thread.
package com.android.billingclient.api;

/** Receives the answer of a consumption. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
