/*
 * Drives the offline downloads screens end to end: the series grid, the season list and the
 * player. Setup downloads two episodes of one season through the download service and keeps that
 * season's folder in a field, which the removal test checks on disk. The tests then tap through
 * the screens, play the local files, send download broadcasts, or download another season while
 * the player is open. The download service has to be started and settled before use, because its
 * static field is read right after, and setup waits six seconds so both downloads can land before
 * any test runs.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.DownloadService;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.FileHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MyDownloadsActivityTest extends PhoneTest {

    /**
     * Folder of the downloaded Season 1; removesADownloadedSeason expects it deleted from disk
     * after the remove icon is tapped.
     */
    private File season;

    /** Season 1 of River Tales downloaded, as the season player's download button leaves it. */
    @Before
    public void launch() throws Exception {
        // Started and settled first so that the static downloadService read two lines down is set.
        AudioPlayerApp.startDownloadService(phone.app);
        phone.settle();
        DownloadService downloads = AudioPlayerApp.downloadService;
        String base = phone.app.getString(R.string.api_base_url);
        // Arguments are media URL, track id, title, season code, season name, series code, series
        // name and media kind; the later folder look-up and the downloads screens' gallerycd extra
        // use the names, not the codes.
        downloads.downloadFile(base + "/media/mp3/5001.mp3", 5001L, "The Spring", "river-tales-s1", "Season 1", "river-tales", "River Tales", "AUDIO");
        downloads.downloadFile(base + "/media/mp3/5002.mp3", 5002L, "The Mill", "river-tales-s1", "Season 1", "river-tales", "River Tales", "AUDIO");
        phone.waitMs(6000);
        // Only the folder is taken here; the player test expects the first episode's file inside
        // it as 5001-AUDIO-The Spring.MP4.
        season = downloads.getInternalSeasonDir("Season 1", "River Tales");
    }

    /**
     * Matches any line of the screen's text description; list rows show up indented as "
     * [index] title", so callers pass that whole prefix to tie a title to its row.
     */
    private boolean shows(String line) {
        return screen.describe().contains(line);
    }

    @Test
    public void offlineTheAppOpensMyDownloadsAndResumesADownloadedEpisodeFromItsFile() {
        // other folders of the app's files are no series
        AudioPlayerApp.downloadService.getInternalPostersDir();
        // the season player left The Spring at 12 s
        FileHelper.writeToFile("[{\"id\":5001,\"position\":12,\"total\":30,\"seasonId\":201}]", "playstates.json", phone.app);

        phone.setNetwork(false);
        phone.launch();
        // Launch goes through the splash, which reaches the downloads screen later, so the top
        // screen is polled every 100 ms for up to 50 tries, about five seconds, before the
        // assertion.
        for (int i = 0; i < 50 && !(phone.top() instanceof MyDownloadsActivity); i++) {
            phone.waitMs(100);
        }
        assertTrue(phone.top() instanceof MyDownloadsActivity);
        GridView series = (GridView) screen.find("gridView");
        assertEquals(1, series.getCount());
        assertEquals("River Tales", ((VideoCategoryItem) series.getItemAtPosition(0)).getNm());

        screen.item("gridView", 0);
        assertTrue(phone.top() instanceof MyDownloadsSeasonActivity);
        assertTrue(shows("    [0] Season 1"));

        screen.item("listView", 0);
        assertTrue(phone.top() instanceof MyDownloadsPlayerActivity);
        // The Mill is row 0 even though it was downloaded second and has the higher id, so the
        // list follows neither download nor id order.
        assertTrue(shows("    [0] The Mill") && shows("    [1] The Spring"));
        phone.waitMs(3000);
        PlayAudioService music = AudioPlayerApp.musicService;
        assertEquals(5001, music.currentMediaItem.getId());
        // The player reads the episode's file inside the season folder rather than a network URL,
        // which is what lets it play with the network off; sourceUri is read from the player by
        // reflection.
        assertEquals(Uri.fromFile(new File(season, "5001-AUDIO-The Spring.MP4")), ReflectionHelpers.getField(music.getExoPlayer(), "sourceUri"));
        assertTrue(music.isPlaying());
        // Resumed from the stored 12 s and then played for the 3 s waited, so at least 15000 ms; a
        // start from zero would fail here.
        assertTrue(music.getPosition() >= 15000);
        // the file's length is read from its frames
        assertEquals("00:30", text("audioDuration"));
        // a drag of the seek bar's thumb moves the episode there
        screen.item("seekBar", 25000);
        // Checked within a one-second window because playback keeps moving after the seek.
        assertTrue(music.getPosition() >= 25000 && music.getPosition() < 26000);

        // The Mill, first in the list, plays to its end; then the next downloaded episode plays
        screen.item("listView", 0);
        assertEquals(5002, music.currentMediaItem.getId());
        // The wait outlasts The Mill, so the service moves on to 5001, the only other downloaded
        // episode, and keeps playing.
        phone.waitMs(40000);
        assertEquals(5001, music.currentMediaItem.getId());
        assertTrue(music.isPlaying());

        // with no app config, a screen with the bottom bar shows all its tabs
        screen.menu("link_search");
        assertTrue(phone.top() instanceof SearchActivity);
    }

    @Test
    public void removesADownloadedSeason() {
        phone.setNetwork(false);
        // gallerycd carries the series name the downloads were stored under, not the series code.
        phone.start(new Intent(phone.app, MyDownloadsSeasonActivity.class).putExtra("gallerycd", "River Tales"));
        assertTrue(shows("    [0] Season 1"));
        screen.tap("editButton");
        screen.tap("removeIcon");
        // Removal deletes the season's folder on disk, not only its row in the list.
        assertFalse(season.exists());
        assertFalse(screen.describe().toString().contains("Season 1"));
    }

    /**
     * Counts screens of exactly this class on the harness stack, so a broadcast that reloads a
     * screen in place leaves the count at one, while one that opened a copy would make it two; the
     * parameter shadows the screen field.
     */
    private int onStack(Class<?> screen) {
        int count = 0;
        for (int i = 0; i < phone.stack.size(); i++) {
            if (phone.stack.get(i).get().getClass() == screen) count++;
        }
        return count;
    }

    @Test
    public void aDownloadEventReloadsEachScreenInPlaceAndClosedScreensNoLongerHearIt() {
        phone.setNetwork(false);
        // A local broadcast in the form the downloads screens listen for, with the action carried
        // as a string extra; both strings must match what the screens register.
        Intent seasonAvailable = new Intent("com.vallazo.android.katapy.DOWNLOAD_SERVICE")
                .putExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA", "com.vallazo.android.katapy.action.SEASON_AVAILABLE");
        phone.start(new Intent(phone.app, MyDownloadsActivity.class));
        LocalBroadcastManager.getInstance(phone.app).sendBroadcast(seasonAvailable);
        phone.settle();
        // Still one downloads screen after the broadcast, so it reloaded itself instead of opening
        // a new one.
        assertEquals(1, onStack(MyDownloadsActivity.class));

        screen.item("gridView", 0);
        LocalBroadcastManager.getInstance(phone.app).sendBroadcast(seasonAvailable);
        phone.settle();
        assertEquals(1, onStack(MyDownloadsSeasonActivity.class));

        screen.item("listView", 0);
        assertTrue(phone.top() instanceof MyDownloadsPlayerActivity);
        finishScreens();
        // With every screen finished, no screen-held receivers remain, so later broadcasts reach
        // no finished screen.
        assertEquals(0, screenReceivers());
    }

    @Test
    public void aSeasonDownloadedWhileThePlayerIsOpenIsListedOnReturn() {
        phone.setNetwork(false);
        phone.start(new Intent(phone.app, MyDownloadsSeasonActivity.class).putExtra("gallerycd", "River Tales"));
        screen.item("listView", 0);
        assertTrue(phone.top() instanceof MyDownloadsPlayerActivity);
        // A second season of the same series is downloaded while the player is on top.
        AudioPlayerApp.downloadService.downloadFile(phone.app.getString(R.string.api_base_url) + "/media/mp3/5003.mp3", 5003L,
                "The Bridge", "river-tales-s2", "Season 2", "river-tales", "River Tales", "AUDIO");
        phone.waitMs(6000);
        phone.back();
        assertTrue(phone.top() instanceof MyDownloadsSeasonActivity);
        // Season 2 takes row 0 and Season 1 moves to row 1, which is why the tap below uses row 1
        // and checks the seasoncd extra.
        assertTrue(shows("    [0] Season 2") && shows("    [1] Season 1"));
        screen.item("listView", 1);
        assertEquals("Season 1", phone.top().getIntent().getStringExtra("seasoncd"));
    }

    @Test
    public void aSeasonFolderWithoutEpisodesOpensAnEmptyPlayer() {
        // a look-up of a season never downloaded leaves its folder behind, empty
        AudioPlayerApp.downloadService.getInternalSeasonDir("Season 2", "River Tales");
        // The player needs the music service; it is started directly because this test opens the
        // player without launching the app.
        AudioPlayerApp.startMusicService(phone.app);
        phone.settle();
        phone.setNetwork(false);
        phone.start(new Intent(phone.app, MyDownloadsPlayerActivity.class).putExtra("gallerycd", "River Tales").putExtra("seasoncd", "Season 2"));
        assertTrue(phone.top() instanceof MyDownloadsPlayerActivity);
        // A season folder with no files gives an empty list instead of an error.
        assertEquals(0, ((ListView) screen.find("listView")).getCount());
    }
}
