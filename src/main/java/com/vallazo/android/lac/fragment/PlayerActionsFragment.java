/*
 * Shows the play, restart and watchlist controls for a series or movie, drives playback through
 * the shared music service, and shows that service's ExoPlayer output in a full-screen dialog.
 * setupTracks must run first: it stores the series, track list, saved playstates and user in
 * public fields, and it decides whether the labels offer a start or a resume. playVideo and
 * restartVideo load the list into the service, and playTrack then checks premium access and starts
 * playback at a position in milliseconds. The service reports playing, paused, resumed, seek and
 * completed events by local broadcast, and the receiver uses them to update the current track and
 * restart two handler loops. One loop saves the position and sends segment pings. The other sends
 * activity pings that stop after a set count unless something resets it.
 */
package com.vallazo.android.lac.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.SigninActivity;
import com.vallazo.android.lac.activity.SignupActivity;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.Appconfig;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.EpisodeService;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.AlbumArtCache;
import com.vallazo.android.lac.util.FileHelper;
import com.vallazo.android.lac.util.FontHelper;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps all of its playback state in public fields that lifecycle methods, broadcast events and
 * the two handler loops share. Both handlers are built when the fragment is constructed, so they
 * post to the looper of that thread. onCreate has to run before any method that uses the activity
 * field.
 */
@SuppressWarnings("deprecation")
public class PlayerActionsFragment extends Fragment {
    public static final String TAG = "PlayerActionsFragment";

    /**
     * Values that trackerEvent holds. pingSegment sends the value upper-cased as its event, so
     * "Ended" is sent as "ENDED".
     */
    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_PING = "Ping";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_SEEK = "Seek";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";
    public static final String TRACKER_EVENT_RESUME = "Resume";

    /**
     * updateWatchlistButtons keeps exactly one of the add and remove buttons visible, chosen by
     * isWatchlisted.
     */
    @BindView(R.id.addToWatchlistButton) public RelativeLayout addToWatchlistButton;
    @BindView(R.id.removeFromWatchlistButton) public RelativeLayout removeFromWatchlistButton;
    @BindView(R.id.downloadButton) public RelativeLayout downloadButton;

    @BindView(R.id.playButton) public RelativeLayout playButton;
    @BindView(R.id.playButtonLabel) public TextView playButtonLabel;
    @BindView(R.id.restartButton) public RelativeLayout restartButton;

    /**
     * onCreateView gives each of these icon views the font-awesome typeface, so their text draws
     * as glyphs.
     */
    @BindView(R.id.addIcon) public TextView addIcon;
    @BindView(R.id.removeIcon) public TextView removeIcon;
    @BindView(R.id.downloadIcon) public TextView downloadIcon;
    @BindView(R.id.restartIcon) public TextView restartIcon;

    /**
     * The player view lives in _mainMediaFrame while not in full screen. openFullscreenDialog
     * moves it into the dialog, and closeFullscreenDialog moves it back.
     */
    @BindView(R.id.main_media_frame) public FrameLayout _mainMediaFrame;
    @BindView(R.id.exoplayer) public SimpleExoPlayerView _exoPlayerView;
    @BindView(R.id.exo_controller) public PlaybackControlView _exoControlView;
    @BindView(R.id.exo_fullscreen_icon) public ImageView _exoFullscreenIcon;
    @BindView(R.id.exo_fullscreen_exit_icon) public ImageView _exoFullscreenExitIcon;
    @BindView(R.id.exo_exit_icon) public TextView _exoExitIcon;
    @BindView(R.id.exo_fullscreen_button) public FrameLayout _exoFullscreenButton;
    @BindView(R.id.exo_live_marker) public TextView _exoLiveTextView;
    @BindView(R.id.exo_top_controlbar) public LinearLayout _exoTopControlbar;
    @BindView(R.id.exo_video_title) public TextView _exoVideoTitle;

    @BindView(R.id.spinner) public ProgressBar _spinner;

    /**
     * Texts for playButtonLabel. The Resume and Start Playing forms have the track title appended,
     * for example "Resume " followed by the title.
     */
    public static final String ACTION_PURCHASE_OPTIONS = "Get Access";
    public static final String ACTION_RESUME_MOVIE = "Resume Movie";
    public static final String ACTION_WATCH_MOVIE = "Watch Movie";
    public static final String ACTION_START_PLAYING = "Start Playing";
    public static final String ACTION_RESUME = "Resume";

    /**
     * ButterKnife bindings made in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;
    /**
     * Set in onCreate and used for dialogs, runOnUiThread and the window size, so it is null
     * before onCreate runs.
     */
    public FragmentActivity activity;

    /**
     * Built by initFullscreenDialog during onCreateView. isFullscreen is true only while the
     * player view sits inside this dialog.
     */
    public Dialog fullScreenVideoDialog;
    public boolean isFullscreen = false;

    /**
     * The current selection, filled by setupTracks. The "playing" and "completed" events replace
     * _track and songIndex with the service's current item.
     */
    public VideoCategoryItem _series = null;
    public ArrayList<MediaItem> _tracks = null;
    public MediaItem _track = null;
    public ArrayList<VideoCategoryItem> _seasons = null;
    public VideoCategoryItem _season = null;
    /**
     * Saved positions in whole seconds, one per track. updatePlaystate keeps the most recent entry
     * at index 0.
     */
    public ArrayList<Playstate> _playstates = null;
    public User _user = null;
    public Boolean _subscriptionsEnabled = false;

    /**
     * Analytics labels set on each "playing" event. A track named "Pilot" with id 42 gives the
     * title "Pilot (42)" and the value "42".
     */
    public String _trackableValue = null;
    public String _trackableTitle = null;

    /**
     * Periodically saves the play position. onCreate replaces the 10000 ms start value with the
     * config segment size times 1000.
     */
    public Handler playstateUpdateHandler  = new Handler();
    public int playstateUpdateInterval = 10000;

