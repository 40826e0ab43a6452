/*
 * Static helpers that decide which episode to play and build episode labels. getCurrentEpisode
 * finds the current item in the list and asks isFeatureFilm and isEpisodeFinished whether to keep
 * it or move on. isEpisodeFinished turns an "h:m:s" duration into seconds through getTotal and
 * stores that total on the item. The name helpers reduce names to their digits with
 * getDigitsForString. The remaining methods classify items by season name or category type, and
 * format remaining time.
 */
package com.vallazo.android.lac.services;

import android.util.Log;

import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

public class EpisodeService {

    public static final String TAG = "EpisodeService";

    public EpisodeService(){

    }

    /**
     * Example: episodes with ids 7, 8 and 9, and current id 8 finished. The match is at index 1,
     * and 1 > 3 - 2 is false, so episode 9 is returned. If current were the finished 9, index 2 >
     * 1 gives null. A current not found in the list also gives null.
     */
    public static MediaItem getCurrentEpisode(MediaItem current, ArrayList<MediaItem> episodes) {
        MediaItem currentEpisode = null;
        if (episodes == null || episodes.size() == 0) { return null; }
        if (EpisodeService.isFeatureFilm(current)){
            return current;
        } else {
            int index = 0;
            // Checked once before the loop. As a side effect it may fill in current's total.
            Boolean episodeFinished = EpisodeService.isEpisodeFinished(current);
            for(MediaItem episode : episodes){
                if (episode.getId() == current.getId()) {
                    // Found the current episode in the list
                    if (!episodeFinished) {
                        currentEpisode = current;
                    } else { //getting the next episode
                        // index > size - 2 means current is the last entry.
                        if (index > episodes.size() - 2) {
                            currentEpisode = null;
                        } else {
                            currentEpisode = episodes.get(index+1);
                        }
                    }
                    break;
                } else {
                    index++;
                }
            }
        }

        return currentEpisode;
    }

    public static int getDigitsForString(String name) {
        // All digits are joined together, so "S1 E12" becomes "112" and then 112. A digit string
        // beyond int range makes parseInt throw NumberFormatException.
        String digits = name.replaceAll("\\D+","");
        if (digits.length() == 0) {
            return -1;
        }

        return Integer.parseInt(digits);
    }

    /**
     * Returns "" for blank names, for names with no digits, and for digits that parse to 0.
     * Otherwise the whole name is kept as given, e.g. "3" gives "Episode 3".
     */
    public static String getEpisodeLongName(String name) {
        if (name.trim().length() == 0) { return ""; }

        int episode = getDigitsForString(name);

        if (episode < 1) {
            return "";
        }

        return "Episode " + name;
    }

    /**
     * Example: ("S2", "4") gives "S2:Episode 4". An episode with no digits gives "S2:", and a
     * blank episode gives "" even when a season is set.
     */
    public static String getSeasonEpisodeLongName(String season, String episode) {
        if (episode.trim().length() == 0) { return ""; }
        if (season.trim().length() == 0) {
            return getEpisodeLongName(episode);

        }
        return season + ":" + getEpisodeLongName(episode);
    }

    public static String getSeasonEpisodeShortName (String season, String episode) {
        return "";
    }

    public static String getSeasonShortName (String season) {
        return "";
    }

    public static String getEpisodeShortName(String episode) {
        if (episode.trim().length() == 0) { return ""; }
        int episodeNumber = getDigitsForString(episode);

        // Unlike the long name, 0 is accepted: "Ep 05" gives "E5" and "0" gives "E0".
        if (episodeNumber > -1) {
            return "E" + episodeNumber;
        } else {
            return "";
        }
    }

    public static String getFirstCharacterForString(String text) {
        if (text.trim().length() == 0 ) {
            return "";
        } else {
            // Takes the first character of the untrimmed text, so a leading space is returned as a
            // space.
            return text.substring(0,1).toUpperCase();
        }
    }

    public static MediaItem getMovieTrack(ArrayList<MediaItem> episodes) {
        if (episodes == null || episodes.size() == 0) {
            return null;
        }
        for (MediaItem episode : episodes) {
            if (EpisodeService.isFeatureFilm(episode)) {
                return episode;
            }
        }

        // Falls back to the first entry when no item is a feature film.
        return episodes.get(0);
    }

    public static int getTotal(String duration) {
        if (duration == null) {
            return -1;
        }

        // Example: "1:02:03" gives 3600 + 120 + 3 = 3723. Fewer than three fields throw
        // ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
        String[] timecodes = duration.split(":");
        return (Integer.parseInt(timecodes[0]) * 60 * 60) + (Integer.parseInt(timecodes[1]) * 60) + (Integer.parseInt(timecodes[2]));
    }

    public static Boolean isEpisodeFinished(MediaItem episode) {
        Boolean finished = false;

        if (episode == null) { return finished; }

        // A negative total means it has not been computed yet. When the duration is null the total
        // stays -1, so the ratio is negative and the item never counts as finished.
        if (episode.getTotal() < 0) {
            episode.setTotal(getTotal(episode.getDuration()));
        }

        Log.i(TAG, "isEpisodeFinished, position is " + episode.getPosition() + ", total is " + episode.getTotal());
        // Counts as finished past 98% played.
        if ( (double)episode.getPosition() / (double)episode.getTotal() > 0.98 ) {
            finished = true;
        }

        return finished;
    }

    public static Boolean isFeatureFilm(MediaItem item){
        // The constant is placed first, so a null season name yields false instead of throwing.
        if ("Feature Film".equals(item.getSeasonNm())){
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isSeries(VideoCategoryItem vci){
        if ("series".equals(vci.getType())) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean isMovie(VideoCategoryItem vci) {
        if ("movie".equals(vci.getType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matching is exact and case-sensitive against these four season names.
     */
    public static Boolean isPreview(MediaItem item){
        if ("Previews".equals(item.getSeasonNm())){
            return true;
        } else if ("Clips".equals(item.getSeasonNm())) {
            return true;
        } else if ("Trailers".equals(item.getSeasonNm())){
            return true;
        } else if ("Extras".equals(item.getSeasonNm())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getRemainingTime(int timeInSeconds) {
        String ret = "";

        // Anything under 50 seconds gives an empty string, so no remaining time is shown.
        if (timeInSeconds < 50) {
            return ret;
        }

        // The division is integral before floor, so 125 seconds gives 2.0 and the text reads "2.0
        // minutes remaining". From 50 to 59 seconds it reads 1.0, not 0.0.
        double minutes = Math.max(1, Math.floor(timeInSeconds / 60));

        ret = minutes + " minutes remaining";

        return ret;
    }

}
