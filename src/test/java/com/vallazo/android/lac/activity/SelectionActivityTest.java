package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {

    private Phone phone;
    private Screen screen;

    /** Opens the app as user@example.com, whose session was stored by an earlier sign-in. */
    @Before
    public void launchSignedIn() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
        KatapyChannelApplication.getInstance(phone.app).setUser(User.fromJSON(new JSONObject(phone.backend.user("user@example.com"))));
        phone.launch();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private String text(String key) {
        return ((TextView) screen.find(key)).getText().toString();
    }

    @Test
    public void theLiveTvTabListsTheChannelsAndPlaysOne() {
        screen.nav("action_livetv");
        assertTrue(phone.top() instanceof SelectionActivity);
        assertEquals("livetv", phone.top().getIntent().getStringExtra("cd"));
        assertEquals("Live TV", text("text_row_title"));
        assertEquals(2, ((AdapterView<?>) screen.find("gridView")).getCount());

        screen.item("gridView", 1);
        assertTrue(AudioPlayerApp.musicService.isPlaying());
        assertTrue(AudioPlayerApp.musicService.currentMediaItem.getHlsurl().endsWith("/media/live/music-247.m3u8"));
        assertEquals("Music 24/7", text("exo_video_title"));
        assertEquals("tv-play", phone.backend.pings("ping-click").get(0).get("action"));
        assertEquals("8", phone.backend.pings("ping-click").get(0).get("id"));
    }

    @Test
    public void aDiscoverPageOpensAFreeEpisodeAndAsksAccessForAPremiumOne() {
        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        screen.item("dynamicListView", 0);
        assertTrue(phone.top() instanceof SelectionActivity);
        assertEquals("New Episodes", text("text_row_title"));
        assertEquals(7, ((AdapterView<?>) screen.find("gridView")).getCount());

        screen.item("gridView", 0);
        assertNotNull(screen.find("GET ACCESS"));
        screen.back();

        screen.item("gridView", 6);
        Intent show = phone.top().getIntent();
        assertTrue(phone.top() instanceof ShowActivity);
        assertEquals("river-tales", show.getStringExtra("gallerycd"));
        assertEquals(5001L, show.getLongExtra("track", 0));
    }
}
