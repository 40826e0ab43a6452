// Stand-in for Play Billing's SkuDetails (3.x API): product details read from JSON. It bills
// nothing; the stand-in client never returns any products.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Details of a product, as described by its JSON. */
public final class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** ISO 8601 period, e.g. "P7D", or "". */
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    /** Formatted price, e.g. "$4.99". */
    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** ISO 8601 period, e.g. "P1M" or "P1Y". */
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }
}
