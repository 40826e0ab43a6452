// Stand-in for Play Billing's SkuDetailsResponseListener (3.x API). It bills nothing;
// the stand-in client calls it on the main thread.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/** Receives the answer of a product-details query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
