/*
 * Checks that the watchlist, Continue Watching and Last Watched grids fill only for a premium
 * user. Each test starts signed in, adds a show to the watchlist and plays an episode through
 * addToWatchlistAndPlay, then opens each grid from the account list or the menu and reads it with
 * grid(). For the unpaid user the backend records nothing and every grid is empty. After buy() and
 * the Check Network menu item, the backend flags the user premium and each grid shows one cell.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;

import org.junit.Before;
import org.junit.Test;

/** The watchlist, Continue Watching (MyHistoryActivity) and Last Watched (MyHistoryContentActivity) grids. */
public class WatchlistActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    /** On the show of kitchen-basics: taps "+ Watchlist", then plays the first episode for a while. */
    private void addToWatchlistAndPlay() {
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "kitchen-basics"));
        screen.tap("addToWatchlistButton");
        screen.tap("playButton");
        // The wait lets playback time pass before leaving the show.
        phone.waitMs(3000);
        screen.back();
    }

    /** The texts of the first grid's cells on screen. */
    private String grid() {
        AdapterView<?> grid = (AdapterView<?>) screen.find("gridView");
        StringBuilder cells = new StringBuilder();
        // getChildCount covers only the cells laid out on screen, while getCount is the adapter's
        // full size, so the two can differ for a long list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.append('[').append(((TextView) grid.getChildAt(i).findViewById(R.id.thumbnailText)).getText()).append(']');
        }
        // An empty grid gives "0 " with a trailing space, and one show gives "1 [Kitchen Basics]".
        return grid.getCount() + " " + cells;
    }

    private String title() {
        return ((TextView) screen.find("text_row_title")).getText().toString();
    }

    @Test
    public void theGridsStayEmptyForAnUnpaidUser() {
        addToWatchlistAndPlay();
        // K1001 is the signed-in user's ktyid; neither the watchlist add nor the playback is
        // stored for an unpaid user.
        assertTrue(phone.backend.watchlist("K1001").isEmpty());
        assertTrue(phone.backend.historyTracks("K1001").isEmpty());

        screen.nav("action_account");
        // Item 0 of the account list opens the watchlist and item 1 opens Last Watched, as the
        // class names asserted below show.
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
        buy();
        screen.menu("link_checknetwork");
        assertEquals(1L, phone.backend.user("user@example.com").get("premium"));
        addToWatchlistAndPlay();

        screen.nav("action_account");
        // The premium account list has three entries; the assertion message names the entry
        // expected to be missing.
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
        // Last Watched lists the played episode (Bread), while the other two grids list the show.
        assertEquals("1 [Bread]", grid());
    }
}
