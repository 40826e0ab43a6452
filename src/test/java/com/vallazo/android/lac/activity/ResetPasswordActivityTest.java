/*
 * Checks the password reset screen reached from the sign-in screen: one test tries an address the
 * backend does not know and then one it does, and the other feeds a reply that is not Base64 and
 * then taps while offline. Each test starts from the launched app with the forgot link on screen.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallazo.android.lac.PhoneTest;

import org.junit.Before;
import org.junit.Test;

public class ResetPasswordActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        phone.launch();
    }

    @Test
    public void aKnownEmailIsResetAndAnUnknownOneIsNotFound() {
        screen.tap("link_forgot");
        screen.type("input_email", "nobody@example.com");
        screen.tap("btn_reset");
        // The fake backend knows only the second address, so this one gets the not-found dialog.
        assertNotNull(screen.find("We were unable to find an account with this email address."));
        screen.dialogButton("CLOSE");

        screen.type("input_email", "user@example.com");
        screen.tap("btn_reset");
        assertNotNull(screen.find("Reset Successful."));
        screen.dialogButton("CLOSE");
        assertTrue(phone.top() instanceof SigninActivity);
    }

    @Test
    public void aReplyThatIsNoBase64FailsAndOfflineNothingIsSent() {
        screen.tap("link_forgot");
        screen.type("input_email", "user@example.com");
        // Replaces the backend's reply for the reset endpoint with a 200 whose body is not Base64,
        // so the app takes its failure path.
        answer("/android/bin/reset_password.php", 200, "error");
        screen.tap("btn_reset");
        assertNotNull(screen.find("We were unable to reset your password at this time. Please try again later."));
        screen.dialogButton("CLOSE");
        // After the failure the button is enabled again, so a retry is possible.
        assertTrue(screen.find("btn_reset").isEnabled());

        phone.setNetwork(false);
        screen.tap("btn_reset");
        // Offline, no request is started, so no loading dialog appears and the button stays
        // enabled.
        assertNull(screen.find("Loading..."));
        assertTrue(screen.find("btn_reset").isEnabled());
    }
}
