/*
 * Checks the selection screen, which shows one category as a grid: the live TV tab with its
 * channels, a discover page with free and premium episodes, and a reload of the page. Each test
 * starts signed in and reaches the screen from the bottom navigation.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.AudioPlayerApp;

import org.junit.Before;
import org.junit.Test;

public class SelectionActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    @Test
    public void theLiveTvTabListsTheChannelsAndPlaysOne() {
        screen.nav("action_livetv");
        assertTrue(phone.top() instanceof SelectionActivity);
        // The tab opens the screen with the category code in the cd extra; the title and the two
        // channels come from that category.
        assertEquals("livetv", phone.top().getIntent().getStringExtra("cd"));
        assertEquals("Live TV", text("text_row_title"));
        assertEquals(2, ((AdapterView<?>) screen.find("gridView")).getCount());

        screen.item("gridView", 1);
        // The channel tap starts its live stream in the shared music service.
        assertTrue(AudioPlayerApp.musicService.isPlaying());
        assertTrue(AudioPlayerApp.musicService.currentMediaItem.getHlsurl().endsWith("/media/live/music-247.m3u8"));
        assertEquals("Music 24/7", text("exo_video_title"));
        assertEquals("tv-play", phone.backend.pings("ping-click").get(0).get("action"));
        // The click ping carries the action tv-play and the channel's id, 8 for the second
        // channel.
        assertEquals("8", phone.backend.pings("ping-click").get(0).get("id"));
    }

    @Test
    public void aDiscoverPageOpensAFreeEpisodeAndAsksAccessForAPremiumOne() {
        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        // From the settings tab, row 1 and then its row 0 lead to the New Episodes page.
        screen.item("dynamicListView", 0);
        assertTrue(phone.top() instanceof SelectionActivity);
        assertEquals("New Episodes", text("text_row_title"));
        assertEquals(7, ((AdapterView<?>) screen.find("gridView")).getCount());

        screen.item("gridView", 0);
        // The first episode is premium, so an access prompt appears instead of the show.
        assertNotNull(screen.find("GET ACCESS"));
        screen.back();

        screen.item("gridView", 6);
        Intent show = phone.top().getIntent();
        assertTrue(phone.top() instanceof ShowActivity);
        assertEquals("river-tales", show.getStringExtra("gallerycd"));
        // The free episode opens its show with the episode's id in the track extra.
        assertEquals(5001L, show.getLongExtra("track", 0));
    }

    @Test
    public void reloadingAPageLoadsItsCategoryAgain() {
        screen.nav("action_livetv");
        ((SelectionActivity) phone.top()).reloadPageContent();
        phone.settle();
        assertEquals("livetv", phone.top().getIntent().getStringExtra("cd"));
        assertEquals(2, ((AdapterView<?>) screen.find("gridView")).getCount());
    }
}
