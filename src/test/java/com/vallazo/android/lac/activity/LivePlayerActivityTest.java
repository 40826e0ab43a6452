package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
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

        screen.tap("videoInfoButton");
        assertTrue(phone.top() instanceof VideoInfoActivity);
        assertEquals("Evening Concert", text("thumbnailTitle"));
        assertEquals("A concert streamed live.", text("thumbnailDesc"));

        screen.tap("thumbnailFrame");
        assertTrue(phone.top() instanceof VideoPlayerActivity);
        assertEquals("Evening Concert", text("videoTitle"));
        assertEquals(live, shadowOf((VideoView) screen.find("video_view")).getVideoURIString());
    }
}
