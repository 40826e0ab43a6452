/*
 * Exercises the show screen against the fake backend for free, unpaid and premium users: seasons
 * and tracks, playback and pings, sharing, watchlist, stored positions, history, the device limit
 * and the play button's label. Free-user tests compare the backend's request log with a list of
 * endpoints only premium sessions call and expect none. Premium tests sign in, buy, relaunch and
 * then read the backend's per-user stores by the user's ktyid. Some tests set fields of the open
 * screen (_series, _tracks, playerActionsFragment) and call its load and display methods directly
 * to build cases the backend data lacks.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.PlayerActionsFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.services.PlayAudioService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ShowActivityTest extends PhoneTest {

    /**
     * Endpoints a free user should never reach; premiumOnlyRequests filters the request log
     * against this list.
     */
    private static final List<String> PREMIUM_ONLY = Arrays.asList("/android/ps/playstates_get.php",
            "/android/ps/watchlist_get.php", "/android/ps/playstate_set.php", "/android/ps/playhistory_content_set.php",
            "/android/bin/check_device_limit.php");

    /** The store has a subscription of this device: the splash registers it and the user becomes premium. */
    private void signInAsPremium() throws Exception {
        signIn();
        buy();
        phone.launch();
        // The backend stores premium as the number 1, so the expected value is 1L.
        assertEquals(1L, phone.backend.user("user@example.com").get("premium"));
    }

    private void open(String series) {
        // channel and gallerycd are the extras the show screen is opened with everywhere here.
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", series));
    }

    /**
     * Reads the adapter's items, so every track counts, not only the rows laid out.
     */
    private List<String> tracks() {
        ListView list = (ListView) screen.find("listView");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((MediaItem) list.getItemAtPosition(i)).getNm());
        }
        return names;
    }

    /**
     * retainAll runs on a copy so the backend's own log is left alone; a request made twice stays
     * in the list twice.
     */
    private List<String> premiumOnlyRequests() {
        List<String> made = new ArrayList<>(phone.backend.requests());
        made.retainAll(PREMIUM_ONLY);
        return made;
    }

    /**
     * True when some ping of that name has this id and, if key is not null, that key holds value;
     * value is read only when key is set.
     */
    private boolean pinged(String name, String key, String value, long id) {
        for (Map<String, String> ping : phone.backend.pings(name)) {
            if ((key == null || value.equals(ping.get(key))) && String.valueOf(id).equals(ping.get("id"))) return true;
        }
        return false;
    }

    @Test
    public void aSignedInUserOpensAFreeSeriesFromHomeAndPicksASeason() {
        signIn();
        assertTrue(phone.top() instanceof ChannelActivity);
        // the first thumbnail of the second row, Shows
        screen.item("thumbnails@1", 0);
        assertTrue(phone.top() instanceof ShowActivity);
        assertEquals("River Tales", text("seriesTitle"));
        // a star per whole point of 4.5, then a half
        assertEquals("2021 | TV-G | \u2605\u2605\u2605\u2605\u00bd", text("seriesSubtitle"));
        assertEquals("Season 1", text("seasonTitle"));
        assertEquals(Arrays.asList("The Spring", "The Mill"), tracks());
        // Nothing has played, so the label starts the first track.
        assertEquals("Start Playing The Spring", text("playButtonLabel"));

        screen.tap("seasonHeader");
        screen.item("seasonPicker", 1);
        screen.dialogButton("Done");
        assertEquals("Season 2", text("seasonTitle"));
        // Season 2, picked as row 1, replaces the track list.
        assertEquals(Arrays.asList("The Bridge", "The Delta"), tracks());
        assertEquals("[]", premiumOnlyRequests().toString());
    }

    @Test
    public void anEpisodePlaysSkipsAheadAndTheNextOneFollowsAtItsEnd() {
        signIn();
        open("river-tales");
        screen.tap("playButton");
        PlayAudioService service = AudioPlayerApp.musicService;
        assertTrue(service.isPlaying());
        assertEquals("The Spring", text("exo_video_title"));
        assertTrue(pinged("ping-click", "action", "play", 5001));
        // Playback also sends active pings.
        assertFalse(phone.backend.pings("ping-active").isEmpty());

        long before = service.getPosition();
        screen.tap("exo_ffwd");
        // Fast forward moves at least 15 s.
        assertTrue(service.getPosition() >= before + 15000);
        // the controller shows it (its text is refreshed twice a second)
        assertTrue(text("exo_position"), Integer.parseInt(text("exo_position").substring(2)) >= 15);

        // Skipped to about 15 s into The Spring, the 16 s wait runs past its end, so the service
        // moves on to The Mill.
        phone.waitMs(16000);
        assertEquals(5002, service.currentMediaItem.getId());
        assertTrue(service.isPlaying());
        assertEquals("The Mill", text("exo_video_title"));
        assertTrue(pinged("ping-click", "action", "ended", 5001));
        assertTrue(pinged("ping-click", "action", "play", 5002));
        // A segment ping for the first track, with no field checked.
        assertTrue(pinged("ping-segment", null, null, 5001));
        assertEquals("[]", premiumOnlyRequests().toString());
    }

    @Test
    public void theShowIsSharedThroughTheChooser() {
        signIn();
        open("river-tales");
        screen.tap("shareButton");
        // The share opens a chooser as the last external intent, wrapping an ACTION_SEND.
        Intent chooser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/android/show.php?lib=main&cd=river-tales"));
    }

    @Test
    public void aPremiumSeriesAsksAnUnpaidUserForAccessAndAMovieIsWatched() {
        signIn();
        open("kitchen-basics");
        assertEquals("2022 | TV-PG | \u2605\u2605\u2605\u2605", text("seriesSubtitle"));
        assertEquals("Get Access", text("playButtonLabel"));
        screen.tap("playButton");
        assertNotNull(screen.find("GET ACCESS"));
        // Only the access button shows, with no sign-in button, since the user is signed in.
        assertNull(screen.find("SIGN IN"));
        assertFalse(AudioPlayerApp.musicService.isPlaying());

        screen.dialogButton("GET ACCESS");
        assertTrue(phone.top() instanceof PricingActivity);

        open("long-road");
        assertEquals("Watch Movie", text("playButtonLabel"));
        // A movie gets a Watch label and no season header.
        assertNull(screen.find("seasonHeader"));
    }

    @Test
    public void aPremiumUserKeepsPlaystatesHistoryAndTheWatchlistAndResumesOnReopening() throws Exception {
        signInAsPremium();
        // ktyid is the key of the backend's watchlist, playstates and history for this user.
        String ktyid = (String) phone.backend.user("user@example.com").get("ktyid");
        open("river-tales");
        screen.tap("addToWatchlistButton");
        // The watchlist stores the series' id, 101, not its code.
        assertEquals(Arrays.asList(101L), phone.backend.watchlist(ktyid));
        screen.tap("removeFromWatchlistButton");
        assertEquals("[]", phone.backend.watchlist(ktyid).toString());

        screen.tap("playButton");
        screen.tap("exo_ffwd");
        // Fast forward then 22 s carries playback past The Spring's end into The Mill.
        phone.waitMs(22000);
        assertTrue(phone.backend.requests().contains("/android/ps/playstate_set.php"));
        assertEquals(30L, phone.backend.playstates(ktyid).get(1).get("position"));
        assertEquals(5002L, phone.backend.playstates(ktyid).get(0).get("id"));
        // Both stores list The Mill before The Spring: the finished Spring is stored at 30 and
        // history starts with The Mill.
        assertEquals(Arrays.asList(5002L, 5001L), phone.backend.historyTracks(ktyid));

        screen.tap("exo_exit_icon");
        open("river-tales");
        // On reopening, the label resumes The Mill, the track listed first in the stored
        // positions, and a restart button appears.
        assertEquals("Resume The Mill", text("playButtonLabel"));
        assertNotNull(screen.find("restartButton"));
    }

    @Test
    public void aFourthDeviceOfAPremiumUserIsStopped() throws Exception {
        signInAsPremium();
        String ktyid = (String) phone.backend.user("user@example.com").get("ktyid");
        // Three other devices register through the device-limit endpoint, so this device is the
        // fourth.
        for (int device = 1; device <= 3; device++) {
            new URL(phone.app.getString(com.vallazo.android.lac.R.string.api_base_url)
                    + "/android/bin/check_device_limit.php?ktyid=" + ktyid + "&redisid=other" + device).openStream().close();
        }
        open("river-tales");
        screen.tap("playButton");
        assertNotNull(screen.find("Device Limit Exceeded"));
        assertFalse(AudioPlayerApp.musicService.isPlaying());
        screen.dialogButton("Ok");
        // Closing the dialog also leaves the show screen.
        assertFalse(phone.top() instanceof ShowActivity);
    }

    /**
     * A stored position: a track id and seconds into it.
     */
    private static Playstate playstate(long id, int position) {
        Playstate playstate = new Playstate();
        playstate.setId(id);
        playstate.setPosition(position);
        return playstate;
    }

    /** The play button as a premium user with these stored positions would see it. */
    private String label(ShowActivity show, Playstate playstate) throws Exception {
        // Round-trips the signed-in user through JSON so premium is set on a separate object, not
        // on the app's stored user.
        User user = User.fromJSON(new org.json.JSONObject(User.toJSON(KatapyChannelApplication.getInstance(phone.app).getUser())));
        user.setPremium(1);
        MediaItem track = show._tracks.get(0);
        PlayerActionsFragment actions = show.playerActionsFragment;
        // Passes the first season, its first track and a single stored position, as the screen
        // would after loading; the returned label gains " +restart" when a restart button shows.
        actions.setupTracks(show._series, show._seasons, show._seasons.get(0), show._tracks, track, 0,
                new ArrayList<>(Arrays.asList(playstate)), user, true);
        phone.settle();
        return text("playButtonLabel") + (screen.find("restartButton") != null ? " +restart" : "");
    }

    @Test
    public void thePlayButtonResumesAStartedTrackAndStartsOverAFinishedMovie() throws Exception {
        signIn();
        open("long-road");
        ShowActivity movie = (ShowActivity) phone.top();
        assertEquals("Resume Movie +restart", label(movie, playstate(6001, 20)));
        // At 20 s the movie resumes with a restart button; at 60 s it counts as finished and the
        // label starts over.
        assertEquals("Watch Movie", label(movie, playstate(6001, 60)));

        open("river-tales");
        ShowActivity series = (ShowActivity) phone.top();
        assertEquals("Resume The Spring +restart", label(series, playstate(5001, 10)));
        // The label follows the track passed in, The Spring, so a position stored for The Mill
        // gives no resume.
        assertEquals("Start Playing The Spring", label(series, playstate(5002, 10)));
    }

    @Test
    public void aShowWithoutTracksIsComingSoon() {
        signIn();
        open("river-tales");
        ShowActivity show = (ShowActivity) phone.top();
        // The feed is pointed at a series with no tracks and reloaded, which gives the coming-soon
        // title and no play button.
        show._series.setFeed(phone.app.getString(com.vallazo.android.lac.R.string.api_base_url) + "/android/tracks.php?series=none");
        show.loadTracks();
        phone.settle();
        assertEquals("Coming Soon: River Tales", text("seriesTitle"));
        assertNull(screen.find("playButton"));
    }

    @Test
    public void whenThePlaystatesFailAPremiumUserStillGetsTheTracks() throws Exception {
        signInAsPremium();
        // A 500 from the playstates endpoint still leaves the tracks listed.
        answer("/android/ps/playstates_get.php", 500, "");
        open("river-tales");
        assertEquals(Arrays.asList("The Spring", "The Mill"), tracks());
    }

    @Test
    public void closedScreensNoLongerHearTheServices() {
        signIn();
        open("river-tales");
        phone.start(new Intent(phone.app, AudioPlayerActivity.class).putExtra("seasoncd", "river-tales-s1"));
        // The screens open at this point hold four receivers between them; finishing all of them
        // must release each one.
        assertEquals(4, screenReceivers());
        finishScreens();
        assertEquals(0, screenReceivers());
    }

    @Test
    public void aRatingThatIsNoNumberLeavesTheStarsOut() {
        signIn();
        open("river-tales");
        ShowActivity show = (ShowActivity) phone.top();
        show._series.setStars("unrated");
        show.displaySeasons(show._series);
        // Stars that are not a number drop the rating and its separator.
        assertEquals("2021 | TV-G", text("seriesSubtitle"));
    }
}
