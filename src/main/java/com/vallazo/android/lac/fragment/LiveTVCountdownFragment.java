/*
 * Shows a countdown to the next live broadcast and then marks it as playing. The schedule is
 * loaded lazily from the application's live TV gallery, and its first item is the current event;
 * its episode number is read as a start time in epoch seconds. loadSchedule writes the event
 * title, then starts a per-second CountDownTimer that refreshes the coming-soon text. When that
 * timer finishes, it shows "Now Playing" and starts a second timer that runs for the item's
 * duration. isLivePlaying may call loadSchedule, which writes to the bound views, so both need
 * onCreateView to have run first; onDestroyView unbinds and cancels both timers.
 */
package com.vallazo.android.lac.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ChannelActivity;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.EpisodeService;
import com.vallazo.android.lac.view.CustomBoldFontTextView;
import com.vallazo.android.lac.view.CustomFontTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveTVCountdownFragment extends Fragment {
    public static final String TAG = "LiveTVCountdnFrag";
    public FragmentActivity activity;
    public Unbinder unbinder;
    @BindView(R.id.comingSoonTitle) public CustomFontTextView comingSoonTitleTextView;
    @BindView(R.id.eventTitle) public CustomBoldFontTextView eventTitleTextView;
    /**
     * Stays null until loadSchedule copies the gallery items, and stays null when the gallery or
     * its items are missing, so each later isLivePlaying call tries the load again.
     */
    public java.util.ArrayList<MediaItem> schedule = null;
    /**
     * The first schedule entry; null while no schedule has been loaded, which isLivePlaying
     * reports as not live.
     */
    public MediaItem currentItem = null;
    public VideoCategoryItem channel = null;
    /**
     * liveEndTimer exists only after liveStartTimer has finished.
     */
    public CountDownTimer liveStartTimer = null, liveEndTimer = null;


    public LiveTVCountdownFragment() {
    }

    // Formats a number of seconds as days, hours, minutes and seconds
    public String formatDiff(long diff) {
        // Hours, minutes and seconds always appear, even when zero; only the day part is dropped,
        // e.g. 5 gives "0h 0m 5s".
        String btnText = "";

        // A negative difference means the start time has passed, so no countdown text is produced;
        // 0 still gives "0h 0m 0s".
        if (diff < 0) {
            return "";
        }

        else {
            // For example, 90061: 90061/3600/24 = 1 day, leaving 3661; 3661/3600 = 1 hour, leaving
            // 61; then 1 minute and 1 second, giving "1d 1h 1m 1s".
            long dayDiff = diff/3600/24, hourDiff;
            diff = diff - dayDiff*24*3600;
            hourDiff = diff/3600;
            diff = diff - hourDiff*3600;
            long minDiff = diff/60, secDiff;
            diff = diff - minDiff*60;
            secDiff = diff;

            if (dayDiff > 0)
                btnText += dayDiff + "d ";
            btnText += hourDiff + "h ";
            btnText += minDiff + "m ";
            btnText += secDiff + "s";
        }

        return btnText;
    }

    /**
     * Returns true only when the current event has a start time and that time is already in the
     * past.
     */
    public Boolean isLivePlaying () {
        // loadSchedule sets view text, so this call needs the views bound by onCreateView.
        if (schedule == null)
            loadSchedule();
        if (currentItem == null)
            return false;
        // An empty or "0" episode number means the event has no start time, so it is never
        // reported as live.
        if (currentItem.getEpisodeNum() == null || currentItem.getEpisodeNum().length() == 0 ||
                currentItem.getEpisodeNum().equals("0"))
            return false;
        // The episode number holds the event's start time in epoch seconds
        long diff = Long.valueOf(currentItem.getEpisodeNum()) -
                System.currentTimeMillis()/1000;
        Log.i(TAG, "isLivePlaying, diff = " + diff);
        // A difference of exactly 0 still counts as not started; a non-numeric episode number
        // makes Long.valueOf throw NumberFormatException.
        return (diff < 0)?true:false;
    }

    public void loadSchedule () {
        // Once a non-empty schedule exists, later calls return here, so the title, text and start
        // timer are set up at most once per fragment.
        if (schedule != null && schedule.size() != 0)
            return;

        channel = KatapyChannelApplication.getInstance(getContext()).getLiveTVGallery();
        if (channel == null) {
            Log.e(TAG, "loadSchedule, channel = null");
            return;
        }

        Log.i(TAG, "loadSchedule, channelNm = " + channel.getNm());
        if (channel.getMediaItems() == null || channel.getMediaItems().length == 0) {
            Log.e(TAG, "loadSchedule, no events");
            return;
        }

        // The gallery's array order decides the current event, because only index 0 is used.
        schedule = new ArrayList<MediaItem>(Arrays.asList(channel.getMediaItems()));
        currentItem = schedule.get(0);
        // Without a usable start time, the schedule is kept but no title or countdown is shown.
        if (currentItem.getEpisodeNum() == null)
            return;
        if (currentItem.getEpisodeNum().length() == 0)
            return;
        if (currentItem.getEpisodeNum().equals("0"))
            return;

        Log.i(TAG, "loadSchedule, currentItem = " + currentItem.getNm());
        String currentTitleStr = Html.fromHtml(currentItem.getNm()).toString();
        // The title is set before the start check, so an event that has already begun still shows
        // its name.
        eventTitleTextView.setText(currentTitleStr);
        long diff = Long.valueOf(currentItem.getEpisodeNum()) -
                System.currentTimeMillis()/1000;
        // The event has already started: no countdown runs, and the coming-soon text keeps the
        // layout's value.
        if (diff < 0)
            return;
        String startTimeStr =
                "Coming Soon: LIVE BROADCAST in " + formatDiff(diff);
        comingSoonTitleTextView.setText(startTimeStr);

        // The difference is in seconds and the timer takes milliseconds, ticking once per second.
        liveStartTimer = new CountDownTimer(diff*1000, 1000) {
            @Override
            public void onFinish() {
                comingSoonTitleTextView.setText("Now Playing");
                // The timer can fire after the fragment has left its activity; in that case only
                // the text changes and no end timer starts.
                if (getActivity() == null)
                    return;
                // The cast throws ClassCastException if the hosting activity is not a
                // ChannelActivity.
                ChannelActivity channelActivity = (ChannelActivity)getActivity();
                // Duration is in seconds. Playing the live row rewrites
                // the shared item's duration as "00:00:00", which is read as H:M:S. The timer is
                // kept in a field so onDestroyView can cancel it.
                String duration = currentItem.getDuration();
                // A duration without a colon is a plain number of seconds, e.g. "3600" gives
                // 3,600,000 ms.
                long milliseconds = (duration.contains(":") ? EpisodeService.getTotal(duration) : Long.valueOf(duration))*1000;
                liveEndTimer = new CountDownTimer(milliseconds, 1000) {
                    @Override
                    public void onFinish() {
                    }
                    @Override
                    public void onTick(long diff) {
                    }
                }.start();
            }
            @Override
            public void onTick(long diff) {
                String startTimeStr =
                        "Coming Soon: LIVE BROADCAST in " + formatDiff(diff/1000);
                comingSoonTitleTextView.setText(startTimeStr);
            }
        }.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_livetvcountdown, container, false);
        // Fills both text view fields; the unbinder is kept so onDestroyView can clear them.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are nulled here and the timers are cancelled next, so no later tick or finish
        // writes through them.
        unbinder.unbind();
        if (liveEndTimer != null) {
            liveEndTimer.cancel();
            liveEndTimer = null;
        }
        if (liveStartTimer != null) {
            liveStartTimer.cancel();
            liveStartTimer = null;
        }
    }
}
