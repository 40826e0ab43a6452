package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;

import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The church and study-group onboarding (MyChurchActivity, MyStudyGroupActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyChurchActivityTest {

    private Phone phone;
    private Screen screen;

    @Before
    public void signedIn() throws Exception {
        phone = new Phone().boot();
        screen = new Screen(phone);
        // a returning user: the app kept the signed-in user, so the splash resumes the session
        User user = new User();
        user.setId("1001");
        user.setKtyid("K1001");
        user.setEmail("user@example.com");
        KatapyChannelApplication.getInstance(phone.app).setUser(user);
        phone.launch();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    private String top() {
        return phone.top().getClass().getSimpleName();
    }

    @Test
    public void continueLeadsThroughTheStudyGroupToPricingAndSkipGoesHome() {
        // Menu > Discover > Get Started is a page link with cd "mychurch"
        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        screen.item("dynamicListView", 5);
        assertEquals("MyChurchActivity", top());
        screen.tap("Continue");
        assertEquals("MyStudyGroupActivity", top());
        screen.tap("Continue");
        assertEquals("PricingActivity", top());
        screen.back();

        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        screen.item("dynamicListView", 5);
        screen.tap("Skip");
        assertEquals("ChannelActivity", top());
        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        screen.item("dynamicListView", 5);
        screen.tap("Continue");
        screen.tap("Skip");
        assertEquals("ChannelActivity", top());
    }
}
