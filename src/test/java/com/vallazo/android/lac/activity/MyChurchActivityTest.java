/*
 * Runs the church onboarding reached from Menu > Discover > Get Started. Continue goes through the
 * study-group screen to pricing, and Skip on either onboarding screen returns home.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;

import com.vallazo.android.lac.PhoneTest;

import org.junit.Before;
import org.junit.Test;

/** The church and study-group onboarding (MyChurchActivity, MyStudyGroupActivity). */
public class MyChurchActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    private String top() {
        return phone.top().getClass().getSimpleName();
    }

    @Test
    public void continueLeadsThroughTheStudyGroupToPricingAndSkipGoesHome() {
        // Menu > Discover > Get Started is a page link with cd "mychurch"
        screen.nav("action_settings");
        // Position 1 is Discover and position 5 its Get Started entry; the same path is taken
        // again before each run.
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
        // Skip on the church screen goes straight home.
        screen.tap("Skip");
        assertEquals("ChannelActivity", top());
        screen.nav("action_settings");
        screen.item("dynamicListView", 1);
        screen.item("dynamicListView", 5);
        screen.tap("Continue");
        // Skip on the study-group screen also goes home.
        screen.tap("Skip");
        assertEquals("ChannelActivity", top());
    }
}
