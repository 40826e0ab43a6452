package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.vallazo.android.lac.R;

import host.Phone;
import host.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = new Phone().boot();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private String text(Screen screen, String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    @Test
    public void opensTheLiveVideoThenItsInfoThenTheVideoPlayer() {
        Screen screen = new Screen(phone);
        String live = phone.app.getString(R.string.api_base_url) + "/media/live/evening-concert.m3u8";
        phone.start(new Intent(phone.app, LivePlayerActivity.class));
        assertEquals("Evening Concert", text(screen, "videoTitle"));
        assertEquals(live, shadowOf((VideoView) screen.find("video_view")).getVideoURIString());

        screen.tap("videoInfoButton");
        assertTrue(phone.top() instanceof VideoInfoActivity);
        assertEquals("Evening Concert", text(screen, "thumbnailTitle"));
        assertEquals("A concert streamed live.", text(screen, "thumbnailDesc"));

        screen.tap("thumbnailFrame");
        assertTrue(phone.top() instanceof VideoPlayerActivity);
        assertEquals("Evening Concert", text(screen, "videoTitle"));
        assertEquals(live, shadowOf((VideoView) screen.find("video_view")).getVideoURIString());
    }
}
