/*
 * Checks the application's user state. The signed-in user is kept as JSON under the "user" key of
 * the AppCacheService preferences, loaded back on demand and removed on sign-out. The signed-in,
 * premium and playback-rights checks follow from the user's ktyid and premium fields. user()
 * builds a fixed test user that differs only in those two fields. No test sets an appconfig, and
 * the last test expects subscriptions to count as enabled without one.
 */
package com.vallazo.android.lac.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.AppCacheService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KatapyChannelApplicationTest {

    private final KatapyChannelApplication app = KatapyChannelApplication.getInstance(RuntimeEnvironment.getApplication());

    private static User user(String ktyid, Integer premium) {
        User user = new User();
        user.setId("1001");
        user.setName("User");
        user.setEmail("user@example.com");
        user.setKtyid(ktyid);
        user.setPremium(premium);
        return user;
    }

    @Test
    public void theUserIsKeptInThePreferencesUntilSignOut() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(AppCacheService.PREFS_NAME, 0);
        // as a previous run of the app left it
        prefs.edit().putString("user", User.toJSON(user("K1001", 0))).commit();
        // Writing the preference alone sets no user; loadUserFromSharedPreferences has to read it.
        assertNull(app.getUser());
        app.loadUserFromSharedPreferences();
        assertEquals("K1001", app.getUser().getKtyid());
        assertEquals("user@example.com", app.getUser().getEmail());

        app.setUser(user("K2002", 1));
        // setUser also writes the preference, as reading it back gives K2002.
        assertEquals("K2002", User.fromJSON(new JSONObject(prefs.getString("user", null))).getKtyid());

        // unloadPrefs clears both the in-memory user and the stored JSON, so a later load finds
        // nothing.
        app.unloadPrefs();
        assertNull(app.getUser());
        assertNull(prefs.getString("user", null));
        app.loadUserFromSharedPreferences();
        assertNull(app.getUser());
    }

    @Test
    public void signedInNeedsARealKtyidAndPremiumAPremiumCount() {
        assertFalse(app.isLoggedIn());
        // A null, empty, blank or "0" ktyid counts as signed out and gives no premium access, even
        // with premium set to 1; the assertion message names the ktyid tried.
        for (String signedOut : new String[] { null, "", "  ", "0" }) {
            app.setUser(user(signedOut, 1));
            assertFalse(signedOut, app.isLoggedIn());
            assertFalse(signedOut, app.hasPremiumAccess());
        }
        // A real ktyid signs the user in; a premium value of null or 0 gives no premium access,
        // and 1 does.
        app.setUser(user("K1001", null));
        assertTrue(app.isLoggedIn());
        assertFalse(app.hasPremiumAccess());
        app.setUser(user("K1001", 0));
        assertFalse(app.hasPremiumAccess());
        app.setUser(user("K1001", 1));
        assertTrue(app.hasPremiumAccess());
    }

    @Test
    public void onlyFreeItemsPlayWithoutPremium() {
        VideoCategoryItem freeSeries = new VideoCategoryItem();
        freeSeries.setAuthtype("free");
        VideoCategoryItem premiumSeries = new VideoCategoryItem();
        premiumSeries.setAuthtype("premium");
        MediaItem premiumTrack = new MediaItem();
        premiumTrack.setAuthtype("premium");

        app.setUser(user("K1001", 0));
        // Free series play for a user without premium, while premium series and premium tracks
        // need premium 1.
        assertTrue(app.isAuthorizedForPremium(freeSeries));
        assertFalse(app.isAuthorizedForPremium(premiumSeries));
        assertFalse(app.isAuthorizedForPremium(premiumTrack));

        app.setUser(user("K1001", 1));
        assertTrue(app.isAuthorizedForPremium(premiumSeries));
        assertTrue(app.isAuthorizedForPremium(premiumTrack));
    }

    @Test
    public void subscriptionsCountAsEnabledWithoutAnAppconfig() {
        assertNull(app.getAppconfig());
        assertTrue(app.getSubscriptionsEnabled());
    }
}
