package com.vallazo.android.lac.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;

import host.Phone;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioServiceTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = new Phone().boot();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private MediaItem track(long id, String duration) {
        MediaItem item = new MediaItem();
        item.setId(id);
        item.setNm("Episode " + id);
        item.setDuration(duration);
        item.setHlsurl(phone.app.getString(R.string.api_base_url) + "/media/hls/" + id + ".m3u8");
        return item;
    }

    @Test
    public void playsTheListAndMovesToTheNextItemWhenOneEnds() {
        AudioPlayerApp.startMusicService(phone.app);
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
        assertEquals(30000, service.getDuration());
        assertTrue(service.getPosition() >= 9000);

        phone.waitMs(25000);
        assertEquals(1, service.currentSongPosition);
        assertEquals(5002, service.currentMediaItem.getId());
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() < 10000);
    }
}
