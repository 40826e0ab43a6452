/*
 * Checks the two search screens against the fake backend: SearchActivity matches shows, and
 * SearchContentActivity matches episodes, the movie and live channels. results() reads the caption
 * of each laid-out grid child, so the lists it builds follow display order. Each test starts
 * signed in, and the first also follows results into the access dialog and the show screen.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** SearchActivity (shows) and SearchContentActivity (episodes and channels). */
public class SearchActivityTest extends PhoneTest {

    @Before
    public void launch() throws Exception {
        launchSignedIn();
    }

    /**
     * Uses the grid's child views, not its adapter, so only laid-out cells count; each cell's
     * caption is its thumbnailText.
     */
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
        // "river" matches River Tales only.
        assertEquals("[River Tales]", results().toString());
        screen.type("input_search", "");
        screen.tap("Search");
        // An empty query returns all four shows, in the order the grid shows them.
        assertEquals("[River Tales, Kitchen Basics, The Long Road, Night Sky]", results().toString());

        // a premium show asks for access; a free one opens
        screen.item("gridView", 1);
        // The tap on the premium show opens one dialog instead of the show screen.
        assertEquals(1, screen.dialogs().size());
        screen.dialogButton("GET ACCESS");
        assertEquals("PricingActivity", phone.top().getClass().getSimpleName());
        screen.back();
        screen.nav("action_search");
        // The search box is empty again, so all shows are listed and row 0 is the free River
        // Tales.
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
        // Matches within the title, not only at its start: both channel names contain "24/7".
        assertEquals("[News 24/7, Music 24/7]", results().toString());
        screen.type("input_search", "the");
        screen.tap("Search");
        // Lowercase "the" finds titles that begin with "The", so the match ignores case, and both
        // episodes and the movie are searched.
        assertEquals("[The Spring, The Mill, The Bridge, The Delta, The Long Road]", results().toString());
    }
}
