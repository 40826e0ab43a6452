package com.vallazo.android.lac;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** What the tests of the app's jobs share: the phone with the backend, its screen, the ways in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected Phone phone;
    protected Screen screen;

    @Before
    public void bootPhone() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
    }

    @After
    public void shutdownPhone() {
        BillingClient.setOwnedPurchasesForTest(null);
        phone.shutdown();
    }

    /** Opens the app as user@example.com, whose session an earlier sign-in left stored. */
    protected void launchSignedIn() throws Exception {
        KatapyChannelApplication.getInstance(phone.app).setUser(User.fromJSON(new JSONObject(phone.backend.user("user@example.com"))));
        phone.launch();
    }

    /** Signs in as user@example.com on the sign-in screen, opening the app first if it is not open. */
    protected void signIn() {
        if (phone.top() == null) phone.launch();
        screen.type("input_email", "user@example.com");
        screen.type("input_password", "password1");
        screen.tap("btn_signin");
    }

    /** Gives this device's store a subscription: test code only. */
    protected static void buy() throws Exception {
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\","
                + "\"productId\":\"com.maz.core.587.sub4\",\"purchaseToken\":\"token1\",\"purchaseState\":0,\"acknowledged\":true}", "sig")));
    }

    protected String text(String key) {
        return ((TextView) screen.find(key)).getText().toString();
    }

    /** From now on the backend answers PATH with this status and body, as a failing server would. */
    protected void answer(String path, int status, String body) {
        HttpServer server = ReflectionHelpers.getField(phone.backend, "server");
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Closes every screen, topmost first, as their own finish would. */
    protected void finishScreens() {
        for (int i = phone.stack.size() - 1; i >= 0; i--) {
            phone.stack.get(i).get().finish();
        }
        phone.settle();
    }

    /** How many receivers of screens (activities) the app's local broadcasts still reach. */
    protected int screenReceivers() {
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(phone.app), "mReceivers");
        int count = 0;
        for (BroadcastReceiver receiver : receivers.keySet()) {
            Class<?> owner = receiver.getClass().getEnclosingClass();
            if (owner != null && Activity.class.isAssignableFrom(owner)) count++;
        }
        return count;
    }
}
