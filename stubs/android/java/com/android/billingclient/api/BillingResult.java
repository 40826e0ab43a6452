// Stand-in for Play Billing's BillingResult (3.x API). It bills nothing: it only carries the
// stand-in client's answers.
package com.android.billingclient.api;

/** A response code from {@link BillingClient.BillingResponseCode} and a debug message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
