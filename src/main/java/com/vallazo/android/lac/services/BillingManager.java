package com.vallazo.android.lac.services;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintain connection to it through BillingClient
 * and cache temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";
    public static final String SKU_MONTHLY = "com.maz.core.587.sub4"; // billed monthly
    public static final String SKU_YEARLY = "com.maz.core.587.sub52"; // billed yearly
    /**
     * Holds mBillingClientResponseCode until the first connection attempt reports a result.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    // Billing client, connection, cached data
    public BillingClient mBillingClient;
    /**
     * Set by a successful setup and cleared by onBillingServiceDisconnected. While it is false,
     * executeServiceRequest reconnects before running a request.
     */
    public boolean mIsServiceConnected;
    public List<SkuDetails> mSkuDetails = null;
    /**
     * Collects every purchase reported with OK, and only a successful inventory query clears it.
     */
    public final List<Purchase> mPurchases = new ArrayList<>();
    // client's cached response code, if the client is by default not initialized
    public int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    // Tokens to be consumed (auto-consumable purchases, status: PURCHASED)should be tracked to prevent repeated request
    public Set<String> mTokensToBeConsumed;
    // Updates listener and the context are an interface between Play Store and UI
    public BillingUpdatesListener mBillingUpdatesListener;
    public final Activity mActivity;

    /**
     * Connecting starts here. On success the listener hears 0 and the inventory and SKU queries
     * follow; on failure it hears the error code instead.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "constructor");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // This manager is the purchase listener, so every purchase result arrives in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished(0);
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Each query is skipped, with only a log line, when subscriptions are unsupported.
                queryPurchases();
                querySkuDetails();
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated, billingResult = " + result.getResponseCode() + ", message = " + result.getDebugMessage());
        // On OK the listener gets the whole collected list, not only the new purchases. A
        // cancelled or failed flow changes neither the list nor the listener.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                mPurchases.add(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
        }
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        // Clearing first makes a full inventory query replace the cached purchases instead of
        // adding duplicates to them.
        mPurchases.clear();
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // The flow opens on the stored Activity once connected. The purchase outcome arrives later
        // in onPurchasesUpdated, not in the result logged here.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initiatePurchaseFlow");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                Log.d(TAG, "initiatePurchaseFlow, result = " + result.getResponseCode() + ", msg = " + result.getDebugMessage());
            }
        });
    }

    /**
     * Needs querySkuDetails to have stored mSkuDetails first. A sku not in that list starts no
     * flow.
     */
    public void initiatePurchaseFlow(String sku) {
        for (SkuDetails skuDet : mSkuDetails) {
            if (skuDet.getSku().equals(sku)) {
                initiatePurchaseFlow(skuDet);
                break;
            }
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public boolean areSubscriptionsSupported() {
        BillingResult responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported, error response: " + responseCode.getResponseCode());
        }
        return responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way
     * through a listener.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // queryPurchases on the client returns synchronously here, so the elapsed time
                // covers the call itself.
                long time = System.currentTimeMillis();
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i(TAG, "Querying subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: " + purchasesResult.getResponseCode() + ", found " + purchasesResult.getPurchasesList().size());
                    onQueryPurchasesFinished(purchasesResult);
                } else {
                    Log.w(TAG, "queryPurchases, subscriptions not supported");
                }
            }
        });
    }

    /**
     * Query Google Play Billing for sku (stock keeping unit) product details
     */
    public void querySkuDetails() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "querySkuDetails");
                final long time = System.currentTimeMillis();
                if (areSubscriptionsSupported()) {
                    List<String> skuList = new ArrayList<String>();
                    skuList.add(SKU_MONTHLY);
                    skuList.add(SKU_YEARLY);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    Log.i(TAG, "querySkuDetails");
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // The list is stored and forwarded whatever the response code,
                                    // so it can be null after a failed query.
                                    mSkuDetails = skuDetailsList;
                                    mBillingUpdatesListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                                    Log.i(TAG, "querySkuDetails, elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                                    if (skuDetailsList != null) {
                                        Log.i(TAG, "querySkuDetails, result code: " + billingResult.getResponseCode() + ", found " + skuDetailsList.size());
                                        for (SkuDetails skd : skuDetailsList) {
                                            Log.i(TAG, "querySkuDetails, sku = " + skd.getSku() + ", title = " + skd.getTitle() + ", desc = " + skd.getDescription() +
                                                    ", trial = " + skd.getFreeTrialPeriod() + ", price = " + skd.getPrice() + ", currency = " + skd.getPriceCurrencyCode() + ",sub period = " + skd.getSubscriptionPeriod());
                                        }
                                    } else {
                                        Log.i(TAG, "querySkuDetails, result code: " + billingResult.getResponseCode() + ", found null");
                                    }
                                }
                            });
                } else {
                    Log.w(TAG, "querySkuDetails, subscriptions not supported");
                }
            }
        });
    }

    /**
     * Acknowledge the purchase and report the result to the listener.
     *
     * @param token A token that uniquely identifies the purchase
     */
    public void acknowledgePurchase(final String token) {
        // If we've already scheduled this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // The token set is shared with consumeAsync and tokens are never removed. Each token
            // is therefore acknowledged or consumed at most once per manager.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(token)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(token);

        // Generating Acknowledge Response listener
        final AcknowledgePurchaseResponseListener onAcknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // Acknowledgement results go straight to the listener, whether they succeeded or
                // not.
                mBillingUpdatesListener.onAcknowledgePurchaseFinished(result);
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                mBillingClient.acknowledgePurchase(acknowledgeParams, onAcknowledgeListener);
            }
        });
    }

    /**
     * Consume the purchase immediately so as to allow buying the item again.
     *
     * @param token A token that uniquely identifies the purchase
     */
    public void consumeAsync(final String token) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(token)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(token);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            // Consume results are ignored, and nothing reaches the listener.
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        // Runs now if connected, otherwise only after a successful reconnect.
        executeServiceRequest(consumeRequest);
    }

    /**
     * Ends the connection to the billing client
     */
    public void destroy() {
        Log.d(TAG, "destroy, destroying the billing client.");
        // Only a ready client is ended and cleared; a client that is still connecting is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Callback that notifies when a new purchase is represented on the screen
     */
    public interface BillingUpdatesListener {

        /**
         * Receives 0 after the initial setup succeeds, and the failing response code after any
         * failed connection attempt.
         */
        void onBillingClientSetupFinished(final int response);

        void onAcknowledgePurchaseFinished(BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    /**
     * Runs the runnable right away if connected, otherwise reconnects and runs it on success
     *
     * @param runnable the Runnable to be executed.
     */
    private void executeServiceRequest(Runnable runnable) {
        // If the reconnect fails, the runnable is dropped and the listener gets the error through
        // onBillingClientSetupFinished.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect
            startServiceConnection(runnable);
        }
    }

    /**
     * Starts up BillingClient setup and runs the given Runnable <b>ONLY</b> if the setup code was successfully ran
     *
     * @param executeOnSuccess Runnable
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // executeOnSuccess runs before mBillingClientResponseCode is updated, so code inside it
        // still reads the previous value.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished, response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    mBillingUpdatesListener.onBillingClientSetupFinished(billingResult.getResponseCode());
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request reconnects.
                mIsServiceConnected = false;
            }
        });
    }
}
