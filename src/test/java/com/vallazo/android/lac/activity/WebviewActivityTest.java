/*
 * Exercises the in-app web page screen: pages that load or fail, links that leave the app, open
 * sign-up or play a video, back navigation through visited pages, and the account page opened in
 * the browser. Each test starts signed in. external() flattens the intents the phone recorded as
 * leaving the app into "action data" strings, so a whole sequence can be compared as one list
 * string. ShadowToast keeps the latest toast, so a null means no error toast appeared.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.AudioPlayerApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebviewActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    private List<String> external() {
        List<String> out = new ArrayList<>();
        for (Intent intent : phone.external) out.add(intent.getAction() + " " + intent.getDataString());
        return out;
    }

    @Test
    public void anInAppPageLoadsOrFailsWithTheAppsToastAndKeepsTheMenuWorking() {
        screen.nav("action_settings");
        screen.item("dynamicListView", 3);
        WebviewActivity webview = (WebviewActivity) phone.top();
        // the contact page comes from the app's web portal
        assertNull(ShadowToast.getTextOfLatestToast());
        // A loaded page shows the web view and hides the loader.
        assertEquals(View.VISIBLE, webview._webView.getVisibility());
        assertEquals(View.GONE, webview._loader.getVisibility());
        // the page name comes from the extra its starters send, so the menu's page checks work
        assertEquals("http://rcm.example/app/contact", webview.getPageName());
        // The search menu item still leaves this screen for SearchActivity.
        screen.menu("link_search");
        assertEquals("SearchActivity", phone.top().getClass().getSimpleName());

        // a page on a server this phone cannot reach
        phone.start(new Intent(phone.app, WebviewActivity.class).putExtra(WebviewActivity.EXTRA_PAGE, "http://www.example.org/"));
        // A page that cannot load raises the app's own toast text but leaves the web view visible.
        assertEquals("Cannot load page", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ((WebviewActivity) phone.top())._webView.getVisibility());
    }

    @Test
    public void linksInAPageLeaveTheAppOpenSignUpOrPlayTheVideo() {
        screen.menu("link_contact");
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.link("mailto:help@example.org");
        screen.link("tel:5550100");
        screen.link("http://www.google.com/search?q=river");
        // The links map to SENDTO for mail, DIAL for a phone number and VIEW for a web page, in
        // the order tapped, and the web page screen stays on top.
        assertEquals("[android.intent.action.SENDTO mailto:help@example.org, android.intent.action.DIAL tel:5550100, "
                + "android.intent.action.VIEW http://www.google.com/search?q=river]", external().toString());
        assertEquals("WebviewActivity", phone.top().getClass().getSimpleName());

        // a /mobilevideo? link is read from content.php and played here
        screen.link("http://portal.example/mobilevideo?id=5001");
        // Two seconds let the video reply arrive and playback begin.
        phone.waitMs(2000);
        assertEquals(5001, AudioPlayerApp.musicService.currentMediaItem.getId());
        assertTrue(AudioPlayerApp.musicService.isPlaying());
        screen.back();
        // Going back from the player stops playback.
        assertFalse(AudioPlayerApp.musicService.isPlaying());

        // sign-up sends a user without a store purchase on to pricing
        screen.link("http://portal.example/site/subscribe");
        assertEquals("PricingActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void theBackKeyAndTheUpArrowGoBackThroughThePagesVisitedThenClose() {
        String contact = "http://portal.example/channel/contact", terms = "http://rcm.example/app/terms-of-use";
        screen.menu("link_contact");
        screen.link(terms);
        WebView page = (WebView) screen.find("webview");
        // shadowOf(page) reports the URL loaded most recently, which is how the test follows the
        // page history.
        assertEquals(terms, shadowOf(page).getLastLoadedUrl());
        screen.back();
        assertEquals(contact, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        // no page left to go back to: the arrow is hidden
        assertNull(screen.find("Navigate up"));

        screen.link(terms);
        // tap returns a description of what it did; here it shows the up arrow is back once a
        // second page has been opened.
        assertEquals("tapped \"Navigate up\"", screen.tap("Navigate up"));
        assertEquals(contact, shadowOf(page).getLastLoadedUrl());
        screen.back();
        // With the history back at the first page, Back closes the screen and returns to the
        // channel screen.
        assertEquals("ChannelActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void theAccountPageOpensOnceInTheBrowser() {
        screen.nav("action_account");
        screen.menu("link_account");
        // Exactly one VIEW intent is recorded, and LinkviewActivity is left on top rather than the
        // web page screen.
        assertEquals("[android.intent.action.VIEW https://portal.example/channel/my-account]", external().toString());
        assertEquals("LinkviewActivity", phone.top().getClass().getSimpleName());
    }
}
