/*
 * Covers the live schedule grid: its labels and start-time taglines, and what tapping an event
 * does signed in and signed out. It also covers the layout kept when the backend gives no answer
 * and the cell width in density-independent pixels at two densities. The last test covers the
 * poster shown for an event without an image. Some tests change an adapter item in place and then
 * settle so the grid redraws.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.adapter.VideosGridViewAdapter;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LiveEventsActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    @Test
    public void theScheduleShowsStartTimesAndAnEventOpensHome() {
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        assertNull(screen.find("noEvents"));
        assertEquals("Live Schedule", text("text_row_title"));
        // Two events are scheduled, and the concert is first.
        assertEquals(2, ((AdapterView<?>) screen.find("gridView")).getCount());
        assertEquals("Evening Concert", text("thumbnailText"));
        // start time from episodeNum (epoch seconds), then the tagline
        assertTrue(text("thumbnailTagline").matches("(Today|Tomorrow) \\d{1,2}(:\\d\\d)?[AP]M \\S+ \\| Live"));

        // Signed in, tapping the concert goes to the home channel screen.
        screen.item("gridView", 0);
        assertTrue(phone.top() instanceof ChannelActivity);
    }

    @Test
    public void signedOutAPremiumEventOffersSignIn() {
        // Unloading the saved preferences leaves no user, so the premium event at position 1
        // offers access with a sign-in button.
        KatapyChannelApplication.getInstance(phone.app).unloadPrefs();
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        screen.item("gridView", 1);
        assertNotNull(screen.find("GET ACCESS"));
        screen.dialogButton("SIGN IN");
        assertTrue(phone.top() instanceof SigninActivity);
    }

    @Test
    public void withoutAnAnswerTheNoEventsLayoutStays() {
        // With the backend stopped the request fails; the no-events layout stays and a toast
        // reports it.
        phone.backend.stop();
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        assertNotNull(screen.find("noEvents"));
        assertEquals("Unable to load live events", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventAMonthAwayShowsItsDate() {
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        VideosGridViewAdapter grid = (VideosGridViewAdapter) ((AdapterView<?>) screen.find("gridView")).getAdapter();
        MediaItem concert = grid.getItem(0);
        // 31 days ahead in epoch seconds is past Today and Tomorrow, so the tagline must switch to
        // a month abbreviation and day.
        concert.setEpisodeNum(String.valueOf(System.currentTimeMillis() / 1000 + 31 * 86400));
        grid.setDataAt(0, concert);
        phone.settle();
        assertTrue(text("thumbnailTagline").matches("[A-Z][a-z]{2} \\d{1,2} \\d{1,2}(:\\d\\d)?[AP]M \\S+ \\| Live"));
    }

    @Test
    public void theCellsAreAsWideInDpAtAnotherDensity() {
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        float xxhdpi = cellDp();
        // The first width was taken at the default density; after switching to xhdpi the px width
        // changes but the dp width must match within 1.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        assertEquals(xxhdpi, cellDp(), 1);
    }

    private float cellDp() {
        View frame = screen.find("thumbnailFrame");
        // Width in px divided by density gives dp, e.g. 330 px at density 3.0 is 110 dp.
        return frame.getWidth() / frame.getResources().getDisplayMetrics().density;
    }

    @Test
    public void anEventWithoutAnImageShowsThePosterSavedWhenItWasShown() {
        LiveEventsActivity events = (LiveEventsActivity) phone.start(new Intent(phone.app, LiveEventsActivity.class));
        // A second lets the concert's poster load and be saved before its image URL is emptied.
        phone.waitMs(1000);
        MediaItem concert = (MediaItem) ((AdapterView<?>) screen.find("gridView")).getItemAtPosition(0);
        // An empty imgthumb and a rebuilt grid leave the cell only the saved poster, so the image
        // view must still hold a drawable.
        concert.setImgthumb("");
        events.videosGridFragment.setOnlineShowGrid("Live Schedule", new ArrayList<>(List.of(concert)), true);
        phone.settle();
        assertNotNull(((ImageView) screen.find("image")).getDrawable());
    }
}
