package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsActivityTest {

    private Phone phone;
    private Screen screen;

    /** Opens the app as user@example.com, whose session was stored by an earlier sign-in. */
    @Before
    public void launchSignedIn() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
        KatapyChannelApplication.getInstance(phone.app).setUser(User.fromJSON(new JSONObject(phone.backend.user("user@example.com"))));
        phone.launch();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private String text(String key) {
        return ((TextView) screen.find(key)).getText().toString();
    }

    @Test
    public void theScheduleShowsStartTimesAndAnEventOpensHome() {
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        assertNull(screen.find("noEvents"));
        assertEquals("Live Schedule", text("text_row_title"));
        assertEquals(2, ((AdapterView<?>) screen.find("gridView")).getCount());
        assertEquals("Evening Concert", text("thumbnailText"));
        // start time from episodeNum (epoch seconds), then the tagline
        assertTrue(text("thumbnailTagline").matches("(Today|Tomorrow) \\d{1,2}(:\\d\\d)?[AP]M \\S+ \\| Live"));

        screen.item("gridView", 0);
        assertTrue(phone.top() instanceof ChannelActivity);
    }

    @Test
    public void signedOutAPremiumEventOffersSignIn() {
        KatapyChannelApplication.getInstance(phone.app).unloadPrefs();
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        screen.item("gridView", 1);
        assertNotNull(screen.find("GET ACCESS"));
        screen.dialogButton("SIGN IN");
        assertTrue(phone.top() instanceof SigninActivity);
    }

    @Test
    public void withoutAnAnswerTheNoEventsLayoutStays() {
        phone.backend.stop();
        phone.start(new Intent(phone.app, LiveEventsActivity.class));
        assertNotNull(screen.find("noEvents"));
        assertEquals("Unable to load live events", ShadowToast.getTextOfLatestToast());
    }
}
