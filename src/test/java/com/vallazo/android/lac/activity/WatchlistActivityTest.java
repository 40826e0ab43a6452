package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.vallazo.android.lac.R;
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

/** The watchlist, Continue Watching (MyHistoryActivity) and Last Watched (MyHistoryContentActivity) grids. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    private Phone phone;
    private Screen screen;

    @Before
    public void signedIn() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
        // a returning user: the app kept the signed-in user, so the splash resumes the session
        User user = new User();
        user.setId("1001");
        user.setKtyid("K1001");
        user.setEmail("user@example.com");
        KatapyChannelApplication.getInstance(phone.app).setUser(user);
        phone.launch();
    }

    @After
    public void shutdown() {
        BillingClient.setOwnedPurchasesForTest(null);
        phone.shutdown();
    }

    /** On the show of kitchen-basics: taps "+ Watchlist", then plays the first episode for a while. */
    private void addToWatchlistAndPlay() {
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "kitchen-basics"));
        screen.tap("addToWatchlistButton");
        screen.tap("playButton");
        phone.waitMs(3000);
        screen.back();
    }

    /** The texts of the first grid's cells on screen. */
    private String grid() {
        AdapterView<?> grid = (AdapterView<?>) screen.find("gridView");
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.append('[').append(((TextView) grid.getChildAt(i).findViewById(R.id.thumbnailText)).getText()).append(']');
        }
        return grid.getCount() + " " + cells;
    }

    private String title() {
        return ((TextView) screen.find("text_row_title")).getText().toString();
    }

    @Test
    public void theGridsStayEmptyForAnUnpaidUser() {
        addToWatchlistAndPlay();
        assertTrue(phone.backend.watchlist("K1001").isEmpty());
        assertTrue(phone.backend.historyTracks("K1001").isEmpty());

        screen.nav("action_account");
        screen.item("dynamicListView", 0);
        assertEquals("WatchlistActivity", phone.top().getClass().getSimpleName());
        assertEquals("0 ", grid());
        screen.menu("link_history");
        assertEquals("MyHistoryActivity", phone.top().getClass().getSimpleName());
        assertEquals("0 ", grid());
        screen.nav("action_account");
        screen.item("dynamicListView", 1);
        assertEquals("MyHistoryContentActivity", phone.top().getClass().getSimpleName());
        assertEquals("0 ", grid());
    }

    @Test
    public void aPurchaseMakesTheUserPremiumAndTheGridsFill() throws Exception {
        // the store holds the user's subscription; the splash (re-run by "Check Network") registers it
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"com.maz.core.587.sub4\",\"purchaseToken\":\"tok1\"}", "")));
        screen.menu("link_checknetwork");
        assertEquals(1L, phone.backend.user("user@example.com").get("premium"));
        addToWatchlistAndPlay();

        screen.nav("action_account");
        assertEquals("Get Access is gone", 3, ((AdapterView<?>) screen.find("dynamicListView")).getCount());
        screen.item("dynamicListView", 0);
        assertEquals("My Watchlist", title());
        assertEquals("1 [Kitchen Basics]", grid());
        screen.menu("link_history");
        assertEquals("Continue Watching", title());
        assertEquals("1 [Kitchen Basics]", grid());
        screen.nav("action_account");
        screen.item("dynamicListView", 1);
        assertEquals("Last Watched", title());
        assertEquals("1 [Bread]", grid());
    }
}
