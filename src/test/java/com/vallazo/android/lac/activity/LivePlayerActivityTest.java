/*
 * Checks the live video player and the screens it leads to. The live player opens the concert
 * stream, its info button opens the info screen, and the info thumbnail opens the video player on
 * the same stream. The second test checks that a touch shows the hidden top bar with the media
 * controller. It also checks that pause freezes the position and play resumes it. assertPlays
 * counts a stream as playing when the spinner is gone and the position moves on with the clock.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void aTouchOnTheVideoShowsTheBarAndTheControllerWhosePauseAndPlayWork() {
        LivePlayerActivity player = (LivePlayerActivity) phone.start(new Intent(phone.app, LivePlayerActivity.class));
        // Waiting past the toolbar delay plus 500 ms lets the top bar hide on its own first.
        phone.waitMs(LivePlayerActivity.TOP_TOOLBAR_DELAY + 500);
        assertNull(screen.find("topControlBar"));
        assertEquals("touched video_view", screen.tap("video_view"));
        assertNotNull(screen.find("topControlBar"));
        assertTrue(player.mMediaController.isShowing());

        VideoView video = (VideoView) screen.find("video_view");
        screen.tap("pause");
        // The position taken right after pausing must not change over the next second.
        int at = video.getCurrentPosition();
        phone.waitMs(1000);
        assertFalse(video.isPlaying());
        assertEquals(at, video.getCurrentPosition());
        // the pause went through the activity's listener, which keeps the position
        assertEquals(at, player.mPosition);
        // The same control now plays, and after a second the position must have moved by at least
        // 1000 ms.
        screen.tap("pause");
        phone.waitMs(1000);
        assertTrue(video.isPlaying() && video.getCurrentPosition() >= at + 1000);
    }

    /** Prepared: the spinner is gone, and the live stream's position moves on with the clock. */
    private void assertPlays() {
        // Half a second for preparation to end and the spinner to go.
        phone.waitMs(500);
        assertNull(screen.find("progress_spinner"));
        VideoView video = (VideoView) screen.find("video_view");
        int at = video.getCurrentPosition();
        phone.waitMs(2000);
        // Over 2000 ms of clock the position must grow by at least 2000, so it moves in step with
        // time.
        assertTrue(video.isPlaying() && video.getCurrentPosition() >= at + 2000);
    }
}
