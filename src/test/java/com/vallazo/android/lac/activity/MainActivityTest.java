package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Phone phone;
    private Screen screen;

    @Before
    public void boot() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
    }

    @After
    public void shutdown() {
        BillingClient.setOwnedPurchasesForTest(null);
        phone.shutdown();
    }

    private void signIn() {
        screen.type("input_email", "user@example.com");
        screen.type("input_password", "password1");
        screen.tap("btn_signin");
    }

    @Test
    public void aStoredUserTheServerDoesNotKnowIsSentToSignIn() {
        User stranger = new User();
        stranger.setId("9999");
        stranger.setKtyid("K9999");
        KatapyChannelApplication.getInstance(phone.app).setUser(stranger);
        phone.launch();

        // the loads still running when the splash has gone to sign-in route nowhere
        assertTrue(phone.top() instanceof SigninActivity);
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void aStorePurchaseOfASignedInUserIsRegisteredAndMakesThemPremium() throws Exception {
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"com.maz.core.587.sub4\",\"purchaseToken\":\"tok1\",\"purchaseState\":0,\"acknowledged\":true}", "sig")));
        phone.launch();
        signIn();

        assertTrue(phone.top() instanceof ChannelActivity);
        assertEquals(1L, phone.backend.user("user@example.com").get("premium"));
        assertTrue(KatapyChannelApplication.getInstance(phone.app).hasPremiumAccess());
    }
}
