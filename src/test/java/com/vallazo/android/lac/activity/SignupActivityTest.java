/*
 * Drives sign-up end to end through the PhoneTest helpers: phone launches screens and reports the
 * top activity, and screen types, taps and answers dialogs. The first test stays unpaid and
 * follows the pricing screen's links. The second calls buy() before launch, then fails the sign-up
 * form on each check in turn until the backend holds the new user. The third also buys first, then
 * turns the network off before a picked account and a submit, and expects no dialog left open.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;

import org.junit.Test;

public class SignupActivityTest extends PhoneTest {

    @Test
    public void withoutAPurchaseSignUpLeadsToPricingAndItsLinks() {
        phone.launch();
        screen.tap("link_signup");
        // Without a purchase the sign-up link lands on pricing, whereas in the buyer test
        // link_pricing opens SignupActivity.
        assertTrue(phone.top() instanceof PricingActivity);
        // the store has no products for an unpaid device: no prices
        assertEquals("Monthly", ((TextView) screen.find("btn_monthly")).getText().toString());

        screen.tap("link_signin");
        assertTrue(phone.top() instanceof SigninActivity);
        // Back returns to pricing so its skip link can be tapped next.
        phone.back();
        screen.tap("link_skip");
        // home sends a signed-out user back to sign in
        assertTrue(phone.top() instanceof SigninActivity);

        // Started directly, the study group screen's Continue button also leads to pricing for
        // this unpaid device.
        phone.start(new Intent(phone.app, MyStudyGroupActivity.class));
        screen.tap("Continue");
        assertTrue(phone.top() instanceof PricingActivity);
    }

    @Test
    public void aBuyerSignsUpThroughTheFormsChecks() throws Exception {
        buy();
        phone.launch();
        screen.tap("link_pricing");
        assertTrue(phone.top() instanceof SignupActivity);

        // Each failing submit changes only the field under test, and the error sits on that field;
        // dialogButton("OK") closes the dialog each failure raises before the next try.
        screen.type("input_email", "new@example");
        screen.type("input_password", "secret1");
        screen.type("input_reEnterPassword", "secret1");
        screen.tap("btn_signup");
        assertNotNull(((EditText) screen.find("input_email")).getError());
        screen.dialogButton("OK");

        screen.type("input_email", "new@example.com");
        // Five characters are rejected and seven ("secret1") pass, so the accepted minimum is six
        // or seven characters.
        screen.type("input_password", "short");
        screen.tap("btn_signup");
        assertNotNull(((EditText) screen.find("input_password")).getError());
        screen.dialogButton("OK");

        screen.type("input_password", "secret1");
        screen.type("input_reEnterPassword", "secret2");
        screen.tap("btn_signup");
        assertNotNull(((EditText) screen.find("input_reEnterPassword")).getError());
        screen.dialogButton("OK");

        screen.type("input_reEnterPassword", "secret1");
        screen.tap("btn_signup");
        // The terms box is the last check: with every field valid but the box unticked, the
        // backend still has no user for the address.
        assertNotNull(((CheckBox) screen.find("check_terms")).getError());
        assertNull(phone.backend.user("new@example.com"));
        screen.dialogButton("OK");

        screen.tap("check_terms");
        screen.tap("btn_signup");
        assertNotNull(screen.find("Thank you for your registration."));
        // The stored record holds the password that was typed, so the form sent the field values
        // it checked.
        assertEquals("secret1", phone.backend.user("new@example.com").get("password"));
    }

    @Test
    public void offlineThePickedAccountAndTheSignUpLeaveNoLoadingDialog() throws Exception {
        buy();
        phone.launch();
        screen.tap("link_pricing");
        phone.setNetwork(false);
        SignupActivity signup = (SignupActivity) phone.top();
        // onActivityResult is called by hand with an account-picker result, as if the user had
        // picked an address while offline.
        signup.onActivityResult(SignupActivity.REQUEST_CODE_EMAIL, android.app.Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "new@example.com"));
        // Settling runs queued work, so any dialog the result opened would be showing by now.
        phone.settle();
        assertTrue(screen.dialogs().isEmpty());

        screen.type("input_password", "secret1");
        screen.type("input_reEnterPassword", "secret1");
        screen.tap("check_terms");
        screen.tap("btn_signup");
        assertTrue(screen.dialogs().isEmpty());
        // The button stays enabled, so the form can be sent again once the network is back.
        assertTrue(screen.find("btn_signup").isEnabled());
    }
}
