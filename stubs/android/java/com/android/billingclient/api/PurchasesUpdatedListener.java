// Stand-in for Play Billing's PurchasesUpdatedListener (3.x API). It bills nothing: the stand-in
// client has no purchase flow, so it never calls this.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/** Told of purchases made through a purchase flow (the stand-in never makes any). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
