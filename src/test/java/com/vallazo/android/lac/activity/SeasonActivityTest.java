/*
 * Opens the season screen on top of a show screen, since the season screen reads the show open
 * last, and passes it only a season code. One test picks a season of that show and checks its
 * rows; the other passes a code from a different show.
 */
package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.vallazo.android.lac.PhoneTest;

import org.junit.Test;

public class SeasonActivityTest extends PhoneTest {

    @Test
    public void listsTheEpisodesOfASeasonOfTheShowOpenLast() {
        phone.launch();
        // the season screen reads the show the show screen holds
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        phone.start(new Intent(phone.app, SeasonActivity.class).putExtra("seasoncd", "river-tales-s2"));
        assertTrue(phone.top() instanceof SeasonActivity);
        // Each row shows the title and the duration as hours, minutes and seconds.
        assertTrue(screen.describe().contains("    [0] The Bridge | 00:00:25"));
        assertTrue(screen.describe().contains("    [1] The Delta | 00:00:35"));
        // The season's image view is also drawn.
        assertTrue(screen.describe().contains("  image_display AppCompatImageView (image)"));
    }

    @Test
    public void aCodeOfNoSeasonOfTheShowListsNothing() {
        phone.launch();
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        // long-road-s9 is no season of river-tales, the show open last, so the list stays empty
        // rather than showing another show's episodes.
        phone.start(new Intent(phone.app, SeasonActivity.class).putExtra("seasoncd", "long-road-s9"));
        assertTrue(phone.top() instanceof SeasonActivity);
        assertEquals(0, ((ListView) screen.find("listView")).getCount());
    }
}
