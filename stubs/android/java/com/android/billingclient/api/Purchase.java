// Stand-in for Play Billing's Purchase (3.x API): a purchase read from its JSON. It bills
// nothing; the stand-in client has no purchases unless test code gives it some.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A purchase, as described by its original JSON and signature. */
public final class Purchase {

    /** Values of {@link #getPurchaseState()}. */
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final JSONObject json;

    /**
     * Reads orderId, productId, purchaseToken, purchaseState (0 purchased, 4 pending),
     * acknowledged and purchaseTime from {@code originalJson}. The signature is not checked.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    /** The order id, or "" if the JSON has none. */
    public String getOrderId() {
        return json.optString("orderId");
    }

    /** The product id. */
    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** One of {@link PurchaseState}; a JSON without purchaseState counts as purchased. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 0)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    /** False unless the JSON says acknowledged. */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** The answer of {@link BillingClient#queryPurchases(String)}; the list is never null. */
    public static final class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = Collections.unmodifiableList(new ArrayList<>(purchases));
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
