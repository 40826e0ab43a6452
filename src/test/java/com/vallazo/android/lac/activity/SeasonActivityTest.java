package com.vallazo.android.lac.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.Phone;
import host.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeasonActivityTest {

    private Phone phone;

    @Before
    public void boot() throws Exception {
        phone = new Phone().boot();
    }

    @After
    public void shutdown() {
        phone.shutdown();
    }

    @Test
    public void listsTheEpisodesOfASeasonOfTheShowOpenLast() {
        phone.launch();
        // the season screen reads the show the show screen holds
        phone.start(new Intent(phone.app, ShowActivity.class).putExtra("channel", "main").putExtra("gallerycd", "river-tales"));
        phone.start(new Intent(phone.app, SeasonActivity.class).putExtra("seasoncd", "river-tales-s2"));
        Screen screen = new Screen(phone);
        assertTrue(phone.top() instanceof SeasonActivity);
        assertTrue(screen.describe().contains("    [0] The Bridge | 00:00:25"));
        assertTrue(screen.describe().contains("    [1] The Delta | 00:00:35"));
        assertTrue(screen.describe().contains("  image_display AppCompatImageView (image)"));
    }
}
