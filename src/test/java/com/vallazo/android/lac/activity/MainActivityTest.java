/*
 * Checks where the splash screen sends the user in four cases: an unknown stored user, a signed-in
 * store purchase, a stopped server, and an app config reply that is not base64. Each case checks
 * the top screen, and where it matters also that the back stack holds only that screen.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import org.junit.Test;

public class MainActivityTest extends PhoneTest {

    @Test
    public void aStoredUserTheServerDoesNotKnowIsSentToSignIn() {
        // An id and ktyid the backend has no record of.
        User stranger = new User();
        stranger.setId("9999");
        stranger.setKtyid("K9999");
        KatapyChannelApplication.getInstance(phone.app).setUser(stranger);
        phone.launch();

        // the loads still running when the splash has gone to sign-in route nowhere
        assertTrue(phone.top() instanceof SigninActivity);
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void aStorePurchaseOfASignedInUserIsRegisteredAndMakesThemPremium() throws Exception {
        buy();
        signIn();

        assertTrue(phone.top() instanceof ChannelActivity);
        // The backend keeps premium as the long value 1.
        assertEquals(1L, phone.backend.user("user@example.com").get("premium"));
        assertTrue(KatapyChannelApplication.getInstance(phone.app).hasPremiumAccess());
    }

    @Test
    public void withTheServerDownTheSplashOpensMyDownloads() {
        phone.backend.stop();
        phone.launch();
        // Up to 50 waits of 100 ms, about 5 s, for the fallback to the downloads screen.
        for (int i = 0; i < 50 && !(phone.top() instanceof MyDownloadsActivity); i++) {
            phone.waitMs(100);
        }
        assertTrue(phone.top() instanceof MyDownloadsActivity);
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void anAppConfigReplyThatIsNoBase64StillLeadsToSignIn() {
        // The config endpoint answers status 200 with a plain body that cannot be base64 decoded.
        answer("/android/bin/appconfig.php", 200, "Error");
        phone.launch();
        assertTrue(phone.top() instanceof SigninActivity);
    }
}
