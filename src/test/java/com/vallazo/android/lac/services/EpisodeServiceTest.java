/*
 * Checks the static helpers of EpisodeService: which item of a list to play from each item's saved
 * position and duration, how previews and the movie track are told apart by season name, and how
 * episode labels and "hh:mm:ss" totals are formed. Items are mutated between assertions, so each
 * one depends on the positions set before it.
 */
package com.vallazo.android.lac.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vallazo.android.lac.item.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodeServiceTest {

    /**
     * Builds an item whose position, in seconds, is compared with its "hh:mm:ss" duration.
     */
    private static MediaItem track(long id, String season, String duration, int position) {
        MediaItem item = new MediaItem();
        item.setId(id);
        item.setSeasonNm(season);
        item.setDuration(duration);
        item.setPosition(position);
        return item;
    }

    @Test
    public void theEpisodeToPlayIsTheUnfinishedOneElseTheNextAndNoneAfterTheLast() {
        MediaItem first = track(1, "Season 1", "00:00:30", 10);
        MediaItem second = track(2, "Season 1", "00:00:40", -1);
        ArrayList<MediaItem> episodes = new ArrayList<>(Arrays.asList(first, second));
        // 10 of 30 s is unfinished, so the given item itself comes back.
        assertSame(first, EpisodeService.getCurrentEpisode(first, episodes));

        // past 98 % counts as finished: 29 of 30 s does not, 30 of 30 s does
        first.setPosition(29);
        assertSame(first, EpisodeService.getCurrentEpisode(first, episodes));
        first.setPosition(30);
        assertSame(second, EpisodeService.getCurrentEpisode(first, episodes));
        second.setPosition(40);
        // When the last item is finished the result is null; it does not wrap to the first.
        assertNull(EpisodeService.getCurrentEpisode(second, episodes));
        // An item that is not in the list also gives null.
        assertNull(EpisodeService.getCurrentEpisode(track(3, "Season 1", "00:00:30", 0), episodes));

        MediaItem film = track(4, "Feature Film", "00:01:00", 60);
        // 60 of 60 s is finished, yet the film in a one-item list still comes back, unlike a
        // finished last episode.
        assertSame(film, EpisodeService.getCurrentEpisode(film, new ArrayList<>(Arrays.asList(film))));
        // The "Trailers" item is skipped and the film is returned.
        assertSame(film, EpisodeService.getMovieTrack(new ArrayList<>(Arrays.asList(track(5, "Trailers", "00:00:10", 0), film))));
        assertTrue(EpisodeService.isPreview(track(5, "Trailers", "00:00:10", 0)));
        assertFalse(EpisodeService.isPreview(film));
    }

    @Test
    public void episodeLabelsUseTheDigitsOfTheEpisodeNumber() {
        assertEquals("Episode 2", EpisodeService.getEpisodeLongName("2"));
        // Zero and a blank number both give an empty label.
        assertEquals("", EpisodeService.getEpisodeLongName("0"));
        assertEquals("", EpisodeService.getEpisodeLongName(" "));
        assertEquals("E7", EpisodeService.getEpisodeShortName("Ep 7"));
        assertEquals("Season 1:Episode 3", EpisodeService.getSeasonEpisodeLongName("Season 1", "3"));
        // 1 × 3600 + 2 × 60 + 3 = 3723 seconds.
        assertEquals(3723, EpisodeService.getTotal("01:02:03"));
    }
}
