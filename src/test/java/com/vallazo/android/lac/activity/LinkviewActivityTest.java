/*
 * Walks the link lists LinkviewActivity shows for the settings and account tabs and checks each
 * list's labels. It also checks where each kind of link leads: a folder of more links, an in-app
 * web page, an external browser intent, a named app screen or nothing. The links helper reads the
 * labels straight from the list adapter, so the positions passed to screen.item follow the printed
 * order.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.item.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class LinkviewActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    private List<String> links() {
        ListView list = (ListView) screen.find("dynamicListView");
        List<String> names = new ArrayList<>();
        // Every adapter item is cast to String, so the list must hold plain labels.
        for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
        return names;
    }

    private String top() {
        return phone.top().getClass().getSimpleName();
    }

    @Test
    public void theMenuTabListsTheMenuFolderAndServerFolders() {
        screen.nav("action_settings");
        assertEquals("[Browse, Discover, Legal [Mod by Jordan], Contact Us, App Version 14.3]", links().toString());

        // a "links" link opens its folder, loaded from links_text.php
        screen.item("dynamicListView", 2);
        assertEquals("[Privacy Policy, Terms of Use, End User License Agreement, Website]", links().toString());
        screen.back();
        screen.item("dynamicListView", 1);
        assertEquals("[New Episodes, Movies, Live Events, Last Watched, My Watchlist, Get Started]", links().toString());
    }

    @Test
    public void eachLinkKindGoesWhereTheCodeSendsIt() {
        screen.nav("action_settings");
        // Position 4 is the version entry, which must leave LinkviewActivity on top.
        screen.item("dynamicListView", 4);
        assertEquals("the version link does nothing", "LinkviewActivity", top());

        // internal: an in-app page
        screen.item("dynamicListView", 3);
        assertEquals("WebviewActivity", top());
        assertEquals("http://rcm.example/app/contact", phone.top().getIntent().getStringExtra("page"));
        screen.back();

        // any other url leaves the app for the browser
        screen.item("dynamicListView", 2);
        // Position 2 opens the legal folder, and its fourth entry, Website, is an outside url.
        screen.item("dynamicListView", 3);
        // The last intent sent outside the app is the browser request, checked by action and data.
        Intent browser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/", browser.getDataString());
        screen.back();

        // page: the named screens, and the configured discover and browse pages
        screen.item("dynamicListView", 1);
        // One expected screen per Discover entry in list order; the first two both open
        // SelectionActivity, and the first is told apart by cd newest.
        String[] discover = {"SelectionActivity", "SelectionActivity", "LiveEventsActivity", "MyHistoryContentActivity",
                "WatchlistActivity", "MyChurchActivity"};
        for (int i = 0; i < discover.length; i++) {
            screen.item("dynamicListView", i);
            assertEquals(discover[i], top());
            if (i == 0) assertEquals("newest", phone.top().getIntent().getStringExtra("cd"));
            screen.back();
        }
        // Back to the menu list, then Browse and its first entry, which opens the show index with
        // cd allshows.
        screen.back();
        screen.item("dynamicListView", 0);
        screen.item("dynamicListView", 0);
        assertEquals("SelectionIndexActivity", top());
        assertEquals("allshows", phone.top().getIntent().getStringExtra("cd"));
    }

    @Test
    public void theAccountTabOffersSignOutAndThenSignIn() {
        screen.nav("action_account");
        assertEquals("[My Watchlist, Last Watched, Get Access, Sign Out]", links().toString());
        // Position 2 is Get Access, which leads to pricing.
        screen.item("dynamicListView", 2);
        assertEquals("PricingActivity", top());
        screen.back();

        screen.nav("action_account");
        screen.item("dynamicListView", 3);
        assertEquals("SigninActivity", top());
        // signed out, the tab is reached from a screen with the bottom navigation
        screen.tap("link_forgot");
        screen.nav("action_account");
        // Signed out, the account list shrinks to sign-in and access.
        assertEquals("[Sign In, Get Access]", links().toString());
        screen.item("dynamicListView", 0);
        assertEquals("SigninActivity", top());
    }
}
