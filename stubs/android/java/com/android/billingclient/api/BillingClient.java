// Stand-in for Play Billing's BillingClient (3.x API). It bills nothing and answers "unpaid":
// setup OK, subscriptions supported, no purchases and no products (empty lists, never null),
// callbacks posted to the main thread. Only test code may give it purchases
// (setOwnedPurchasesForTest).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** A billing client with no products, and no purchases unless a test gave it some. */
public final class BillingClient {

    /** Response codes of {@link BillingResult#getResponseCode()}. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String SUBS = "subs";
    }

    /** Features for {@link #isFeatureSupported(String)}. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Subscriptions "owned" by the user: empty unless test code fills it. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {}

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST ONLY: the subscriptions that {@code queryPurchases(SkuType.SUBS)} returns from now on
     * (copied; null or empty means none, the default). App code must never call this.
     */
    @VisibleForTesting
    public static void setOwnedPurchasesForTest(@Nullable List<Purchase> purchases) {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            if (purchases != null) {
                ownedPurchases.addAll(purchases);
            }
        }
    }

    /** Connects; the listener is told OK on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    /** Disconnects and drops the callbacks not yet delivered. */
    public void endConnection() {
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** True from the setup callback until {@link #endConnection()}. */
    public boolean isReady() {
        return ready;
    }

    /** Subscriptions are supported; nothing else is. */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? ok()
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature not supported: " + feature);
    }

    /** The owned subscriptions (none unless a test gave some); other types have none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), Collections.emptyList());
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            synchronized (ownedPurchases) {
                purchases.addAll(ownedPurchases);
            }
        }
        return new Purchase.PurchasesResult(ok(), purchases);
    }

    /** Answers OK with an empty list: there are no products. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = ready ? ok() : disconnected();
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, new ArrayList<>()));
    }

    /** Starts no flow: there are no products, so it answers ITEM_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no products are available");
    }

    /** Answers OK. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = ready ? ok() : disconnected();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** Consumes an owned purchase (it is no longer owned); any other token is ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        BillingResult answer = ready
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned")
                : disconnected();
        if (ready) {
            synchronized (ownedPurchases) {
                for (Iterator<Purchase> it = ownedPurchases.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(token)) {
                        it.remove();
                        answer = ok();
                        break;
                    }
                }
            }
        }
        final BillingResult result = answer;
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /** Builds a {@link BillingClient}; a purchases listener and pending purchases are required. */
    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient();
        }
    }
}
