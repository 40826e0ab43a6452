// Stand-in for Play Billing's BillingClientStateListener (3.x API). It bills nothing; the
// stand-in client calls it on the main thread.
package com.android.billingclient.api;

/** Told when the connection to the billing service is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
