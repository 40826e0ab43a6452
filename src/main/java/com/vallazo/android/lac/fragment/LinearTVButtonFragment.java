/*
 * Shows a "watch live TV" button for one channel episode and plays it as a live stream in a
 * full-screen landscape dialog. The fragment uses the app-wide music service and its ExoPlayer.
 * loadTrack builds the channel and tracking strings from an episode. playLinearTV may check the
 * device limit, hands a one-item live list to the service and starts it. The service reports its
 * state through a local broadcast, which mMessageReceiver turns into tracking events, the
 * full-screen switch and restarts of two Handler loops. updatePlaystate sends segment pings once
 * per configured segment, and pingActive sends a limited run of one-minute activity pings.
 * Lifecycle callbacks and closing full screen stop both loops.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ChannelActivity;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.Appconfig;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.AlbumArtCache;
import com.vallazo.android.lac.util.FontHelper;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinearTVButtonFragment extends Fragment {
    public static final String TAG = "LinearTVButtonFrag";

    /**
     * Set as the button label by loadTrack and also given as the name of the live item in
     * setupTracksInMusicService.
     */
    public static final String BUTTON_TITLE_WATCH_TV = "WATCH LIVE TV";
    public static final String STATUS_NOW_PLAYING = "Now Playing";

    /**
     * trackerEvent holds the last of these that was sent, and pingSegment sends nothing while it
     * is still null.
     */
    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_RESUME = "Resume";
    public static final String TRACKER_EVENT_SEEK = "Seek";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";
    public static final String TRACKER_EVENT_PING = "Ping";

    public ArrayList<MediaItem> schedule = null;

    /**
     * Set by loadTrack and changed in place by setupTracksInMusicService; pingClick and
     * pingSegment return early while it is null.
     */
    public MediaItem currentItem = null;
    /**
     * Rebuilt from the episode by loadTrack; its id is the "id" sent in click and segment pings,
     * and its name is the full-screen title.
     */
    public VideoCategoryItem channel = null;
    public User _user = null;
    public boolean isFullscreen = false;
    /**
     * Derived in loadTrack: a channel named "News" with episode number "7" gives title "News (7)"
     * and value "7".
     */
    public String _trackableValue = null;
    public String _trackableTitle = null;

    /* for user playstates and pings */
    public Handler playstateUpdateHandler = new Handler();
    /**
     * Default of 10 s; onCreate and openFullscreenDialog replace it with the config segment size
     * in milliseconds.
     */
    public int playstateUpdateInterval = 10000;
    /**
     * Set to Play by the "playing" broadcast, to Resume by "resumed", and to Ping after each
     * segment ping.
     */
    public String trackerEvent = null; // last tracker event sent

    public Handler pingActiveHandler = new Handler();
    public int pingActiveInterval = 1000 * 60;

    public int pingActiveTimeout = 15; // stop pinging this after N mins
    /**
     * Countdown for pingActive, reset to pingActiveTimeout on play, resume, onResume and each
     * segment ping. After a reset to 15, pingActive sends at once and then each minute, and it
     * stops after the 15th send, when the count reaches 0.
     */
    public int currPingActiveTimeout = 15;
    /**
     * Set true by onCreate and onResume and false by onPause and onDestroy; the receiver and
     * updatePlaystate do nothing while it is false.
     */
    public Boolean visible = false;

    /**
     * Captured in onCreate and used for unregistering, dialogs and runOnUiThread in callbacks.
     */
    public FragmentActivity activity;
    public Unbinder unbinder;

    @BindView(R.id.playButtonLabel)
    public TextView playButtonTextView;


    /**
     * Bound by ButterKnife in onCreateView; these are the player view and parts of its controller
     * layout.
     */
    @BindView(R.id.main_media_frame) public FrameLayout _mainMediaFrame;
    @BindView(R.id.exoplayer) public SimpleExoPlayerView _exoPlayerView;
    @BindView(R.id.exo_controller) public PlaybackControlView _exoControlView;
    @BindView(R.id.exo_fullscreen_button) public FrameLayout _exoFullscreenButton;
    @BindView(R.id.exo_fullscreen_icon) public ImageView _exoFullscreenIcon;
    @BindView(R.id.exo_fullscreen_exit_icon) public ImageView _exoFullscreenExitIcon;

    @BindView(R.id.exo_top_controlbar) public LinearLayout _exoTopControlbar;
    @BindView(R.id.exo_buttons) public LinearLayout _exoButtons;
    @BindView(R.id.exo_video_title) public TextView _exoVideoTitle;
    @BindView(R.id.exo_exit_icon) public TextView _exoExitIcon;

    @BindView(R.id.progress_spinner) public ProgressBar progressSpinner;

    @BindView(R.id.exo_ffwd) public ImageButton _exoFfwdButton;
    @BindView(R.id.exo_progress) public DefaultTimeBar _exoProgressBar;
    @BindView(R.id.exo_duration) public TextView _exoDurationTextView;
    @BindView(R.id.exo_position) public TextView _exoPositionTextView;

    @BindView(R.id.overlayLayout) public LinearLayout overlayLayout;

    /**
     * Built in onCreateView. While full screen, _exoPlayerView is moved into this dialog, and on
     * close it goes back into _mainMediaFrame.
     */
    public Dialog fullScreenVideoDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy; the service state arrives in the
     * "x_japan" extra.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Both the fragment's own isVisible and the visible flag must hold, so broadcasts are
            // dropped while the fragment is hidden or paused.
            if (!isVisible()) {
                return;
            }

            if (!visible) {
                return;
            }

            Log.i(TAG, "onReceive Broadcastevent");

            // take the status and change content of track info layout
            String status = intent.getStringExtra("x_japan");
            if (status == "completed") {
                Log.i(TAG, "onReceive Broadcastevent completed");
            } else if (status == "paused") {
                Log.i(TAG, "onReceive Broadcastevent paused");
                // Runs one playstate update now; while the service is paused, updatePlaystate only
                // reschedules itself.
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);
            } else if (status == "playing") {
                Log.i(TAG, "onReceive Broadcastevent playing item " + AudioPlayerApp.musicService.currentSongPosition);

                // The first segment ping waits one full interval; removing pending callbacks first
                // keeps a single loop running.
                trackerEvent = TRACKER_EVENT_PLAY;
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.postDelayed(updatePlaystate, playstateUpdateInterval);

                pingClick("tv-play");
                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_PLAY, _trackableTitle, _trackableValue);

                // Gives the view the service's player before the view is moved into the dialog.
                _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
                openFullscreenDialog();

            } else if (status == "resumed") {
                Log.i(TAG, "onReceive Broadcastevent resume");
                // On resume, runs an immediate playstate update and restarts active pings with a
                // fresh countdown.
                trackerEvent = TRACKER_EVENT_RESUME;
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                currPingActiveTimeout = pingActiveTimeout;
                pingActiveHandler.removeCallbacks(pingActive);
                pingActiveHandler.post(pingActive);

                GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_RESUME, _trackableTitle, _trackableValue);
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public LinearTVButtonFragment() {
    }



    @Override
    public void onCreate(Bundle savedinstancestate) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedinstancestate);
        activity = getActivity();
        // Read once here; when the app has no user, every ping method returns early.
        _user = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getUser();

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        // For example, a segment size of 6 gives updates every 6000 ms.
        Integer segmentSize = appconfig.getSegmentSize();
        // Segment size is in seconds; the playstate interval is in milliseconds.
        playstateUpdateInterval = segmentSize * 1000;

        // Registered for the fragment's whole life, not per resume; the visible flag decides
        // whether a broadcast is handled.
        LocalBroadcastManager.getInstance(activity).
                registerReceiver(mMessageReceiver, new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));

        visible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_lineartvbutton, container, false);
        // Must come before any use of the @BindView fields here or in the init methods below.
        unbinder = ButterKnife.bind(this, view);

        // The exit label is drawn with the icon font from assets, so its text shows as a glyph.
        _exoExitIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));

        // A live stream has no meaningful position, so the time bar, duration and position are
        // hidden.
        _exoProgressBar.setVisibility(View.INVISIBLE);
        _exoDurationTextView.setVisibility(View.INVISIBLE);
        _exoPositionTextView.setVisibility(View.INVISIBLE);

        _exoButtons.setPadding(0, 80, 0, 0);

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            }

        });

        // The dialog must exist before the buttons are wired, because the fullscreen toggle opens
        // it.
        initFullscreenDialog();
        initFullscreenButton();

        return view;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        Boolean musicServiceSetup = false;
        if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
            musicServiceSetup = (AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing);
        }

        // onResume starts one immediate playstate update. The Handler runs it after this method
        // returns, so by then visible is already true.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        playstateUpdateHandler.post(updatePlaystate);

        currPingActiveTimeout = pingActiveTimeout;

        visible = true;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");

        super.onPause();

        // stop the playstate updates and active pings
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        visible = false;

        // Dismisses the dialog so its window does not outlive the fragment.
        fullScreenVideoDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the bound views must not be used after this.
        unbinder.unbind();
    }

    private void initFonts()
    {

    }

    /**
     * The dialog uses a black, title-less, full-screen theme. In full screen, Back first moves the
     * player back inline and stops playback, then lets the dialog's own back handling run.
     */
    private void initFullscreenDialog() {
        fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (isFullscreen) {
                    closeFullscreenDialog();
                }

                super.onBackPressed();
            }
        };
    }

    /**
     * Needs loadTrack to have set channel and currentItem first, and exits early without a config.
     */
    public void openFullscreenDialog() {
        Log.i(TAG, "openFullscreenDialog");

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
            Log.e(TAG, "openFullscreenDialog, appconfig is null");
            return;
        }

        Integer segmentSize = appconfig.getSegmentSize();
        playstateUpdateInterval = segmentSize * 1000;

        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        // A view can have only one parent, so it is detached from the inline frame before being
        // added to the dialog.
        fullScreenVideoDialog.addContentView(_exoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // In full screen, the toggle is hidden, and the top bar with the title and exit icon is
        // shown.
        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.VISIBLE);
        _exoPlayerView.setVisibility(View.VISIBLE);

        // channel is set by loadTrack, which must run before this. Html.fromHtml turns entities
        // such as "&amp;" into plain text for the title.
        String videoTitle = Html.fromHtml(channel.getNm()).toString();
        _exoVideoTitle.setText(videoTitle);

        // isFullscreen lets the back press and the toggle choose close instead of open.
        isFullscreen = true;
        fullScreenVideoDialog.show();

        // By this point the dialog is already shown; without a host activity, only orientation,
        // keep-screen-on and album art are skipped.
        if (getActivity() == null) {
            return;
        }

        // Landscape is forced only when neither landscape nor reverse landscape is requested, so a
        // reverse-landscape request is kept.
        int userRequestedOrientation = getActivity().getRequestedOrientation();
        if ((userRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && (userRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // disable sleep mode while the video is playing
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fetches the poster so the service can show it in its notification.
        setupAlbumArtForNotifications();
    }

    private void closeFullscreenDialog() {
        Log.i(TAG, "closeFullscreenDialog");

        // Reverses openFullscreenDialog: the hidden view is moved back into the inline media frame
        // before the dialog is dismissed.
        _exoPlayerView.setVisibility(View.GONE);
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        _mainMediaFrame.addView(_exoPlayerView);

        isFullscreen = false;
        fullScreenVideoDialog.dismiss();
        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.GONE);

        // Closing always requests portrait, whatever the orientation was before opening.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /* Stop playback and pings when player is no longer fullscreen */
        AudioPlayerApp.musicService.stopMusicPlayer();
        // Leaving full screen ends playback entirely and removes the service notification.
        AudioPlayerApp.musicService.cancelNotification();

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        // The host is cast to ChannelActivity below, so this fragment must sit in that activity.
        if (getActivity() == null) {
            return;
        }

        ((ChannelActivity) getActivity()).onClosePlayer();

        // Clears the keep-screen-on flag that openFullscreenDialog added.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The fullscreen button toggles on isFullscreen, while the exit icon always closes.
     */
    private void initFullscreenButton() {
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

    /**
     * The View parameter is ignored; this only closes full screen.
     */
    public void closeFullscreenPlayer(View v) {
        Log.i(TAG, "closeFullscreenPlayer");
        closeFullscreenDialog();
    }

    /**
     * Builds a channel from the episode. The episode number must parse as an int, or parseInt
     * throws NumberFormatException.
     */
    public void loadTrack(final MediaItem episode) {
        if (episode == null) {
            Log.e(TAG, "loadTrack, no track");
            return;
        }

        // A new channel is built on each call, with the episode's name and its episode number as
        // id, for example "12" gives id 12.
        this.channel = new VideoCategoryItem();
        this.channel.setNm(episode.getNm());
        this.channel.setId(Integer.parseInt(episode.getEpisodeNum()));

        Log.i(TAG, "loadTrack, channelNm = " + channel.getNm());

        if (channel == null) {
            Log.e(TAG, "loadTrack, channel = null");
            return;
        }

        this._trackableTitle = Html.fromHtml(this.channel.getNm()).toString() + " (" + this.channel.getId() + ")";
        this._trackableValue = new Long(this.channel.getId()).toString();

        this.currentItem = episode;
        // A live stream has no length, so the duration is set to zero.
        currentItem.setDuration("00:00:00");

        this.playButtonTextView.setText(BUTTON_TITLE_WATCH_TV);
    }

    /**
     * The config is not kept here; the other methods read it from the application instance each
     * time.
     */
    public void setAppConfig(Appconfig appconfig) {
        Log.i(TAG, "setAppConfig");
    }

    /**
     * The device-limit check runs only for a logged-in user with a redisid when the config enables
     * it. The check is asynchronous and playback starts without waiting; an over-limit answer
     * later pauses the player.
     */
    public void playLinearTV(View v) {
        Log.i(TAG, "playLinearTV");

        if (KatapyChannelApplication.getInstance(getContext()).isLoggedIn() && _user.getRedisid() != null) {
            Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
            boolean deviceLimitEnabled = appconfig.getDeviceLimitEnabled();
            if (deviceLimitEnabled) {
                checkDeviceLimit(_user.getKtyid(), _user.getRedisid());
            }
        }

        setupTracksInMusicService();

        playTrack();

        // With no view, the player is attached and full screen opens at once; otherwise full
        // screen waits for the service's "playing" broadcast.
        if (v == null) {
            _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
            openFullscreenDialog();
        }
    }

    /**
     * Null ids are only logged and the request is still sent; the redisid sent is read from _user,
     * not from the argument.
     */
    public void checkDeviceLimit(String ktyid, String redisid) {
        if (ktyid == null) {
            Log.e(TAG, "checkDeviceLimit no ktyid");
        }
        if (redisid == null) {
            Log.e(TAG, "checkDeviceLimit no redisid");
        }

        Log.i(TAG, "checkDeviceLimit for user " + ktyid + " redisid " + redisid);

        Map<String, String> additionalParams = new LinkedHashMap<>();
        additionalParams.put("ktyid", ktyid);
        additionalParams.put("redisid", _user.getRedisid());
        VideoAPIManager.loadStringData("/android/bin/check_device_limit.php", additionalParams, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(Error e) {
                Log.e(TAG, "checkDeviceLimit onFailure");
            }

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "checkDeviceLimit onSuccess" + response);

                // The answer arrives HTML-escaped and Base64-encoded. Only the exact decoded text
                // "success" counts as within the limit; anything else, including an empty reply,
                // shows the alert.
                String html = Html.fromHtml(response).toString();
                byte[] decode = Base64.decode(html, Base64.DEFAULT);

                String decoded = new String(decode, StandardCharsets.UTF_8);

                if (decoded.equals("success")) {
                    Log.i(TAG, "checkDeviceLimit exceeds=false");
                } else {
                    Log.i(TAG, "checkDeviceLimit exceeds=true");
                    // Showing the alert through runOnUiThread puts it on the UI thread, whichever
                    // thread delivers the response.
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

    /**
     * Needs loadTrack first. It changes currentItem in place, so its name becomes the button
     * title, and hands the service a one-item list at index 0, which playTrack then plays.
     */
    public void setupTracksInMusicService() {
        ArrayList<MediaItem> liveTvTracks = new ArrayList<>();

        MediaItem item = currentItem;
        item.setNm(BUTTON_TITLE_WATCH_TV);
        item.setSeriesNm(channel.getNm());
        item.setSeasonNm("24/7 Broadcast");

        item.setId(channel.getId());
        item.setLive(true);

        int songIndex = 0;
        liveTvTracks.add(item);

        Log.i(TAG, "setupTracksInMusicService, songIndex = " + songIndex);

        AudioPlayerApp.musicService.setList(liveTvTracks);
        AudioPlayerApp.musicService.setSong(songIndex);
    }

    /**
     * A cached bitmap is left as is. On a cache miss, the poster is fetched into the app's files
     * directory under the last URL segment, for example ".../img/poster.jpg" is saved as
     * "poster.jpg".
     */
    public void setupAlbumArtForNotifications() {
        if (currentItem.getPoster() != null) {
            final String artUrl = Html.fromHtml(currentItem.getPoster()).toString();
            final AlbumArtCache albumArtCache = AlbumArtCache.getInstance();
            Bitmap art = albumArtCache.getBigImage(artUrl);

            if (art == null) {
                Log.i(TAG, "setupAlbumArtForNotifications art is null");

                String filename = artUrl.substring(artUrl.lastIndexOf('/') + 1, artUrl.length());
                String filepath = getActivity().getFileStreamPath(filename).getAbsolutePath();

                albumArtCache.fetch(artUrl, filepath, new AlbumArtCache.FetchListener() {
                    @Override
                    public void onFetched(String url, Bitmap bitmap, Bitmap icon) {
                        Log.i(TAG, "setupAlbumArtForNotifications onFetched");

                        if (getActivity() == null) {
                            return;
                        }

                        // Ignores results for any other URL, so only this item's poster reaches
                        // the service.
                        if (url.equals(artUrl)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "setupAlbumArtForNotifications onFetched, setAlbumArt");
                                    AudioPlayerApp.musicService.setAlbumArt(bitmap);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String imageUrl, Exception e) {
                        Log.e(TAG, "setupAlbumArtForNotifications onError");
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                Log.i(TAG, "setupAlbumArtForNotifications art is not null");
            }
        }
    }

    /**
     * Restarts the active-ping countdown, then plays index 0 of the list set by
     * setupTracksInMusicService; mainMenuHasNowPlayingItem records that a live item is loaded.
     */
    public void playTrack(){
        Log.i(TAG, "playTrack");

        currPingActiveTimeout = pingActiveTimeout;
        pingActiveHandler.removeCallbacks(pingActive);
        pingActiveHandler.post(pingActive);

        AudioPlayerApp.musicService.playSong(0, false);
        AudioPlayerApp.mainMenuHasNowPlayingItem = true;
    }

    /**
     * The alert text comes from the config. Its Ok button finishes the host activity, and the
     * player is paused as soon as the alert is shown.
     */
    public void showDeviceLimitExceeded() {
        KatapyChannelApplication application = KatapyChannelApplication.getInstance(activity.getApplicationContext());
        Appconfig appconfig = application.getAppconfig();
        String alert = appconfig.getDeviceLimitAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(alert).
                setTitle("Device Limit Exceeded");

        // Add the button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "exceeds=true close");
                activity.finish();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

        dialog.show();

        PlayAudioService musicsrv = AudioPlayerApp.musicService;
        if (musicsrv != null) {
            musicsrv.pausePlayer();
        }
    }

    /**
     * Sizes the fragment from the screen width. A 1080-wide portrait screen gives 9720 / 14 = 694
     * px of height, with side padding 108 and bottom padding 104. A 1920-wide landscape screen
     * gives 17280 / 20 = 864.
     */
    private void resizeFragment() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getView().getLayoutParams();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int scaledWidth = width * 9;
        // The division is done in int before assignment, so the fraction is dropped.
        float height = scaledWidth / 14;

        if (size.x > size.y) {
            // landscape
            height = scaledWidth / 20;
        }

        int paddingUp = 10;
        int paddingDown = 15;

        int paddingWidth = (width * paddingUp) / 100;
        int paddingHeight = (int) ((height * paddingDown) / 100);
        overlayLayout.setPadding(Float.valueOf(paddingWidth).intValue(), 0, Float.valueOf(paddingWidth).intValue(), Float.valueOf(paddingHeight).intValue());

        float newHeight = height;
        // Returns before changing the layout when the view already has this height; the overlay
        // padding is applied either way.
        if (newHeight == getView().getHeight()) {
            return;
        }



        params.width = width;
        params.height = (int) newHeight;
        getView().setLayoutParams(params);

        ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
    }

    /* live tv updates and pings */
    public Runnable updatePlaystate = new Runnable() {
        @Override
        public void run() {
            if (_user == null) return;

            if (!visible) return;

            PlayAudioService musicsrv = AudioPlayerApp.musicService;

            if (musicsrv == null) return;

            if (musicsrv.currentMediaItem == null) return;

            if (musicsrv.isPaused()) {
                playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
                return;
            }

            Log.i(TAG, "updatePlaystate -> pingSegment");
            // Reports the configured segment size as the segment count.
            int segmentSize = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize();
            pingSegment(segmentSize);

            trackerEvent = TRACKER_EVENT_PING;
            currPingActiveTimeout = pingActiveTimeout;

            playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
        }
    };

    /**
     * Sends one activity ping with the device, redisid, country and app code, then reschedules
     * itself until the countdown reaches zero; it needs a user, a channel and a config.
     */
    public Runnable pingActive = new Runnable() {
        @Override
        public void run() {
            if (_user == null) return;

            if (channel == null) {
                return;
            }

            final Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
            if (appconfig == null) {
                Log.e(TAG, "pingActive, appconfig is null");
                return;
            }

            Log.i(TAG, "pingActive, send");

            Map<String, String> additionalParams = new LinkedHashMap<String, String>();
            additionalParams.put("device", "ANDRO");
            if (_user.getRedisid() != null) {
                // The redisid is sent Base64-encoded from its bytes in the platform's default
                // charset.
                additionalParams.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
            }
            additionalParams.put("country", _user.getCountry());
            additionalParams.put("appcd", appconfig.getAppcd());
            VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-active.php", additionalParams, new VideoAPIManager.StringLoaderListener() {
                @Override
                public void onFailure(Error e) {
                    Log.e(TAG, "pingActive, onFailure");
                }

                @Override
                public void onSuccess(String response) {
                }

            }, getContext());

            // Counts down one ping per run; resets elsewhere let it keep going.
            currPingActiveTimeout--;

            /* keep pinging until it times out */
            if (currPingActiveTimeout == 0) return;

            pingActiveHandler.postDelayed(this, pingActiveInterval);
        }
    };

    /**
     * Sends one click event, such as "tv-play", for the current channel id with the user's
     * channels when present.
     */
    private void pingClick(String action) {
        if (_user == null) return;

        if (currentItem == null) return;

        final Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
            Log.e(TAG, "pingClick, appconfig is null");
            return;
        }

        Map<String, String> additionalParams = new LinkedHashMap<String, String>();
        additionalParams.put("device", "ANDRO");

        if (_user.getRedisid() != null) {
            additionalParams.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
        }
        if (_user.getChannels() != null) {
            additionalParams.put("channels", _user.getChannels());
        }

        additionalParams.put("id", Long.valueOf(channel.getId()).toString());
        additionalParams.put("action", action);

        // A ktyid of only spaces counts as not authenticated, for example "  " gives isauth "0".
        boolean isAuth = (_user.getKtyid() != null) && (_user.getKtyid().trim().length() > 0);
        additionalParams.put("isauth", isAuth ? "1" : "0");

        additionalParams.put("appcd", appconfig.getAppcd());

        Log.i(TAG, "pingClick, id = " + channel.getId() + ", action = " + action);

        VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-click.php", additionalParams, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(Error e) {
                Log.e(TAG, "pingClick, onFailure");
            }

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "pingClick, response = " + response);
            }

        }, getContext());
    }

    /**
     * Returns without sending when the user, channel, item or tracker event is missing, when the
     * service is paused or when there is no config.
     */
    private void pingSegment(Integer segments) {
        if (_user == null) return;

        if (channel == null) return;

        if (currentItem == null) return;

        if (trackerEvent == null) return;

        if (AudioPlayerApp.musicService.isPaused()) {
            // no segment pings while paused
            return;
        }

        final Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
            Log.e(TAG, "pingSegment, appconfig is null");
            return;
        }

        Log.i(TAG, "pingSegment");

        Map<String, String> additionalParams = new LinkedHashMap<String, String>();

        additionalParams.put("device", "ANDRO");

        additionalParams.put("type", "tv");

        boolean isAuth = (_user.getKtyid() != null) && (_user.getKtyid().trim().length() > 0);
        additionalParams.put("isauth", isAuth ? "1" : "0");

        if (_user.getRedisid() != null) {
            additionalParams.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
        }

        // ktyid is added only when present, Base64-encoded like the redisid.
        if (_user.getKtyid() != null) {
            additionalParams.put("ktyid", Base64.encodeToString(_user.getKtyid().getBytes(), Base64.DEFAULT));
        }

        additionalParams.put("id", Long.valueOf(channel.getId()).toString());
        additionalParams.put("segments", segments.toString());

        /* appconfig fields */
        additionalParams.put("appcd", appconfig.getAppcd());

        boolean playStateEnabled = appconfig.getPlaystatesEnabled();
        boolean deviceLimitEnabled = appconfig.getDeviceLimitEnabled();

        // Config flags are sent as "1" or "0", for the playstates switch and the device-limit
        // switch.
        additionalParams.put("ps", playStateEnabled ? "1" : "0");
        additionalParams.put("concurrency", deviceLimitEnabled ? "1" : "0");

        Log.i(TAG, "pingSegment, id = " + Long.valueOf(channel.getId()).toString() + ", segments = " + segments);

        VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-segment.php", additionalParams, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onFailure(Error e) {
                Log.e(TAG, "pingSegment, onFailure");
            }

            @Override
            public void onSuccess(String response) {
            }

        }, getContext());
    }
}
