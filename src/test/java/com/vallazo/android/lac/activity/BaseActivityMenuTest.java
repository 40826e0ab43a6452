/*
 * Checks that the toolbar options menu and the bottom navigation tabs open the expected screens.
 * Each choice starts from a fresh coming-soon screen, so one result does not depend on the one
 * before. The tests also check that the account submenu swaps sign-out for sign-in with the
 * session. Navigation must still work after the music service is stopped.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.R;

import org.junit.Before;
import org.junit.Test;

/** The options menu and the bottom navigation every screen shares, tried on ComingSoonActivity. */
public class BaseActivityMenuTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    /** Opens the coming-soon screen, chooses a menu item and names the screen on top. */
    private String choose(String item) {
        phone.start(new Intent(phone.app, ComingSoonActivity.class));
        // Bottom-navigation ids share the action_ prefix, so the prefix decides between a tab tap
        // and an options-menu choice; every other id goes through the menu.
        if (item.startsWith("action_")) screen.nav(item);
        else screen.menu(item);
        return phone.top().getClass().getSimpleName();
    }

    @Test
    public void eachOptionsMenuItemOpensItsScreen() {
        assertEquals("MyHistoryActivity", choose("link_history"));
        assertEquals("WatchlistActivity", choose("link_watchlist"));
        assertEquals("SearchActivity", choose("link_search"));
        assertEquals("LiveEventsActivity", choose("link_live_broadcasts"));
        assertEquals("WebviewActivity", choose("link_contact"));
        assertEquals("ChannelActivity", choose("link_home"));
        assertEquals("the splash runs again and goes home", "ChannelActivity", choose("link_checknetwork"));
        assertEquals("a user without a store purchase is sent on to pricing", "PricingActivity", choose("link_subscribe"));
        // Sign-out comes last because it ends the session that the earlier choices rely on.
        assertEquals("SigninActivity", choose("link_signout"));
    }

    @Test
    public void eachNavigationTabOpensItsScreen() {
        assertEquals("LinkviewActivity", choose("action_account"));
        // The account and settings tabs both open LinkviewActivity and differ only by folder code,
        // so the code is checked as well as the class.
        assertEquals("account", ((LinkviewActivity) phone.top()).linkFolderCd);
        assertEquals("SearchActivity", choose("action_search"));
        assertEquals("ChannelActivity", choose("action_home"));
        assertEquals("SelectionActivity", choose("action_livetv"));
        assertEquals("livetv", phone.top().getIntent().getStringExtra("cd"));
        assertEquals("LinkviewActivity", choose("action_settings"));
        assertEquals("menu", ((LinkviewActivity) phone.top()).linkFolderCd);
    }

    @Test
    public void theAccountItemOffersSignOutToASignedInUserAndSignInOtherwise() {
        phone.start(new Intent(phone.app, ComingSoonActivity.class));
        // The account item is tapped to open its submenu, whose items are then looked up by
        // resource id on the toolbar menu.
        screen.tap("menu_account");
        Menu account = ((Toolbar) screen.find("toolbar")).getMenu().findItem(R.id.menu_account).getSubMenu();
        assertTrue(account.findItem(R.id.link_signout).isVisible());
        assertFalse(account.findItem(R.id.link_signin).isVisible());

        // After sign-out the same submenu flips: sign-in and subscribe are visible and sign-out is
        // hidden.
        screen.menu("link_signout");
        screen.tap("menu_account");
        account = ((Toolbar) screen.find("toolbar")).getMenu().findItem(R.id.menu_account).getSubMenu();
        assertFalse(account.findItem(R.id.link_signout).isVisible());
        assertTrue(account.findItem(R.id.link_signin).isVisible());
        assertTrue(account.findItem(R.id.link_subscribe).isVisible());
    }

    @Test
    public void withTheMusicServiceStoppedTheScreensGoOnAndSignOutLeavesOnlySignIn() {
        phone.start(new Intent(phone.app, ComingSoonActivity.class));
        // The service is stopped before each menu action, so the screens are shown to work without
        // it.
        AudioPlayerApp.stopMusicService(phone.app);
        assertEquals("MyHistoryActivity", choose("link_history"));
        AudioPlayerApp.stopMusicService(phone.app);
        screen.menu("link_signout");
        assertTrue(phone.top() instanceof SigninActivity);
        // Sign-out must clear the back stack, leaving only the sign-in screen.
        assertEquals(1, phone.stack.size());
    }
}
