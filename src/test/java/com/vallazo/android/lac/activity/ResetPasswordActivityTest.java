package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertNotNull;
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
        assertNotNull(screen.find("We were unable to find an account with this email address."));
        screen.dialogButton("CLOSE");

        screen.type("input_email", "user@example.com");
        screen.tap("btn_reset");
        assertNotNull(screen.find("Reset Successful."));
        screen.dialogButton("CLOSE");
        assertTrue(phone.top() instanceof SigninActivity);
    }
}
