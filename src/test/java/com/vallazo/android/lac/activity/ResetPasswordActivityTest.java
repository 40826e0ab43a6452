package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Phone;
import host.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private Phone phone;
    private Screen screen;

    @Before
    public void boot() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
        phone.launch();
    }

    @After
    public void shutdown() {
        phone.shutdown();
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
