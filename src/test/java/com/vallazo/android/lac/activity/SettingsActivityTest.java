/*
 * Checks that turning the notification setting off and on takes effect at once on the music
 * service that is already running, without stopping playback. The splash sets defaults and starts
 * the service, a track is queued and played to post a notification, and the settings screen then
 * toggles the setting and opens a dialog from its list.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class SettingsActivityTest extends PhoneTest {

    /**
     * Counts the notifications posted through the NotificationManager, as its shadow records them.
     */
    private int notifications() {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void theNotificationSwitchIsAppliedAtOnceToTheRunningMusicService() {
        // the splash sets the defaults and starts the music service; a track plays
        phone.launch();
        MediaItem track = new MediaItem();
        track.setId(5001);
        track.setNm("The Spring");
        track.setDuration("00:00:30");
        track.setHlsurl(phone.app.getString(R.string.api_base_url) + "/media/hls/5001.m3u8");
        AudioPlayerApp.musicService.setList(new ArrayList<>(Collections.singletonList(track)));
        // The list and the song index are set before playSong.
        AudioPlayerApp.musicService.setSong(0);
        AudioPlayerApp.musicService.playSong(-1);
        phone.waitMs(1000);
        // Playback has posted one notification.
        assertEquals(1, notifications());

        phone.start(new Intent(phone.app, SettingsActivity.class));
        // The version row's summary is the app's version name.
        assertEquals(AudioPlayerApp.versionName, ((SettingsActivity) phone.top()).findPreference("version").getSummary());
        screen.item("list", 1);
        // Row 1 is the notification switch; the tap stores show_notification as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("show_notification", true));
        assertEquals(0, notifications());
        // The notification is gone at once while the track keeps playing.
        assertTrue(AudioPlayerApp.musicService.isPlaying());
        screen.item("list", 1);
        // A second tap turns it back on and the notification returns.
        assertEquals(1, notifications());

        screen.item("list", 8);
        // Row 8 opens one dialog, and OK closes it.
        assertEquals(1, screen.dialogs().size());
        screen.dialogButton("OK");
        assertEquals(0, screen.dialogs().size());
    }
}
