package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;

import host.Phone;
import host.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchActivity (shows) and SearchContentActivity (episodes and channels). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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

    private List<String> results() {
        AdapterView<?> grid = (AdapterView<?>) screen.find("gridView");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.thumbnailText)).getText().toString());
        }
        return names;
    }

    @Test
    public void aSearchListsTheMatchingShowsAndAnEmptyOneAllOfThem() {
        screen.nav("action_search");
        screen.type("input_search", "river");
        screen.tap("Search");
        assertEquals("[River Tales]", results().toString());
        screen.type("input_search", "");
        screen.tap("Search");
        assertEquals("[River Tales, Kitchen Basics, The Long Road, Night Sky]", results().toString());

        // a premium show asks for access; a free one opens
        screen.item("gridView", 1);
        assertEquals(1, screen.dialogs().size());
        screen.dialogButton("GET ACCESS");
        assertEquals("PricingActivity", phone.top().getClass().getSimpleName());
        screen.back();
        screen.nav("action_search");
        screen.tap("Search");
        screen.item("gridView", 0);
        assertEquals("ShowActivity", phone.top().getClass().getSimpleName());
        assertEquals("river-tales", phone.top().getIntent().getStringExtra("gallerycd"));
    }

    @Test
    public void theContentSearchListsTheMatchingEpisodesAndChannels() {
        phone.start(new Intent(phone.app, SearchContentActivity.class));
        screen.type("input_search", "24/7");
        screen.tap("Search");
        assertEquals("[News 24/7, Music 24/7]", results().toString());
        screen.type("input_search", "the");
        screen.tap("Search");
        assertEquals("[The Spring, The Mill, The Bridge, The Delta, The Long Road]", results().toString());
    }
}
