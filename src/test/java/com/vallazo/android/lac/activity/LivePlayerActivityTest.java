package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;

import org.junit.Test;

public class LivePlayerActivityTest extends PhoneTest {

    @Test
    public void opensTheLiveVideoThenItsInfoThenTheVideoPlayer() {
        String live = phone.app.getString(R.string.api_base_url) + "/media/live/evening-concert.m3u8";
        phone.start(new Intent(phone.app, LivePlayerActivity.class));
        assertEquals("Evening Concert", text("videoTitle"));
        assertEquals(live, shadowOf((VideoView) screen.find("video_view")).getVideoURIString());
        assertPlays();

        screen.tap("videoInfoButton");
        assertTrue(phone.top() instanceof VideoInfoActivity);
        assertEquals("Evening Concert", text("thumbnailTitle"));
        assertEquals("A concert streamed live.", text("thumbnailDesc"));

        screen.tap("thumbnailFrame");
        assertTrue(phone.top() instanceof VideoPlayerActivity);
        assertEquals("Evening Concert", text("videoTitle"));
        assertEquals(live, shadowOf((VideoView) screen.find("video_view")).getVideoURIString());
        assertPlays();
    }

    /** Prepared: the spinner is gone, and the live stream's position moves on with the clock. */
    private void assertPlays() {
        phone.waitMs(500);
        assertNull(screen.find("progress_spinner"));
        VideoView video = (VideoView) screen.find("video_view");
        int at = video.getCurrentPosition();
        phone.waitMs(2000);
        assertTrue(video.isPlaying() && video.getCurrentPosition() >= at + 2000);
    }
}
