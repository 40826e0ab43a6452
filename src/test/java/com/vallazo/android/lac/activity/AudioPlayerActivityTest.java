package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class AudioPlayerActivityTest extends PhoneTest {

    @Before
    public void launch() {
        signIn();
    }

    @Test
    public void downloadsTheSeasonWhileThePendingBarCountsThenMarksItDownloaded() {
        // the season player reads the show the show screen holds
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        phone.start(new Intent(phone.app, AudioPlayerActivity.class).putExtra("seasoncd", "river-tales-s1"));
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

        for (int i = 0; i < 100 && screen.find("downloadedButton") == null; i++) {
            phone.waitMs(100);
        }
        assertNotNull(screen.find("downloadedButton"));
        assertEquals(0, screen.find("pendingdownloads_fragment").getHeight());
        File season = new File(phone.app.getFilesDir(), "River Tales/Season 1");
        assertTrue(new File(season, "success.txt").exists());
        assertEquals(30034, new File(season, "5001-AUDIO-The Spring.MP4").length());
        assertEquals(40042, new File(season, "5002-AUDIO-The Mill.MP4").length());
    }
}
