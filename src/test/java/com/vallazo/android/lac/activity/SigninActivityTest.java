/*
 * Checks the sign-in screen from a launched app: a good sign-in reaching home through the splash,
 * field errors and a wrong password, and signing out from the menu. The stored user is checked
 * both in the app object and in the cache preferences.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.services.AppCacheService;

import org.junit.Before;
import org.junit.Test;

public class SigninActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        phone.launch();
    }

    @Test
    public void aNewUserSignsInAndTheSplashTakesThemHome() {
        assertTrue(phone.top() instanceof SigninActivity);
        signIn();

        assertTrue(phone.top() instanceof ChannelActivity);
        // The backend's user id, K1001, is now the app's stored user.
        assertEquals("K1001", KatapyChannelApplication.getInstance(phone.app).getUser().getKtyid());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreToldSo() {
        screen.tap("btn_signin");
        // Empty fields are flagged on the inputs themselves and no dialog opens.
        assertNotNull(((EditText) screen.find("input_email")).getError());
        assertNotNull(((EditText) screen.find("input_password")).getError());
        assertTrue(screen.dialogs().isEmpty());

        screen.type("input_email", "user@example.com");
        screen.type("input_password", "password9");
        screen.tap("btn_signin");
        // The wrong password keeps the sign-in screen on top with an error dialog.
        assertTrue(phone.top() instanceof SigninActivity);
        assertNotNull(screen.find("The email or password you entered is incorrect."));
        // No user is stored after the failed attempt.
        assertNull(KatapyChannelApplication.getInstance(phone.app).getUser());
    }

    @Test
    public void signingOutFromTheMenuForgetsTheStoredUser() {
        signIn();
        screen.nav("action_settings");
        screen.menu("link_signout");

        assertTrue(phone.top() instanceof SigninActivity);
        assertNull(KatapyChannelApplication.getInstance(phone.app).getUser());
        // The user saved in the cache preferences is removed too, not only the one held by the
        // app.
        assertNull(phone.app.getSharedPreferences(AppCacheService.PREFS_NAME, 0).getString("user", null));
    }
}
