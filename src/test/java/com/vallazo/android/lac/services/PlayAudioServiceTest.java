/*
 * Runs PlayAudioService end to end through the phone and screen helpers of PhoneTest. A test
 * starts the service through AudioPlayerApp and gives it MediaItems whose URLs are built from the
 * api_base_url resource. It always calls setList, then setSong(0), then playSong(-1), and advances
 * time with phone.waitMs before checking the current item, play state, position and duration.
 * Other tests send system broadcasts for noisy audio, headset plugs and media buttons, and read
 * the notifications from Robolectric's shadow NotificationManager. Features are switched by keys
 * in the default SharedPreferences, which are cleared after every test.
 */
package com.vallazo.android.lac.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ShowActivity;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PlayAudioServiceTest extends PhoneTest {

    @After
    public void clearSettings() {
        // commit() writes synchronously, so the next test starts from default settings.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().clear().commit();
    }

    private MediaItem track(long id, String duration) {
        MediaItem item = new MediaItem();
        item.setId(id);
        item.setNm("Episode " + id);
        item.setDuration(duration);
        // Each id maps to its own HLS playlist under /media/hls/ on the server named by the
        // api_base_url resource.
        item.setHlsurl(phone.app.getString(R.string.api_base_url) + "/media/hls/" + id + ".m3u8");
        return item;
    }

    @Test
    public void playsTheListAndMovesToTheNextItemWhenOneEnds() {
        AudioPlayerApp.startMusicService(phone.app);
        // The static musicService and its musicBound flag are read only after settling.
        phone.settle();
        PlayAudioService service = AudioPlayerApp.musicService;
        assertTrue(service.musicBound);

        // tracks 5001 and 5002 of the backend's catalog last 30 s and 40 s
        service.setList(new ArrayList<>(Arrays.asList(track(5001, "00:00:30"), track(5002, "00:00:40"))));
        service.setSong(0);
        service.playSong(-1);
        phone.waitMs(10000);
        assertEquals(5001, service.currentMediaItem.getId());
        assertTrue(service.isPlaying());
        // The "00:00:30" item reports its duration in milliseconds.
        assertEquals(30000, service.getDuration());
        // After 10 s of waiting, at least 9 s of the track must have played, which leaves about 1
        // s for start-up.
        assertTrue(service.getPosition() >= 9000);

        // 10 + 25 = 35 s is past the 30 s first track, so the service is now about 5 s into index
        // 1.
        phone.waitMs(25000);
        assertEquals(1, service.currentSongPosition);
        assertEquals(5002, service.currentMediaItem.getId());
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() < 10000);
    }

    private void mediaButton(int keyCode) {
        // A media button arrives as an ACTION_MEDIA_BUTTON broadcast that carries a key-down
        // KeyEvent.
        phone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        phone.settle();
    }

    private List<Notification> notifications() {
        // Robolectric's shadow lists every notification that was posted.
        return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void onTheShowScreenTheHeadsetAndTheMediaButtonsDriveThePlayerShownInTheNotification() {
        signIn();
        // The channel and gallerycd extras choose the show whose first track is "The Spring".
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        screen.tap("playButton");
        PlayAudioService service = AudioPlayerApp.musicService;
        assertEquals("The Spring", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNotNull(service.remoteControlClient);

        // the headset is pulled out
        phone.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        phone.waitMs(500); // the controls read the player twice a second
        assertFalse(service.isPlaying());
        // After the pause the player controls show their play button.
        assertNotNull(screen.find("exo_play"));

        // a headset with a microphone is plugged in
        phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // Plugging in a headset with a microphone resumes playback.
        phone.settle();
        assertTrue(service.isPlaying());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        // The NEXT key moves to track 5002 and updates both the notification and the on-screen
        // title.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(service.isPlaying());
        assertEquals(5002, service.currentMediaItem.getId());
        assertEquals("The Mill", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("The Mill", ((android.widget.TextView) screen.find("exo_video_title")).getText().toString());
    }

    private PlayAudioService play(MediaItem... tracks) {
        AudioPlayerApp.startMusicService(phone.app);
        // Settings are loaded after startMusicService, so a test must commit its preferences
        // before calling play().
        AudioPlayerApp.settings.load(phone.app);
        phone.settle();
        PlayAudioService service = AudioPlayerApp.musicService;
        service.setList(new ArrayList<>(Arrays.asList(tracks)));
        service.setSong(0);
        service.playSong(-1);
        phone.settle();
        return service;
    }

    @Test
    public void theSettingsTurnOffTheNotificationTheLockScreenControlsAndTheUnplugPause() {
        // All three keys are off before play() loads the settings.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("show_notification", false)
                .putBoolean("show_lock_widget", false).putBoolean("pause_headphone_off", false).commit();
        PlayAudioService service = play(track(5003, "00:00:25"));
        assertTrue(notifications().isEmpty());
        // With the lock-screen widget off, no remote control client is created.
        assertNull(service.remoteControlClient);
        phone.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        phone.waitMs(500); // the controls read the player twice a second
        // With pause_headphone_off set to false, unplugging does not pause.
        assertTrue(service.isPlaying());
    }

    @Test
    public void atTheEndOfTheListTheServiceStopsUnlessRepeatListIsOn() {
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("repeat_list", true).commit();
        PlayAudioService service = play(track(5003, "00:00:25"));
        // 26 s is past the 25 s track, so with repeat_list on the same item restarts and is under
        // 10 s in.
        phone.waitMs(26000);
        assertEquals(5003, service.currentMediaItem.getId());
        assertTrue(service.getPosition() < 10000);

        // The test expects this change to take effect during playback: 25 s later the second pass
        // has ended.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("repeat_list", false).commit();
        phone.waitMs(25000);
        assertNull(service.currentMediaItem);
        // At the end of the list the current item is cleared and the service calls stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void afterItsLastClientUnbindsTheServiceTakesNoMoreOrders() {
        PlayAudioService service = play(track(5003, "00:00:25"));
        // onUnbind answers true; after it a pause key is ignored and playback continues.
        assertTrue(service.onUnbind(new Intent(phone.app, PlayAudioService.class)));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackWhoseUrlEndsInALowerCaseMp3PlaysAsAnMp3() {
        MediaItem item = track(5001, "00:00:30");
        // A lower-case ".mp3" ending selects MP3 playback instead of HLS.
        item.setHlsurl(phone.app.getString(R.string.api_base_url) + "/media/mp3/5001.mp3");
        PlayAudioService service = play(item);
        // The duration is checked against 30 s with 100 ms of tolerance, because it is measured
        // from the file and not from the "00:00:30" string.
        phone.waitMs(1000);
        // the length of its frames at their bitrate
        assertEquals(30000, service.getDuration(), 100);
    }

    @Test
    public void shufflePlaysOnWhenItPicksTheFirstItemAndOnePauseLetsTheWifiLockGo() {
        PlayAudioService service = play(track(5003, "00:00:25"), track(5002, "00:00:40"));
        // Shuffle is on before next(false) picks the item that playSong(-1) then starts.
        service.toggleShuffle();
        service.next(false);
        service.playSong(-1);
        phone.waitMs(41000);
        // After 41 s playback goes on with 5003, so shuffle kept playing when it picked the first
        // item.
        assertEquals(5003, service.currentMediaItem.getId());
        assertTrue(service.isPlaying());

        // three tracks were played
        service.pausePlayer();
        // One pausePlayer call is enough for the Wi-Fi lock to be released.
        assertFalse(service.wifiLock.isHeld());
    }
}
