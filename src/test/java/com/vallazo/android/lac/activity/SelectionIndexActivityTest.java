/*
 * Follows a browse link to the index screen, which stacks one titled thumbnail row per category,
 * then opens a show from the first row. Rows and their thumbnail strips are found by ids with an
 * "@index" suffix.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallazo.android.lac.PhoneTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectionIndexActivityTest extends PhoneTest {

    @Test
    public void aBrowseLinkShowsTheIndexRowsAndOpensAShow() throws Exception {
        launchSignedIn();
        screen.nav("action_settings");
        screen.item("dynamicListView", 0);
        // From the settings tab, row 0 and then its row 0 lead to the index screen.
        screen.item("dynamicListView", 0);

        assertTrue(phone.top() instanceof SelectionIndexActivity);
        List<String> titles = new ArrayList<>();
        // Collects titles row by row until the next index finds no view, so the number of rows
        // comes from the screen.
        for (View row; (row = screen.find("text_row_title@" + titles.size())) != null; ) {
            titles.add(((TextView) row).getText().toString());
        }
        assertEquals(List.of("Series", "Episodes", "Movies"), titles);
        // The second row, Episodes, holds seven thumbnails.
        assertEquals(7, ((ViewGroup) screen.find("thumbnails@1")).getChildCount());

        screen.item("thumbnails@0", 0);
        Intent show = phone.top().getIntent();
        assertTrue(phone.top() instanceof ShowActivity);
        // The show screen gets the main channel and the series code, the same extras the show
        // tests use.
        assertEquals("main", show.getStringExtra("channel"));
        assertEquals("river-tales", show.getStringExtra("gallerycd"));
    }
}