    /**
     * Stays null until the first broadcast event, and pingSegment sends nothing while it is null.
     */
    public String trackerEvent = null;
    /**
     * The second value last written by updatePlaystate. A value of -1 makes the next run always
     * save, so onResume and the completed event reset it to -1.
     */
    public int lastSavedPlaystate = -1;
    /**
     * Flipped locally by toggleWatchlist as soon as a request is sent, without waiting for the
     * server.
     */
    public Boolean isWatchlisted = false;
    /**
     * True when the track has no saved position of at least 1 second. It makes updatePlayButtons
     * choose a start label over a resume label.
     */
    public Boolean firstPlay = true;
    public int songIndex = 0;

    /**
     * pingActive runs every 60 000 ms and counts currPingActiveTimeout down from 15. It stops at
     * zero unless playTrack, the resumed event or a saved playstate sets the counter back to 15.
     */
    public Handler pingActiveHandler = new Handler();
    public int pingActiveInterval = 60000;
    public int pingActiveTimeout = 15;
    public int currPingActiveTimeout = pingActiveTimeout;
    public Boolean visible = false;


    public PlayerActionsFragment() { }

    /**
     * Adds the series to the watchlist on the server, but only for premium users when
     * subscriptions are enabled. The result is only logged. toggleWatchlist flips the button state
     * whether or not a request was sent.
     */
    private void addToWatchlist() {
        if (_series == null)
            return;

        if (_subscriptionsEnabled && _user != null && _user.getPremium() >= 1) {
            Log.i(TAG, "addToWatchlist");
            final String ktyid = _user.getKtyid();
            final Long seriesId = _series.getId();

            // The raw LinkedHashMap keeps the parameters in insertion order. The path has no host,
            // unlike the capture calls, which prefix appconfig.getCaptureBase().
            Map<String, String> params = new LinkedHashMap();
            params.put("ktyid", ktyid);
            params.put("id", seriesId.toString());
            String url = "/android/ps/watchlist_add.php";
            VideoAPIManager.loadStringData(url, params, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "VideoAPIManager.StringLoaderListener addToWatchlist onFailure");
                }

                @Override
                public void onSuccess(final String response) {
                    Log.i(TAG, "VideoAPIManager.StringLoaderListener addToWatchlist " + response);
                }
            }, getContext());
        }
    }

    /**
     * Undoes openFullscreenDialog and also ends playback. It stops the service player and its
     * notification and cancels both handler loops, so leaving full screen stops the video.
     */
    private void closeFullscreenDialog() {
        Log.i(TAG, "closeFullscreenDialog");
        _exoPlayerView.setVisibility(View.GONE);
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        _mainMediaFrame.addView(_exoPlayerView);
        isFullscreen = false;
        this.fullScreenVideoDialog.dismiss();
        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.GONE);

        // Forces portrait, the reverse of the landscape request that openFullscreenDialog makes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // remove player
        AudioPlayerApp.musicService.stopMusicPlayer();
        AudioPlayerApp.musicService.cancelNotification();

        // Each loop reposts itself, so removing the pending callbacks here ends both loops until
        // an event posts them again.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);
    }

    private void initFullscreenButton() {
        // The same button opens or closes full screen depending on isFullscreen. The exit icon
        // always closes.
        _exoFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    openFullscreenDialog();
                }
                else {
                    closeFullscreenDialog();
                }
            }
        });
        _exoExitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFullscreenDialog();
            }
        });
    }

    private void initFullscreenDialog() {
        // A full-screen, title-less dialog. On back press it first restores the player to the
        // frame while it is in full screen, and then the default back handling of the dialog runs.
        fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (isFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    /**
     * Sends a click event with the position in seconds to the capture server. Nothing is sent when
     * there is no user, no track, a downloaded track or no loaded appconfig.
     */
    private void pingClick(String action, Long id, Integer secs) {
        if (_user == null)
            return;

        if (_track == null || _track.getDownloaded()) {
            return;
        }

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();

        if (appconfig == null) {
            Log.e(TAG, "pingClick, appconfig is null");
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();

        params.put("device", "ANDRO");

        // The redis id is sent Base64-encoded, from the bytes of the platform default charset.
        if (_user.getRedisid() != null)
            params.put(
                    "redisid",
                    Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT)
            );

        if (_user.getChannels() != null)
            params.put("channels", _user.getChannels());

        params.put("id", id.toString());
        params.put("action", action);
        // "1" only when ktyid is not blank after trimming, so a ktyid of "  " gives "0".
        params.put("isauth", _user.getKtyid() != null && _user.getKtyid().trim().length() > 0 ? "1" : "0");
        params.put("appcd", _user.getAppcd());
        params.put("secs", secs.toString());

        Log.i(TAG, "pingClick, id = " + id.toString() + ", secs = " + secs + ", action = " + action);

        String url = appconfig.getCaptureBase() + "/android/ping-click.php";

        VideoAPIManager.capture(url, params, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(final Error error) {
                Log.e(TAG, "pingClick, onFailure");
            }

            @Override
            public void onSuccess(final String response) {
            }
        }, getContext());
    }

    /**
     * Reports a downloaded track as a play and an end at 0 seconds, and then as one segment whose
     * position and segment count are both secs. pingClick itself returns early when _track is a
     * downloaded track.
     */
    private void pingDownloaded(Long id, Integer secs) {
        if (_user == null)
            return;

        Log.i(TAG, "pingDownloaded");
        pingClick("play", id, 0);
        pingClick("ended", id, 0);
        trackerEvent = "Download";
        pingSegment(id, secs, secs);
    }

    /**
     * Sends one watched segment to the capture server. Every guard has to pass: there must be a
     * user, season and track, the track must not be downloaded, the player must not be paused,
     * trackerEvent must be set and appconfig must be loaded. _season is required even though only
     * _series supplies the category.
     */
    private void pingSegment(Long id, Integer secs, Integer segments) {
        if (_user == null)
            return;

        if (_season == null)
            return;

        if (_track == null)
            return;

        if (_track.getDownloaded()) {
            return;
        }

        // Skipping while paused means no segments are reported for time when nothing plays.
        if (AudioPlayerApp.musicService.isPaused()) {
            return;
        }

        if (trackerEvent == null) {
            return;
        }

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
            Log.e(TAG, "pingSegment, appconfig is null");
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();

        params.put("device", "ANDRO");
        params.put("type", "content");

        if (_user.getRedisid() != null)
            params.put(
                    "redisid",
                    Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT)
            );

        // Unlike pingClick and postPlaystate, this request also sends ktyid, Base64-encoded.
        if (_user.getKtyid() != null)
            params.put(
                    "ktyid",
                 Base64.encodeToString(_user.getKtyid().getBytes(), Base64.DEFAULT)
            );

        params.put("id", id.toString());
        Long seriesId = _series.getId();
        params.put("cat", seriesId.toString());
        // For example, trackerEvent "Ping" is sent as "PING".
        String event = trackerEvent.toUpperCase();
        params.put("event", event);
        params.put("secs", secs.toString());
        // updatePlaystate passes the config segment size here, the same number that onCreate turns
        // into the save interval. A size of 10 means one ping about every 10 seconds, each
        // reporting segments of 10.
        params.put("segments", segments.toString());
        params.put("appcd", _user.getAppcd());

        params.put("isauth", _user.getKtyid() != null && _user.getKtyid().trim().length() > 0 ? "1" : "0");
        // The ps and concurrency flags mirror the playstate and device-limit switches in
        // appconfig.
        params.put("ps", appconfig.getPlaystatesEnabled() ? "1" : "0");
        params.put("concurrency", appconfig.getDeviceLimitEnabled() ? "1" : "0");

        Log.i(TAG, "pingSegment, id = " + id.toString() + ", series = " + seriesId.toString() + ", secs = " + secs + ", segments = " + segments);

        String url = appconfig.getCaptureBase() + "/android/ping-segment.php";
        VideoAPIManager.capture(url, params, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(final Error error) {
                Log.e(TAG, "pingSegment, onFailure");
            }

            @Override
            public void onSuccess(final String response) {
            }
        }, getContext());
    }

    /**
     * Records the current track in the premium user's play history for the series. It runs on
     * every "playing" event, right after _track is taken from the service, and dereferences _track
     * without a null check.
     */
    private void postPlayhistory() {
        if (_series == null)
            return;

        if (_subscriptionsEnabled && _user != null && _user.getPremium() >= 1) {
            Log.i(TAG, "postPlayhistory");
            final String ktyid = _user.getKtyid();
            final Long seriesId = _series.getId();

            Map<String, String> params = new LinkedHashMap();
            params.put("ktyid", ktyid);
            params.put("cat", seriesId.toString());
            params.put("id", new Long(_track.getId()).toString());
            String url = "/android/ps/playhistory_content_set.php";
            VideoAPIManager.loadStringData(url, params, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "VideoAPIManager.StringLoaderListener postPlayhistory onFailure");
                }

                @Override
                public void onSuccess(final String response) {
                    Log.i(TAG, "VideoAPIManager.StringLoaderListener postPlayhistory " + response);
                }
            }, getContext());
        }
    }

    /**
     * Saves a position in seconds on the server for premium users. A null, zero or negative
     * position is dropped, so a start at 0 never overwrites a saved value.
     */
    private void postPlaystate(final Integer pos) {
        if (_series == null)
            return;

        if (pos == null || pos <= 0)
            return;

        if (_subscriptionsEnabled && _user != null && _user.getPremium() >= 1) {
            Log.i(TAG, "postPlaystate");
            final String ktyid = _user.getKtyid();
            final Long seriesId = _series.getId();
            final Long trackId = _track.getId();

            Map<String, String> params = new LinkedHashMap();
            params.put("ktyid", ktyid);
            params.put("id", trackId.toString());

            // The raw redis id is sent here, while the capture pings send it Base64-encoded.
            if (_user.getRedisid() != null)
                params.put("redisid", _user.getRedisid());

            params.put("seriesid", seriesId.toString());
            params.put("position", pos.toString());
            String url = "/android/ps/playstate_set.php";
            VideoAPIManager.loadStringData(url, params, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "VideoAPIManager.StringLoaderListener postPlaystate onFailure");
                    // The callback can arrive after the fragment has been detached, when
                    // getActivity() returns null.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "unable to save playstate");
                        }
                    });
                }

                @Override
                public void onSuccess(final String response) {
                }
            }, getContext());
        }
    }

    /**
     * Same premium gate as addToWatchlist. The server response is only logged.
     */
    private void removeFromWatchlist() {
        if (_series == null)
            return;

        if (_subscriptionsEnabled && _user != null && _user.getPremium() >= 1) {
            String ktyid = _user.getKtyid();
            Long seriesId = _series.getId();

            Log.i(TAG, "removeFromWatchlist, ktyid = " + ktyid +
                    ", seriesId = " + seriesId);

            Map<String, String> params = new LinkedHashMap();
            params.put("ktyid", ktyid);
            params.put("id", seriesId.toString());
            String url = "/android/ps/watchlist_remove.php";
            VideoAPIManager.loadStringData(url, params, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "VideoAPIManager.StringLoaderListener removeFromWatchlist onFailure");
                }

                @Override
                public void onSuccess(final String response) {
                    Log.i(TAG, "VideoAPIManager.StringLoaderListener removeFromWatchlist " + response);
                }
            }, getContext());
        }
    }

    /**
     * Sizes the media frame to the screen width at 16:9. The product is computed as an int before
     * becoming a float. Returns early when the frame already has that height.
     */
    private void resizeVideoFrame() {
        Log.i(TAG, "resizeVideoFrame");
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _mainMediaFrame.getLayoutParams();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // For a width of 1080: 1080 * 9 = 9720, and 9720 / 16 gives 607 in integer arithmetic
        // (607.5 truncated), stored as 607.0.
        float height = width * 9 / 16;
        if (height == _mainMediaFrame.getHeight()) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = (int) height;
        _mainMediaFrame.setLayoutParams(layoutParams);
        ViewTreeObserver viewTreeObserver = _mainMediaFrame.getViewTreeObserver();
    }

    /**
     * Marks the current track finished. Its position becomes the track total, which is posted to
     * the server and written to both the in-memory and the file copy of the playstates, when
     * playstates are loaded (premium users only).
     */
    private void updateFinishedEpisode() {
        Log.i(TAG, "updateFinishedEpisode, seconds = " + _track.getTotal());

        // The track total becomes the saved position, and postPlaystate skips it when the total is
        // zero or less.
        int pos = _track.getTotal();

        postPlaystate(pos);

        if (_playstates == null)
            return;

        // Only the first entry with the track's id is changed. When no entry matches, the list is
        // still written back unchanged.
        Iterator itr = _playstates.iterator();
        while (itr.hasNext()) {
            Playstate playstate = (Playstate)itr.next();
            if (playstate.getId() == _track.getId()) {
                playstate.setPosition(pos);
                break;
            }
        }

        // save playstates locally
        if (getActivity() != null) {
            KatapyChannelApplication.getInstance(getActivity()).setPlaystates(_playstates);
            FileHelper.writeToFile(Playstate.toJSON(_playstates), "playstates.json", getActivity().getApplicationContext());
        }
        else {
            Log.e(TAG, "updateFinishedEpisode, unable to save playstates without activity context");
        }
    }

    /**
     * Asks the server whether this user's device count is over the limit. Null arguments are only
     * logged and the request is still sent. The redisid parameter is read from _user, not from
     * mredisid.
     */
    public void checkDeviceLimit(String mktyid, String mredisid) {
        if (mktyid == null) {
            Log.e(TAG, "checkDeviceLimit no ktyid");
        }
        if (mredisid == null) {
            Log.e(TAG, "checkDeviceLimit no redisid");
        }

        Log.i(TAG, "checkDeviceLimit for user " + mktyid + " redisid " + mredisid);
        Map<String, String> params = new LinkedHashMap();

        final String ktyid = mktyid;

        params.put("ktyid", ktyid);
        params.put("redisid", _user.getRedisid());

        String url = "/android/bin/check_device_limit.php";

        VideoAPIManager.loadStringData(url, params, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(final Error error) {
                Log.e(TAG, "checkDeviceLimit onFailure");
            }

            @Override
            public void onSuccess(final String response) {
                Log.i(TAG, "checkDeviceLimit onSuccess" + response);
                // The response is HTML-unescaped, Base64-decoded and read as UTF-8. Only the exact
                // text "success" passes, and any other decoded text, including an empty one, shows
                // the limit dialog. Base64.decode throws IllegalArgumentException on malformed
                // input.
                byte[] data = Base64.decode(Html.fromHtml(response).toString(), Base64.DEFAULT);
                String value = new String(data, StandardCharsets.UTF_8);

                if (value.equals("success")) {
                    Log.i(TAG, "checkDeviceLimit exceeds=false");
                }
                else {
                    Log.i(TAG, "checkDeviceLimit exceeds=true");
                    // The dialog must be built on the UI thread, and this callback is not assumed
                    // to run there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceLimitExceeded();
                        }
                    });
                }
            }
        }, getContext());
    }

    public void closeFullscreenPlayer(View view) {
        Log.i(TAG, "closeFullscreenPlayer");
        // Public way to leave full screen, which also stops playback and cancels both loops.
        closeFullscreenDialog();
    }

    public void download(View view) {
        Log.i(TAG, "download");
    }

    /**
     * Returns the saved position in seconds for a track. It returns -1 for non-premium users, when
     * subscriptions are off, when no playstates are loaded, or when the track has no entry. The
     * first matching entry wins.
     */
    public int getPlaystate(long trackId) {
        Log.i(TAG, "getPlaystate for track id " + trackId);

        if (!_subscriptionsEnabled || _user == null || _user.getPremium() < 1) {
            return -1;
        }

        if (_playstates == null) {
            return -1;
        }

        Iterator itr = _playstates.iterator();
        int pos = -1;

        while (itr.hasNext()) {
            Playstate playstate = (Playstate)itr.next();
            if (playstate.getId() == trackId) {
                pos = playstate.getPosition();
                break;
            }
        }

        return pos;
    }

    public void hidePlayButtons() {
        playButton.setVisibility(View.GONE);
        restartButton.setVisibility(View.GONE);
    }

    /**
     * appconfig is dereferenced without a null check, so it must already be loaded when the
     * fragment is created. A segment size of 10 gives a save interval of 10 000 ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        activity = this.getActivity();

        playstateUpdateInterval = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize() * 1000;

        // Registered here and removed in onDestroy, so the receiver lives through pause and
        // resume. The visible flag and isVisible() filter out events while the fragment is paused
        // or hidden.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));

        visible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_playeractions, container, false);

        // The bound view fields stay null until this runs, which is why several update methods
        // check for null.
        unbinder = ButterKnife.bind(this, view);

        addIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));
        removeIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));
        restartIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));
        downloadIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));
        _exoExitIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));

        _exoLiveTextView.setVisibility(View.GONE);

        _mainMediaFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });

        // exoplayer
        initFullscreenDialog();
        initFullscreenButton();

        // The fast-forward and rewind controls each step by 15 seconds.
        _exoControlView.setFastForwardIncrementMs(15000);
        _exoControlView.setRewindIncrementMs(15000);
        // Routes the player view's controls to the music service rather than to the player
        // directly, so the service stays the one owner of playback state.
        _exoControlView.setControlDispatcher(new PlaybackControlView.ControlDispatcher() {
            @Override
            public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
                Log.i(TAG, "dispatchSeekTo " + positionMs);
                // Negative positions are refused. Accepted ones are narrowed to int milliseconds,
                // which cover about 24.8 days.
                if (positionMs >= 0) {
                    AudioPlayerApp.musicService.seekTo(new Long(positionMs).intValue());
                    return true;
                }
                return false;
            }

            @Override
            public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                Log.i(TAG, "dispatchSetPlayWhenReady " + playWhenReady);
                // A play request becomes unpausePlayer and a pause request becomes pausePlayer.
                // The return value echoes the request.
                if (!playWhenReady) {
                    AudioPlayerApp.musicService.pausePlayer();
                }
                else {
                    AudioPlayerApp.musicService.unpausePlayer();
                }

                return playWhenReady;
            }

            @Override
            public boolean dispatchSetRepeatMode(Player player, int repeatMode) {
                Log.i(TAG, "dispatchSetRepeatMode");
                return false;
            }

            @Override
            public boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled) {
                Log.i(TAG, "dispatchSetShuffleModeEnabled");
                return shuffleModeEnabled;
            }

            @Override
            public boolean dispatchStop(Player player, boolean reset) {
                Log.i(TAG, "dispatchStop " + reset);
                // Stop only pauses the service player and leaves its media loaded.
                AudioPlayerApp.musicService.pausePlayer();
                return reset;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Unregisters the receiver registered in onCreate, using the activity saved then.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        // Relies on the dialog that onCreateView built.
        fullScreenVideoDialog.dismiss();

        // For example, 95 750 ms is saved as 95, and playVideo(null) later resumes at 95 000 ms.
        if (AudioPlayerApp.musicService != null) {
            // The position is in ms and is stored as whole seconds.
            // playVideo(null) later multiplies it back by 1000.
            int seconds = new Long(AudioPlayerApp.musicService.getPosition() / 1000).intValue();
            Log.i(TAG, "onDestroy, resumePosition = " + seconds);
            KatapyChannelApplication.getInstance(getContext()).setResumePosition(seconds);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, so later callbacks rely on the null checks in
        // the update methods.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        // Both loops stop. With visible false, the receiver also ignores events and
        // updatePlaystate returns without rescheduling.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        visible = false;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        Boolean adjusted = false;
        if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
            adjusted = AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing;
        }

        // -1 makes the first run after resuming save whatever position the service reports.
        lastSavedPlaystate = -1;

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        // Restarts the save loop at once. The ping counter is reset to 15, but pingActive itself
        // restarts only through playTrack or a resumed event.
        playstateUpdateHandler.post(updatePlaystate);

        currPingActiveTimeout = pingActiveTimeout;

        visible = true;
    }

    /**
     * Moves the player view into the dialog, titles it, shows it and asks for landscape. _series
     * and _track must both be set.
     */
    public void openFullscreenDialog() {
        Log.i(TAG, "openFullscreenDialog");
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        this.fullScreenVideoDialog.addContentView(_exoPlayerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.VISIBLE);
        _exoPlayerView.setVisibility(View.VISIBLE);

        String trackTitle;

        // A movie whose track season is "Feature Film" is titled with the series name. Other
        // tracks use their own name, prefixed by the short season and episode label when that
        // label is not empty.
        if ("movie".equals(_series.getType()) && "Feature Film".equals(_track.getSeasonNm())) {
            trackTitle = Html.fromHtml(_series.getNm()).toString();
        }
        else {
            trackTitle = Html.fromHtml(_track.getNm()).toString();
            String sectionNum = EpisodeService.getSeasonEpisodeShortName(
                    Html.fromHtml(_track.getSeasonNm()).toString(),
                    _track.getEpisodeNum());
            if (sectionNum.length() > 0)
                trackTitle = sectionNum + " " + trackTitle;
        }
        _exoVideoTitle.setText(trackTitle);

        isFullscreen = true;
        this.fullScreenVideoDialog.show();

        // An existing reverse-landscape request is kept, and only other orientations are switched
        // to landscape.
        int orientation = getActivity().getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE &&
                orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Starts the service at pos milliseconds, where a negative pos means "use the saved position".
     * Users without premium access get a dialog instead. Its GET ACCESS button opens sign-up, and
     * it adds SIGN IN when nobody is logged in.
     */
    public void playTrack(int pos) {
        Log.i(TAG, "playTrack");

        if (!KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(_series)) {
            String dialogMessage = getContext().getResources().getString(R.string.sign_up_dialog_message);
            Boolean isLoggedIn = KatapyChannelApplication.getInstance(getContext()).isLoggedIn();
            // Logged-in users without access see the activation message instead of the sign-up
            // one.
            if (isLoggedIn)
                dialogMessage = getContext().getResources().getString(R.string.activate_message);
            String dialogTitle = getContext().getResources().getString(R.string.app_name);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(dialogMessage)
                    .setTitle(dialogTitle);
            builder.setPositiveButton("GET ACCESS",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(TAG, "playTrack, clicked get access");
                            Intent intent = new Intent(activity, SignupActivity.class);
                            startActivity(intent);
                        }
                    });
            if (!KatapyChannelApplication.getInstance(getContext()).isLoggedIn()) {
                builder.setNeutralButton("SIGN IN",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "playTrack, clicked sign in");
                                Intent intent = new Intent(activity, SigninActivity.class);
                                startActivity(intent);
                            }
                        });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        // The ping counter is reset before pingActive is reposted, so a new play gets the full 15
        // pings.
        currPingActiveTimeout = pingActiveTimeout;

        pingActiveHandler.removeCallbacks(pingActive);
        pingActiveHandler.post(pingActive);

        // Without playstates there is nothing to look up, so playback starts at 0 ms.
        if (pos < 0 && _playstates == null) {
            Log.i(TAG, "playTrack, playstates are null");
            AudioPlayerApp.musicService.playSong(0, false);
            AudioPlayerApp.mainMenuHasNowPlayingItem = true;
            return;
        }

        if (pos < 0) {
            // getPlaystate returns seconds. A result of -1 becomes -1000 and is clamped to 0 below.
            pos = getPlaystate(_track.getId()) * 1000;
            Log.i(TAG, "playTrack after getPlaystate " + pos);
        }
        if (pos < 0)
            pos = 0;

        Log.i(TAG, "playTrack " + pos);
        // mainMenuHasNowPlayingItem is set after every start, and onResume reads it.
        AudioPlayerApp.musicService.playSong(pos, false);
        AudioPlayerApp.mainMenuHasNowPlayingItem = true;
    }

    /**
     * With a null view, playVideo resumes from the now-playing link: it attaches the player, opens
     * full screen and plays from the stored resume position in seconds times 1000. With a view, it
     * plays from the saved playstate. The device-limit check runs on its own and may pause
     * playback later.
     */
    public void playVideo(View view) {
        Log.i(TAG, "playVideo, songIndex = " + songIndex);

        // check user's device limit
        if (_subscriptionsEnabled && _user != null && _user.getPremium() > 0) {
            if (_user.getRedisid() != null) {
                checkDeviceLimit(_user.getKtyid(), _user.getRedisid());
            }
        }

        // The service must hold this list and index before playTrack calls playSong.
        setupTracksInMusicService(_tracks, songIndex);

        if (view == null) {
            Log.i(TAG, "playVideo, resume from now playing link");
            // When the player view is not bound, the tracks are still loaded but nothing starts.
            if (_exoPlayerView != null) {
                _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
                openFullscreenDialog();
                int pos = KatapyChannelApplication.getInstance(getContext()).getResumePosition();
                Log.i(TAG, "playVideo, resumePosition = " + pos);
                playTrack(pos * 1000);
            }
        }
        else {
            // The full-screen dialog is opened later, by the "playing" event handler.
            playTrack(-1);
        }
    }

    public void restartVideo(View view) {
        Log.i(TAG, "restart, songIndex = " + songIndex);

        // playTrack(0) is never negative, so it bypasses the saved-position lookup and starts at
        // the beginning.
        setupTracksInMusicService(_tracks, songIndex);

        playTrack(0);
    }

    public void setFirstPlay(Boolean _firstPlay) {
        firstPlay = _firstPlay;
    }

    /**
     * May be called off the main thread, so the button update is posted to the UI thread.
     */
    public void setIsWatchlisted(Boolean _isWatchlisted) {

        isWatchlisted = _isWatchlisted;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                updateWatchlistButtons();
            }
        });
    }

    /**
     * Gives the service's notification a poster bitmap. With a poster URL, it fetches the image
     * into the cache when the big image is missing. Without one it treats the series as offline
     * and loads the downloaded poster file found by series name.
     */
    public void setupAlbumArtForNotifications() {
        if (_series.getPoster() != null) {
            String posterURL = Html.fromHtml(_series.getPoster()).toString();
            AlbumArtCache artCache = AlbumArtCache.getInstance();
            if (artCache.getBigImage(posterURL) == null) {
                Log.i(TAG, "setupAlbumArtForNotifications art is null");
                if (getActivity() == null)
                    return;
                File imageFile = getActivity().getFileStreamPath(
                        posterURL.substring(posterURL.lastIndexOf('/') + 1, posterURL.length()));
                final String localPath = imageFile.getAbsolutePath();
                artCache.fetch(posterURL, localPath, new AlbumArtCache.FetchListener() {
                    @Override
                    public void onError(String imageURL, Exception e) {
                        Log.e(TAG, "setupAlbumArtForNotifications onError");
                        if (e != null)
                            e.printStackTrace();
                    }

                    @Override
                    public void onFetched(String imageURL, Bitmap bitmap, Bitmap originalBitmap) {
                        Log.i(TAG, "setupAlbumArtForNotifications onFetched");
                        if (getActivity() == null)
                            return;
                        // Ignores results for any other URL, so the art always matches this
                        // series' poster.
                        if (imageURL.equals(posterURL)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "setupAlbumArtForNotifications onFetched, setAlbumArt");
                                    AudioPlayerApp.musicService.setAlbumArt(bitmap);
                                }
                            });
                        }
                    }
                });
            }
            else {
                Log.i(TAG, "setupAlbumArtForNotifications art is not null");
            }
        }
        else {
            Log.i(TAG, "setupAlbumArtForNotifications offline mode, lookup image for series " + _series.getNm());

            File posterFile = AudioPlayerApp.downloadService.scanSeriesPosterFile(_series.getNm());
            if (posterFile != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps full colour for the notification art.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                FileInputStream fis;
                try {
                    fis = new FileInputStream(posterFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                    // The bitmap is cached under the series name, so later lookups can find it
                    // without a URL.
                    AlbumArtCache.getInstance().setByName(_series.getNm(), bitmap);
                    AudioPlayerApp.musicService.setAlbumArt(bitmap);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Unable to find poster for series " + _series.getNm());
                }
            }
            else {
                Log.i(TAG, "unable to locate posterFile for " + _series.getNm());
            }
        }
    }

    /**
     * Stores the whole selection and then works out the resume state. This must run after
     * onCreate, because it posts through activity, and before playVideo, whose lookups and titles
     * read these fields.
     */
    public void setupTracks(VideoCategoryItem series, ArrayList<VideoCategoryItem> seasons,
                            VideoCategoryItem season,
                            ArrayList<MediaItem> tracks, MediaItem track,
                            int songIndex, ArrayList<Playstate> playstates, User user, Boolean subscriptionsEnabled) {
        this._series = series;
        this._seasons = seasons;
        this._season = season;
        this._tracks = tracks;
        this._track = track;
        this.songIndex = songIndex;
        this._playstates = playstates;
        this._user = user;
        this._subscriptionsEnabled = subscriptionsEnabled;

        // The fields have to be assigned first, because getPlaystate reads _subscriptionsEnabled,
        // _user and _playstates. The result can be -1, and it is written into the track as-is.
        int currentResumePosition = getPlaystate(track.getId());
        Log.i(TAG, "setupTracks, track = " + track.getNm() + ", season = "+ track.getSeasonNm() + ", position = " + currentResumePosition);
        track.setPosition(currentResumePosition);
        // A saved position of 0 or -1 counts as a first play, while 30 leads to a resume label.
        firstPlay = currentResumePosition < 1;

        setupAlbumArtForNotifications();

        // The labels are updated on the UI thread, since the caller's thread is not assumed to be
        // the main one.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                updatePlayButtons();
                updateDownloadButton();
            }
        });
    }

    public void setupTracksInMusicService(ArrayList<MediaItem> tracks, int songIndex) {
        Log.i(TAG, "setupTracksInMusicService, songIndex = " + songIndex);

        // The list is set before the index, so that setSong picks from the new list.
        AudioPlayerApp.musicService.setList(tracks);
        AudioPlayerApp.musicService.setSong(songIndex);
    }

    /**
     * Shows the configured device-limit message and pauses playback straight away. Pressing Ok
     * finishes the hosting activity.
     */
    public void showDeviceLimitExceeded() {
        String dialogMessage = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getAppconfig().getDeviceLimitAlert();
        String dialogTitle = "Device Limit Exceeded";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogMessage)
                .setTitle(dialogTitle);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i(TAG, "exceeds=true close");
                        activity.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        if (AudioPlayerApp.musicService != null)
            AudioPlayerApp.musicService.pausePlayer();
    }

    public void toggleWatchlist(View view) {
        Log.i(TAG, "toggleWatchlist");
        // The request depends on the state before the flip. For non-premium users no request is
        // sent, but the buttons still flip.
        if (isWatchlisted) {
            removeFromWatchlist();
        }
        else {
            addToWatchlist();
        }

        isWatchlisted = !isWatchlisted;

        updateWatchlistButtons();
    }

    public void updateDownloadButton() {
        Log.i(TAG, "updateDownloadButton");
        // downloadButton is null before binding and after onDestroyView.
        if (downloadButton == null)
            return;

        if (EpisodeService.isMovie(_series) && _user != null) {
            downloadButton.setVisibility(View.GONE);
        }
        else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the main button label. Users without access see "Get Access" and no restart. Movies
     * offer "Resume Movie" only to a logged-in user with a saved position whose track is not
     * finished. Episodes offer "Resume" plus the title to a logged-in user with a saved position,
     * and "Start Playing" plus the title otherwise.
     */
    public void updatePlayButtons() {
        Log.i(TAG, "updatePlayButtons");

        // With no user the label keeps its layout text and the play button's visibility is left
        // unchanged.
        if (_user == null)
            return;

        if (playButtonLabel == null)
            return;

        // Logged-in means ktyid is not blank after trimming, the same test that sets isauth in the
        // pings.
        Boolean isLoggedIn = _user.getKtyid() != null && _user.getKtyid().trim().length() > 0;
        Log.i(TAG, "updatePlayButtons, isLoggedIn = " + isLoggedIn + ", " + _user.getKtyid());

        if (!KatapyChannelApplication.getInstance(getContext()).isAuthorizedForPremium(_series)) {
            playButtonLabel.setText(ACTION_PURCHASE_OPTIONS);
            restartButton.setVisibility(View.GONE);
        } else if (EpisodeService.isMovie(_series)) {
            Log.i(TAG, "updatePlayButtons, firstPlay = " + firstPlay);
            Log.i(TAG, "updatePlayButtons, isFinished = " + EpisodeService.isEpisodeFinished(_track));
            if (isLoggedIn && !firstPlay && !EpisodeService.isEpisodeFinished(_track)) {
                playButtonLabel.setText(ACTION_RESUME_MOVIE);
                if (restartButton != null)
                    restartButton.setVisibility(View.VISIBLE);
            } else {
                playButtonLabel.setText(ACTION_WATCH_MOVIE);
                restartButton.setVisibility(View.GONE);
            }
        }
        else {
            String trackTitle = Html.fromHtml(_track.getNm()).toString();
            String sectionNum = EpisodeService.getSeasonEpisodeShortName(
                    Html.fromHtml(_track.getSeasonNm()).toString(),
                    _track.getEpisodeNum()
            );
            // The short label is prefixed only when EpisodeService returns a non-empty one.
            if (sectionNum.length() > 0)
                trackTitle = sectionNum + " " + trackTitle;
            if (isLoggedIn && !firstPlay) {
                playButtonLabel.setText(ACTION_RESUME + " " + trackTitle.trim());
                restartButton.setVisibility(View.VISIBLE);
            }
            else {
                playButtonLabel.setText(ACTION_START_PLAYING + " " + trackTitle.trim());
                restartButton.setVisibility(View.GONE);
            }
        }
        playButton.setVisibility(View.VISIBLE);
    }

    public void updateWatchlistButtons() {
        // The watchlist buttons are unbound before onCreateView and after onDestroyView.
        if (addToWatchlistButton == null)
            return;

        if (isWatchlisted) {
            addToWatchlistButton.setVisibility(View.GONE);
            removeFromWatchlistButton.setVisibility(View.VISIBLE);
        } else {
            addToWatchlistButton.setVisibility(View.VISIBLE);
            removeFromWatchlistButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns service broadcasts into state changes. It acts only while the fragment is both shown
     * (isVisible()) and resumed (visible), and reads the event name from the intent extra.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (!isVisible())
                return;

            if (!visible)
                return;

            Log.i(TAG, "onReceive Broadcastevent");
            String event = intent.getStringExtra("x_japan");
            // When a track ends, the end is pinged, the track is marked finished, the service's
            // current item is adopted and the save loop is stopped until the next playing event.
            if (event == "completed") {
                Log.i(TAG, "onReceive Broadcastevent completed");
                trackerEvent = TRACKER_EVENT_COMPLETE;
                // The position is read before updateFinishedEpisode runs, so the ended ping
                // reports the last saved second, not the total.
                Integer seconds = getPlaystate(_track.getId());
                if (seconds < 0)
                    seconds = 0;
                pingClick("ended", _track.getId(), seconds);
                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_COMPLETE, _trackableTitle, _trackableValue);
                updateFinishedEpisode();

                // The service may already point at the next item, so the fragment follows its item
                // and index.
                _track = AudioPlayerApp.musicService.currentMediaItem;
                songIndex = AudioPlayerApp.musicService.currentSongPosition;

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                lastSavedPlaystate = -1;
            }
            else if (event == "paused") {
                Log.i(TAG, "onReceive Broadcastevent paused");
                trackerEvent = TRACKER_EVENT_PAUSE;
                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_PAUSE, _trackableTitle, _trackableValue);

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);
            }
            else if (event == "playing") {
                Log.i(TAG, "onReceive Broadcastevent playing item " + AudioPlayerApp.musicService.currentSongPosition);

                // Adopts whatever the service is playing, which may differ from the track that
                // setupTracks chose.
                _track = AudioPlayerApp.musicService.currentMediaItem;
                songIndex = AudioPlayerApp.musicService.currentSongPosition;

                String name = Html.fromHtml(_track.getNm()).toString();
                _trackableTitle = name + " (" + _track.getId() + ")";
                _trackableValue = new Long(_track.getId()).toString();

                trackerEvent = TRACKER_EVENT_PLAY;

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                // The first save waits one full interval, so a track that has just started is not
                // saved at 0 seconds.
                playstateUpdateHandler.postDelayed(updatePlaystate, playstateUpdateInterval);

                Integer seconds = getPlaystate(_track.getId());
                if (seconds == null || seconds < 0)
                    seconds = 0;
                // A play ping reports the saved position in seconds, or 0 when none exists.
                pingClick("play", _track.getId(), seconds);
                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_PLAY, _trackableTitle, _trackableValue);

                // update ui with track info
                _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
                // Every playing event opens full screen, including the first start after playVideo
                // with a view.
                openFullscreenDialog();
                postPlayhistory();

            }
            else if (event == "resumed") {
                Log.i(TAG, "onReceive Broadcastevent resume");
                // A resume restarts both loops and the full ping count.
                trackerEvent = TRACKER_EVENT_RESUME;
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                // reset activity pingCurrentTimeout
                currPingActiveTimeout = pingActiveTimeout;

                pingActiveHandler.removeCallbacks(pingActive);
                pingActiveHandler.post(pingActive);

                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_RESUME, _trackableTitle, _trackableValue);
            }
            else if (event.equals("seek")) {
                // A seek saves the new position right away.
                trackerEvent = TRACKER_EVENT_SEEK;

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                // check for seconds < 10, log event
                int seconds = new Long(AudioPlayerApp.musicService.getPosition() / 1000).intValue();
                // Seeking to under 10 seconds also counts as a play, so a seek to 0:05 sends a
                // play ping with secs 5.
                if (seconds < 10)
                    pingClick("play", _track.getId(), seconds);
            }
        }
    };


    public Runnable updatePlaystate = new Runnable() {
        @Override
        public void run() {

            // Saves the position, sends a segment ping and reschedules itself. It returns without
            // rescheduling when there is no user, the fragment is paused, there is no service or
            // current item, the service's item differs from _track, or the track is a preview. An
            // event has to restart the loop after any of those.
            Log.i(TAG, "updatePlaystate");

            if (_user == null)
                return;

            // return if fragment is no longer visible
            if (!visible) {
                return;
            }

            if (AudioPlayerApp.musicService == null)
                return;

            if (AudioPlayerApp.musicService.currentMediaItem == null)
                return;

            // A mismatch ends the loop, so it never saves another track's position under _track.
            if (AudioPlayerApp.musicService.currentMediaItem.getId() != _track.getId())
                return;

            if (EpisodeService.isPreview(_track))
                return;

            // While paused the loop keeps ticking without saving, so it goes on by itself once
            // playback resumes.
            if (AudioPlayerApp.musicService.isPaused()) {
                playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
                return;
            }

            // Milliseconds are truncated to whole seconds, so 10 999 ms gives 10. When that equals
            // lastSavedPlaystate the run only reschedules, which skips duplicate saves while the
            // position stays the same.
            int seconds = new Long(AudioPlayerApp.musicService.getPosition() / 1000).intValue();
            Log.i(TAG, "updatePlaystate, track = " + _track.getNm() + ", seconds = " + seconds);

            // track progress
            if (lastSavedPlaystate == seconds) {
                // don't do anything
                playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
                return;
            }
            else
                lastSavedPlaystate = seconds;

            // log event to datacapture api
            trackerEvent = TRACKER_EVENT_PING;

            // The segment size is read on every run and sent as the segment count. The interval
            // still uses the value read in onCreate.
            int segmentSize = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize();

            pingSegment(_track.getId(), seconds, segmentSize);

            // save to persistent store
            if (_playstates != null) {
                // replace any stored playstate of this track with the current one
                Iterator itr = _playstates.iterator();
                while (itr.hasNext()) {
                    Playstate playstate = (Playstate)itr.next();
                    if (playstate.getId() == _track.getId()) {
                        // Removing through the list is done only once, right before break, so the
                        // iterator is never advanced after the change and throws no
                        // ConcurrentModificationException.
                        _playstates.remove(playstate);
                        break;
                    }
                }

                Playstate playstate = new Playstate();
                playstate.setId(_track.getId());
                playstate.setPosition(seconds);
                playstate.setSeriesId(_series.getId());
                playstate.setTotal(_track.getTotal());
                // Index 0 keeps the newest entry first, and first-match lookups in getPlaystate
                // find it.
                _playstates.add(0, playstate);

                // After detach, the list is updated in memory but not persisted.
                if (getActivity() != null) {
                    KatapyChannelApplication.getInstance(getActivity()).setPlaystates(_playstates);
                    FileHelper.writeToFile(Playstate.toJSON(_playstates), "playstates.json", getActivity().getApplicationContext());
                }
                else {
                    Log.e(TAG, "updatePlaystates, unable to save playstates without activity context");
                }
            }

            // Each real save sets the counter back to 15, so activity pings continue for as long
            // as the position keeps advancing.
            currPingActiveTimeout = pingActiveTimeout;

            // reschedule
            playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
        }
    };


    /**
     * Sends an activity ping with country and app code, then counts down. From a full count of 15,
     * with no resets, it runs at 0, 60, … 840 seconds and stops after the fifteenth ping. A
     * missing user, a missing or downloaded track, or no appconfig ends the loop without a ping.
     */
    public Runnable pingActive = new Runnable() {
        @Override
        public void run() {
            if (_user == null)
                return;

            if (_track == null || _track.getDownloaded()) {
                return;
            }

            Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
            if (appconfig == null) {
                Log.e(TAG, "pingActive, appconfig is null");
                return;
            }

            Log.i(TAG, "pingActive, send");

            Map<String, String> params = new LinkedHashMap<>();

            params.put("device", "ANDRO");

            if (_user.getRedisid() != null)
                params.put(
                        "redisid",
                        Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT)
                );

            params.put("country", _user.getCountry());
            params.put("appcd", _user.getAppcd());

            String requestUrl = appconfig.getCaptureBase() + "/android/ping-active.php";
            VideoAPIManager.capture(requestUrl, params, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "pingActive, onFailure");
                }

                @Override
                public void onSuccess(final String response) {
                }
            }, getContext());

            // The counter drops after the request is queued, so the ping that reaches zero is
            // still sent.
            currPingActiveTimeout--;

            // Only the value 0 stops the loop. Every reset sets the counter back to 15 before any
            // repost.
            if (currPingActiveTimeout == 0)
                return;

            // reschedule
            pingActiveHandler.postDelayed(this, pingActiveInterval);
        }
    };

}
