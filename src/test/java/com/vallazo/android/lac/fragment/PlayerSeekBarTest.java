/*
 * Checks that one right-key press on the player seek bar moves playback of a 30-second track by
 * about one step. It covers the audio and the video player fragment, each with and without its
 * view being rebuilt. keyOnTheSeekBar starts the music service, gives it a one-track list and
 * starts playback, hosts the fragment in a bare FragmentActivity and hands it the track. It then
 * lets five seconds pass, sends the key and returns how far the service position moved.
 */
package com.vallazo.android.lac.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.services.PlayAudioService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerSeekBarTest extends PhoneTest {

    /**
     * Plays The Spring (30 s) under the fragment, 5 s in, and presses the right key on its seek bar;
     * with remade, the fragment's view is first destroyed and made again and the track set anew.
     */
    private long keyOnTheSeekBar(Fragment fragment, boolean remade) {
        // The service has to be running before it can be read from AudioPlayerApp.musicService;
        // settling lets the start finish.
        AudioPlayerApp.startMusicService(phone.app);
        phone.settle();
        PlayAudioService service = AudioPlayerApp.musicService;
        MediaItem track = new MediaItem();
        track.setId(5001);
        track.setNm("The Spring");
        track.setDuration("00:00:30");
        track.setHlsurl(phone.app.getString(R.string.api_base_url) + "/media/hls/5001.m3u8");
        service.setList(new ArrayList<>(Arrays.asList(track)));
        // setSong(0) selects the only track in the list before playSong starts it.
        service.setSong(0);
        service.playSong(-1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow adds the fragment synchronously, so its view exists before the track is set.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        // With remade the loop runs twice: the second pass detaches and reattaches the fragment,
        // which destroys and rebuilds its view, then sets the track again on the new view.
        for (int i = 0; i < (remade ? 2 : 1); i++) {
            if (i > 0) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
            // The two fragment types are cast separately to reach setAudioTrack; any other
            // fragment class would fail the cast.
            if (fragment instanceof AudioPlayerFragment) ((AudioPlayerFragment) fragment).setAudioTrack(track);
            else ((VideoPlayerFragment) fragment).setAudioTrack(track);
        }
        phone.waitMs(5000);

        SeekBar seekBar = fragment.getView().findViewById(R.id.seekBar);
        // The position is read just before the key, so the difference covers only the key's effect
        // and the short settle after it.
        long before = service.getPosition();
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        phone.settle();
        // The same track must still be current, so the move was a seek and not a skip.
        assertEquals(5001, service.currentMediaItem.getId());
        return service.getPosition() - before;
    }

    @Test
    public void aStepOnTheAudioSeekBarMovesTheTrackAStep() {
        long moved = keyOnTheSeekBar(new AudioPlayerFragment(), false);
        // Accepts a move above one second and below four; no seek at all, or a larger jump, fails,
        // and the message shows the actual value.
        assertTrue(String.valueOf(moved), moved > 1000 && moved < 4000);
    }

    @Test
    public void aStepOnTheVideoSeekBarMovesTheTrackAStep() {
        long moved = keyOnTheSeekBar(new VideoPlayerFragment(), false);
        assertTrue(String.valueOf(moved), moved > 1000 && moved < 4000);
    }

    @Test
    public void aStepOnTheSeekBarOfARemadeAudioViewMovesTheTrackAStep() {
        long moved = keyOnTheSeekBar(new AudioPlayerFragment(), true);
        assertTrue(String.valueOf(moved), moved > 1000 && moved < 4000);
    }

    @Test
    public void aStepOnTheSeekBarOfARemadeVideoViewMovesTheTrackAStep() {
        long moved = keyOnTheSeekBar(new VideoPlayerFragment(), true);
        assertTrue(String.valueOf(moved), moved > 1000 && moved < 4000);
    }
}
