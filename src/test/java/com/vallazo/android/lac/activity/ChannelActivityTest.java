/*
 * Exercises the home channel screen: its pager, the linear and live TV rows, the gallery rows
 * below, the live countdown, and what each kind of tap plays or opens. Playback checks read the
 * shared music service's current item. They also read the click, active and segment pings the
 * backend recorded, through the pings helper. Some tests reshape application data and then start
 * the screen again, such as giving the channels row a feed or emptying the live gallery. That puts
 * a second ChannelActivity above the first.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.LiveTVCountdownFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ChannelActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        for (View row; (row = screen.find("text_row_title@" + titles.size())) != null; ) {
            titles.add(((TextView) row).getText().toString());
        }
        return titles;
    }

    /**
     * Takes one field from every ping the backend recorded under the given name, in recorded
     * order; a ping without the key adds null.
     */
    private List<String> pings(String name, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> ping : phone.backend.pings(name)) {
            values.add(ping.get(key));
        }
        return values;
    }

    @Test
    public void homeShowsThePagerTheTvRowsAndTheGalleryRows() {
        assertTrue(phone.top() instanceof ChannelActivity);
        assertEquals("River Tales", text("contentTitle"));
        // featured, lineartvrow and livetvrow are taken out of the list for the pager and TV rows
        assertEquals(List.of("New Episodes", "Shows", "24/7 Channels", "Movies", "Watch Free"), rowTitles());
        // The TV rows come from galleries the application keeps apart by code, so their codes are
        // checked there rather than in the row list.
        KatapyChannelApplication app = KatapyChannelApplication.getInstance(phone.app);
        assertEquals("lineartvrow", app.getLinearTVGallery().getCd());
        assertEquals("livetvrow", app.getLiveTVGallery().getCd());
        assertEquals("WATCH NOW", text("playButtonLabel"));
        assertEquals("News 24/7", text("contentTitle@1"));
        assertEquals("WATCH LIVE BROADCAST", text("playButtonLabel@1"));
        assertEquals("Evening Concert", text("eventTitle"));
        // The event starts about two minutes ahead, so only the seconds are left free.
        assertTrue(text("comingSoonTitle").matches("Coming Soon: LIVE BROADCAST in 0h 2m \\d+s"));

        // Home on home stays on this screen
        screen.nav("action_home");
        assertEquals(1, phone.stack.size());
        assertTrue(phone.top() instanceof ChannelActivity);
    }

    @Test
    public void aSwipeTurnsThePagerAndItsTitleFollowsThePage() {
        // 1080 px is one page width, so the swipe lands on page 1, whose title replaces the first.
        assertEquals("swiped view_pager to page 1", screen.scroll("view_pager", 1080, 0));
        assertEquals("Kitchen Basics", text("contentTitle"));
    }

    @Test
    public void onlyTheFirstTwoRowsWithAFeedAreLoaded() {
        // The channels row gets a feed URL and loses its items, so it has to be fetched; the
        // screen is then opened again on top.
        for (VideoCategoryItem row : KatapyChannelApplication.getInstance(phone.app).getVideoCategoryItems()) {
            if ("channels".equals(row.getCd())) {
                row.setFeed(phone.app.getString(R.string.api_base_url) + "/android/row.php?page=home&cd=channels");
                row.setMediaItems(null);
            }
        }
        phone.start(new Intent(phone.app, ChannelActivity.class));

        // The first two rows get their thumbnails (7 and 2 here); the third, despite its feed,
        // stays empty with its loader showing.
        assertEquals(7, ((ViewGroup) screen.find("thumbnails@0")).getChildCount());
        assertEquals(2, ((ViewGroup) screen.find("thumbnails@1")).getChildCount());
        assertEquals(0, ((ViewGroup) screen.find("thumbnails@2")).getChildCount());
        assertEquals(View.VISIBLE, ((View) screen.find("thumbnails@2").getParent().getParent()).findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void aLiveRowWithNoEventsYetShowsNoLiveTv() {
        // An empty array rather than null gives a live row with no events, which must drop the
        // live page and its event title.
        KatapyChannelApplication.getInstance(phone.app).getLiveTVGallery().setMediaItems(new MediaItem[0]);
        phone.start(new Intent(phone.app, ChannelActivity.class));
        // Two screens: the ChannelActivity from launch and the one started here.
        assertEquals(2, phone.stack.size());
        assertNull(screen.find("WATCH LIVE BROADCAST"));
        assertNull(screen.find("eventTitle"));
        assertEquals("WATCH NOW", text("playButtonLabel"));
    }

    @Test
    public void aQuickPauseAndResumeEndsThePendingBarsOldPollAndStartsANewOne() throws Exception {
        PendingDownloadsFragment bar = ((ChannelActivity) phone.top()).pendingDownloadsFragment;
        AsyncTask<?, ?, ?> poll = bar.displayDownloadProgressAsyncTask;
        // resumed before the cancelled poll wakes up to read its paused flag
        bar.onPause();
        bar.onResume();
        // A second of real time lets the cancelled poll run to its end before settling; the task
        // field must then hold a different task, so resuming started a new poll.
        Thread.sleep(1000);
        phone.settle();
        assertEquals(AsyncTask.Status.FINISHED, poll.getStatus());
        assertNotSame(poll, bar.displayDownloadProgressAsyncTask);
    }

    @Test
    public void aChannelTapPlaysItFullScreenWithItsPings() {
        // Row 2 is the channels row, and its first item is the news channel.
        screen.item("thumbnails@2", 0);
        // Six seconds give the player time to start and the active and segment pings time to be
        // sent.
        phone.waitMs(6000);

        assertTrue(AudioPlayerApp.musicService.isPlaying());
        assertTrue(AudioPlayerApp.musicService.currentMediaItem.getHlsurl().endsWith("/media/live/news-247.m3u8"));
        assertEquals("News 24/7", text("exo_video_title"));
        assertEquals(List.of("tv-play"), pings("ping-click", "action"));
        // The click ping carries the item id, 7 for this channel.
        assertEquals("7", phone.backend.pings("ping-click").get(0).get("id"));
        assertFalse(phone.backend.pings("ping-active").isEmpty());
        assertEquals("tv", pings("ping-segment", "type").get(0));

        // Leaving the player must stop playback and leave no dialog open.
        screen.back();
        assertFalse(AudioPlayerApp.musicService.isPlaying());
        assertTrue(screen.dialogs().isEmpty());
    }

    @Test
    public void aChannelOverTheDeviceLimitIsPaused() throws Exception {
        String ktyid = KatapyChannelApplication.getInstance(phone.app).getUser().getKtyid();
        // Three other device ids registered through the backend's device-limit endpoint push this
        // account past its limit, so this phone's next play is refused.
        for (int i = 0; i < 3; i++) {
            try (InputStream in = new URL(phone.app.getString(R.string.api_base_url)
                    + "/android/bin/check_device_limit.php?ktyid=" + ktyid + "&redisid=other" + i).openStream()) {
                in.readAllBytes();
            }
        }
        // Item 1 of the channels row, tapped after the limit has been reached.
        screen.item("thumbnails@2", 1);

        assertNotNull(screen.find("Device Limit Exceeded"));
        assertFalse(AudioPlayerApp.musicService.isPlaying());
    }

    @Test
    public void eachTvRowPlaysItsOwnItemAndOtherTapsOpenTheShowOrAskForAccess() {
        screen.tap("WATCH LIVE BROADCAST");
        assertTrue(AudioPlayerApp.musicService.currentMediaItem.getHlsurl().endsWith("/media/live/evening-concert.m3u8"));
        assertEquals("Live Events", text("exo_video_title"));
        assertEquals(List.of("live-play"), pings("ping-click", "action"));
        screen.back();

        // a 24/7 item's duration "false" is not read as H:M:S
        screen.tap("WATCH NOW");
        assertTrue(AudioPlayerApp.musicService.isPlaying());
        assertEquals(List.of("live-play", "tv-play"), pings("ping-click", "action"));
        screen.back();

        // a premium episode asks a signed-in user to activate
        screen.item("thumbnails@0", 0);
        // GET ACCESS without SIGN IN shows that the dialog knows the user is signed in.
        assertNotNull(screen.find("GET ACCESS"));
        assertNull(screen.find("SIGN IN"));
        screen.back();

        // a free episode opens its show at the track
        screen.item("thumbnails@4", 0);
        Intent show = phone.top().getIntent();
        assertTrue(phone.top() instanceof ShowActivity);
        assertEquals("main", show.getStringExtra("channel"));
        assertEquals("river-tales", show.getStringExtra("gallerycd"));
        // The track extra is the episode id, 5001, of the tapped free episode.
        assertEquals(5001L, show.getLongExtra("track", 0));
    }

    @Test
    public void theLiveRowCountsDownToNowPlaying() {
        // playing the live row first rewrites the shared item's duration
        screen.tap("WATCH LIVE BROADCAST");
        screen.back();
        // After one minute the countdown must read 1 minute; 125 s more passes the start time and
        // the title becomes Now Playing.
        phone.waitMs(60000);
        assertTrue(text("comingSoonTitle").matches("Coming Soon: LIVE BROADCAST in 0h 1m \\d+s"));

        phone.waitMs(125000);
        assertEquals("Now Playing", text("comingSoonTitle"));
        // 90061 s is 86400 (1 day) + 3600 (1 hour) + 60 (1 minute) + 1 second, so every unit shows
        // 1.
        assertEquals("1d 1h 1m 1s", new LiveTVCountdownFragment().formatDiff(90061));
    }
}
