/*
 * Checks the download service in three ways: validating files against free space; downloading
 * tracks into per-series and per-season folders whose marker files tell pending, succeeded and
 * failed seasons; and deleting a series folder. @Before starts the service through AudioPlayerApp
 * and registers a local receiver that appends every BROADCAST_DOWNLOAD intent to heard, so a test
 * reads the newest result with last(). mp3() builds a file URL on the api_base_url resource. The
 * timed waits let the service's work and broadcasts happen before each check.
 */
package com.vallazo.android.lac.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DownloadServiceTest extends PhoneTest {

    private DownloadService service;
    /** The download broadcasts heard, newest last. */
    private final List<Intent> heard = new ArrayList<>();

    @Before
    public void startService() {
        AudioPlayerApp.startDownloadService(phone.app);
        phone.settle();
        service = AudioPlayerApp.downloadService;
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(DownloadService.BROADCAST_DOWNLOAD));
    }

    private String mp3(long id) {
        return phone.app.getString(R.string.api_base_url) + "/media/mp3/" + id + ".mp3";
    }

    private Intent last() {
        // If nothing was heard this throws an IndexOutOfBoundsException rather than failing an
        // assertion.
        return heard.get(heard.size() - 1);
    }

    @Test
    public void validationSumsTheContentLengthsAgainstTheFreeSpaceLessWhatIsStillOwed() {
        // The content lengths 30034 and 40042 are summed into EXTRA2 and into totalBytes, and the
        // episode count reads 1 after this call.
        service.validateDownload(new String[] { mp3(5001), mp3(5002) }, "river-tales-s1", new ArrayList<>());
        phone.waitMs(500);
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_VALIDATION_SUCCESS, last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA));
        assertEquals(30034L + 40042L, last().getLongExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA2, -1));
        assertEquals(30034L + 40042L, service.getTotalBytes());
        assertEquals(1, service.getTotalEpisodes());

        // bytes validated but not yet written count against the free space
        service.totalBytes = service.getFreeSpace() + 1024 * 1024;
        // With totalBytes set 1 MiB past the free space, a new file fails with OUT_OF_SPACE in
        // EXTRA2, and the episode count stays at 1.
        service.validateDownload(new String[] { mp3(5003) }, "river-tales-s2", new ArrayList<>());
        phone.waitMs(500);
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_VALIDATION_FAILED, last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA));
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_OUT_OF_SPACE, last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA2));
        assertEquals(1, service.getTotalEpisodes());

        // a file the server does not have fails validation, but not for space
        service.totalBytes = 0;
        // With totalBytes back at 0 space is no limit; 9999 is not served, and the null EXTRA2
        // tells this failure apart from the space one.
        service.validateDownload(new String[] { mp3(5003), mp3(9999) }, "river-tales-s2", new ArrayList<>());
        phone.waitMs(500);
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_VALIDATION_FAILED, last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA));
        assertNull(last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA2));
    }

    @Test
    public void seasonMarkersTellPendingThenSucceededAndAFailedEpisodeFailsItsSeason() {
        // After the URL come the id, track name, season code, season folder name, series code,
        // series folder name and a type that ends up in the media file's name.
        service.downloadFile(mp3(5001), 5001L, "The Spring", "river-tales-s1", "Season 1", "river-tales", "River Tales", "AUDIO");
        service.downloadFile(mp3(5002), 5002L, "The Mill", "river-tales-s1", "Season 1", "river-tales", "River Tales", "AUDIO");
        phone.waitMs(1000);
        // One second in, the season is still pending, whether asked by its code or by its season
        // and series folder names.
        assertTrue(service.seasonDownloadPending("river-tales-s1"));
        // the season folder's marker names its code
        assertTrue(service.seasonDownloadPending("Season 1", "River Tales"));
        assertFalse(service.hasSeasonDownloadSucceeded("Season 1", "River Tales"));
        // The series code can be looked up from the series folder name.
        assertEquals("river-tales", service.getDownloadSeriesCd("River Tales"));

        // Five seconds later both files are done: pending clears and success is marked.
        phone.waitMs(5000);
        assertFalse(service.seasonDownloadPending("river-tales-s1"));
        assertTrue(service.hasSeasonDownloadSucceeded("Season 1", "River Tales"));
        File season = service.getInternalSeasonDir("Season 1", "River Tales");
        // Each downloaded track leaves an <id>.txt file beside its media file in the season
        // folder.
        assertTrue(new File(season, "5001.txt").exists() && new File(season, "5002.txt").exists());
        // The media path is <id>-<type>-<name>.MP4 inside the season folder, e.g. 5002-AUDIO-The
        // Mill.MP4, and the file holds the 40042 bytes that validation reported.
        assertEquals(new File(season, "5002-AUDIO-The Mill.MP4").getAbsolutePath(), service.getLocalFilePath(5002L, "The Mill", "Season 1", "River Tales"));
        assertEquals(40042, new File(season, "5002-AUDIO-The Mill.MP4").length());
        // the season's end is announced, and a track's success only after its files are written
        assertTrue(heard.stream().anyMatch(intent -> DownloadService.BROADCAST_SEASON_AVAILABLE.equals(intent.getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA))
                && "river-tales-s1".equals(intent.getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA2))));
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_SUCCESS, last().getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA));

        service.downloadFile(mp3(9999), 9999L, "Lost", "river-tales-s2", "Season 2", "river-tales", "River Tales", "AUDIO");
        phone.waitMs(1000);
        assertFalse(service.seasonDownloadPending("river-tales-s2"));
        assertTrue(service.hasSeasonDownloadFailed("Season 2", "River Tales"));
        assertFalse(service.hasSeasonDownloadSucceeded("Season 2", "River Tales"));
        // The failed track's FAILED broadcast is second from last, so one more broadcast follows
        // it.
        assertEquals(DownloadService.BROADCAST_DOWNLOAD_FAILED, heard.get(heard.size() - 2).getStringExtra(DownloadService.BROADCAST_DOWNLOAD_EXTRA));
    }

    @Test
    public void deletingADownloadedSeriesRemovesItsFolder() {
        service.downloadFile(mp3(5001), 5001L, "The Spring", "river-tales-s1", "Season 1", "river-tales", "River Tales", "AUDIO");
        phone.waitMs(5000);
        service.deleteSeriesDir("River Tales");
        // The series folder sits directly under the app's files directory and is gone after the
        // delete.
        assertFalse(new File(phone.app.getFilesDir(), "River Tales").exists());
    }
}
