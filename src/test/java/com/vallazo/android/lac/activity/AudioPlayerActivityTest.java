/*
 * Drives the season audio player on a signed-in phone. One test downloads a season and watches the
 * pending-downloads bar count, then collapse. The other lets playback run behind another screen
 * and checks the play positions the backend recorded. Each test opens the show screen before the
 * player, which is started with only a season code.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.AudioPlayerApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AudioPlayerActivityTest extends PhoneTest {

    @Before
    public void launch() {
        // Every test starts signed in; the position test also buys and relaunches before opening
        // the player.
        signIn();
    }

    @Test
    public void downloadsTheSeasonWhileThePendingBarCountsThenMarksItDownloaded() {
        // the season player reads the show the show screen holds
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        phone.start(new Intent(phone.app, AudioPlayerActivity.class).putExtra("seasoncd", "river-tales-s1"));
        // A track line shows its index, title and duration, here 40 seconds for The Mill.
        assertTrue(screen.describe().contains("    [1] The Mill | 00:00:40"));

        screen.tap("notDownloadedButton");
        assertNotNull(screen.find("downloadPendingButton"));
        TextView pending = (TextView) screen.find("text");
        // the bar reads the download service about twice a second
        for (int i = 0; i < 20 && !pending.getText().toString().startsWith("Downloading episode"); i++) {
            phone.waitMs(100);
        }
        assertEquals("Downloading episode 1 of 1 ...", pending.getText().toString());
        assertTrue(screen.find("pendingdownloads_fragment").getHeight() > 0);

        // Up to 100 waits of 100 ms, roughly 10 s, for the downloaded button to replace the
        // pending one.
        for (int i = 0; i < 100 && screen.find("downloadedButton") == null; i++) {
            phone.waitMs(100);
        }
        assertNotNull(screen.find("downloadedButton"));
        assertEquals(0, screen.find("pendingdownloads_fragment").getHeight());
        // Episodes land in a show/season folder under the app's files directory; success.txt marks
        // the season finished, and exact byte lengths catch a truncated download.
        File season = new File(phone.app.getFilesDir(), "River Tales/Season 1");
        assertTrue(new File(season, "success.txt").exists());
        assertEquals(30034, new File(season, "5001-AUDIO-The Spring.MP4").length());
        assertEquals(40042, new File(season, "5002-AUDIO-The Mill.MP4").length());
    }

    @Test
    public void awayFromTheScreenThePositionIsSavedUnderTheTrackPlayingAndAClosedScreenStopsSaving() throws Exception {
        buy();
        phone.launch();
        String ktyid = (String) phone.backend.user("user@example.com").get("ktyid");
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        AudioPlayerActivity player = (AudioPlayerActivity) phone.start(new Intent(phone.app, AudioPlayerActivity.class).putExtra("seasoncd", "river-tales-s1"));
        // The Spring (30 s) plays on into The Mill under the settings
        phone.start(new Intent(phone.app, SettingsActivity.class));
        // 45 s covers the whole 30 s of The Spring plus 15 s of The Mill, so the current item must
        // be 5002.
        phone.waitMs(45000);
        assertEquals(5002, AudioPlayerApp.musicService.currentMediaItem.getId());
        Map<Long, Long> saved = new HashMap<>();
        for (Map<String, Object> playstate : phone.backend.playstates(ktyid)) {
            saved.put((Long) playstate.get("id"), (Long) playstate.get("position"));
        }
        // Positions are keyed by track id; The Spring must have been saved at 20 or more, and the
        // map itself is the failure message so a miss shows what was saved.
        assertTrue(saved.toString(), saved.get(5002L) != null && saved.get(5001L) >= 20);

        player.finish();
        phone.settle();
        // Once the screen is finished and settled, no updatePlaystate callback may stay queued, or
        // positions would keep being written for a closed screen.
        assertFalse(player.playstateUpdateHandler.hasCallbacks(player.updatePlaystate));
    }
}
