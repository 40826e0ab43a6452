/*
 * Builds a BillingManager on a bare activity with a listener that records each callback as text,
 * then idles the main looper. On a device with nothing bought it checks the order of the
 * callbacks: setup with response 0, then an empty purchase list, then an empty product list, with
 * no acknowledgement.
 */
package com.vallazo.android.lac.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void anUnpaidDeviceReportsNoPurchasesAndNoProducts() {
        final List<String> heard = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            public void onBillingClientSetupFinished(int response) { heard.add("setup " + response); }
            public void onAcknowledgePurchaseFinished(BillingResult result) { heard.add("ack"); }
            public void onPurchasesUpdated(List<Purchase> purchases) { heard.add("purchases " + purchases.size()); }
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                heard.add("products " + skuDetailsList.size());
            }
        });
        // Idling the main looper runs the callbacks queued on it, so they are recorded before the
        // list is compared.
        shadowOf(Looper.getMainLooper()).idle();

        // The string form fixes both the content and the order; an "ack" entry or a second setup
        // would break it.
        assertEquals("[setup 0, purchases 0, products 0]", heard.toString());
        assertTrue(manager.mPurchases.isEmpty());
    }
}
