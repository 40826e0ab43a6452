/*
 * Drives a live-TV tile that shows the first item of a channel schedule and plays it full screen
 * through the app's shared music service and its ExoPlayer. The host must let isLinearPlaying or
 * loadSchedule fill `channel` and `currentItem` first, because setupTracksInMusicService,
 * openFullscreenDialog and the ping methods read both. Then playLinearTV hands the item to the
 * music service. Playback broadcasts arrive through mMessageReceiver and move the player view into
 * a fullscreen dialog. Two Handler loops report usage while the fragment is visible:
 * updatePlaystate calls pingSegment every segment, and pingActive pings a fixed number of times.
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
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinearTVAdFragment extends Fragment {
    public static final String TAG = "LinearTVAdFrag";
    public static final String STATUS_NOW_PLAYING = "Now Playing";
    public static final String BUTTON_TITLE_WATCH_TV = "WATCH NOW";
    public static final String TRACKER_EVENT_PING = "Ping";
    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_RESUME = "Resume";
    public static final String TRACKER_EVENT_SEEK = "Seek";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";

    @BindView(R.id.statusTitle)
    public TextView statusTitleTextView;
    @BindView(R.id.contentTitle)
    public TextView contentTitleTextView;
    @BindView(R.id.seriesTitle)
    public TextView seriesTitleTextView;
    @BindView(R.id.exoplayer)
    public SimpleExoPlayerView _exoPlayerView;
    @BindView(R.id.exo_fullscreen_button)
    public FrameLayout _exoFullscreenButton;
    @BindView(R.id.exo_fullscreen_icon)
    public ImageView _exoFullscreenIcon;
    @BindView(R.id.exo_fullscreen_exit_icon)
    public ImageView _exoFullscreenExitIcon;
    @BindView(R.id.main_media_frame)
    public FrameLayout _mainMediaFrame;
    @BindView(R.id.exo_top_controlbar)
    public LinearLayout _exoTopControlbar;
    @BindView(R.id.exo_video_title)
    public TextView _exoVideoTitle;
    @BindView(R.id.exo_exit_icon)
    public TextView _exoExitIcon;
    @BindView(R.id.exo_duration)
    public TextView _exoDurationTextView;
    @BindView(R.id.exo_position)
    public TextView _exoPositionTextView;
    @BindView(R.id.exo_progress)
    public DefaultTimeBar _exoProgressBar;
    @BindView(R.id.exo_buttons)
    public LinearLayout _exoButtons;
    @BindView(R.id.exo_ffwd)
    public ImageButton _exoFfwdButton;
    @BindView(R.id.exo_controller)
    public PlaybackControlView _exoControlView;

    @BindView(R.id.playButtonLabel)
    public TextView playButtonTextView;
    @BindView(R.id.progress_spinner)
    public ProgressBar progressSpinner;
    @BindView(R.id.image_display)
    public ImageView imageView;
    @BindView(R.id.overlayLayout)
    public LinearLayout overlayLayout;

    /**
     * Set by ButterKnife in onCreateView and released in onDestroyView; the bound view fields are
     * only usable between those two calls.
     */
    public Unbinder unbinder;
    public FragmentActivity activity;
    public Dialog fullScreenVideoDialog;

    /**
     * Filled once by loadSchedule from the channel's media items; only index 0 is ever played.
     */
    public ArrayList<MediaItem> schedule = null;
    /**
     * Later rewritten in place by setupTracksInMusicService, and mMessageReceiver compares the
     * service's current item against this exact object.
     */
    public MediaItem currentItem = null;
    public VideoCategoryItem channel =  null;
    public User _user =  null;

    public Boolean _subscriptionsEnabled = false;
    public boolean isFullscreen = false;

    /**
     * Filled by loadSchedule and passed as the analytics label and value on play and resume
     * events.
     */
    public String _trackableValue = null;
    public String _trackableTitle = null;

    public Handler playstateUpdateHandler = new Handler();
    /**
     * In milliseconds. onCreate and openFullscreenDialog overwrite it with the config's segment
     * size times 1000.
     */
    public int playstateUpdateInterval = 10000; // 10 seconds, will use playstate segmentsize
    /**
     * Stays null until a "playing" or "resumed" broadcast or an updatePlaystate run sets it;
     * pingSegment sends nothing while it is null.
     */
    public String trackerEvent = null;
    public int lastSavedPlaystate = -1;
    public Handler pingActiveHandler = new Handler();
    public int pingActiveInterval = 60000;
    /**
     * The number of pingActive requests allowed after each reset. With an interval of 60000 ms, 15
     * pings cover the first send plus 14 minutes.
     */
    public int pingActiveTimeout = 15;
    /**
     * Countdown consumed by pingActive. playTrack, onResume, updatePlaystate and the resume
     * broadcast refill it to pingActiveTimeout.
     */
    public int currPingActiveTimeout = pingActiveTimeout;

    /**
     * Lifecycle flag set true in onCreate and onResume and false in onPause and onDestroy.
     * updatePlaystate and mMessageReceiver both stop early while it is false.
     */
    public Boolean visible = false;

    public LinearTVAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        activity = getActivity();

        _subscriptionsEnabled = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getSubscriptionsEnabled();
        _user = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getUser();

        // The segment size is in seconds, so a size of 10 gives 10000 ms between playstate pings.
        playstateUpdateInterval = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize() * 1000;

        // Listens for local broadcasts from the music service on this action. onDestroy
        // unregisters the same receiver instance, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));

        visible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lineartvad, container, false);
        // The @BindView fields are null until this call, so all view setup below must follow it.
        unbinder = ButterKnife.bind(this, view);

        _exoExitIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));
        // Hides the seek bar, position and duration because a live item has no timeline to show.
        _exoProgressBar.setVisibility(View.INVISIBLE);
        _exoDurationTextView.setVisibility(View.INVISIBLE);
        _exoPositionTextView.setVisibility(View.INVISIBLE);
        _exoButtons.setPadding(0,80,0,0);

        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
          }
        });
        // The dialog is created here, so onDestroy's dismiss relies on onCreateView having run at
        // least once.
        initFullscreenDialog();
        initFullscreenButton();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Clears the receiver and both handler loops so no callback touches this fragment after it
        // is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);
        visible = false;
        fullScreenVideoDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; view fields must not be touched after this point.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        // Stops both ping loops while hidden; onResume restarts only the playstate loop, and
        // pingActive waits for playTrack or a resume broadcast.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        visible = false;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // checks whether the bottom music player is playing; the result is not used
        Boolean musicServiceValid = AudioPlayerApp.mainMenuHasNowPlayingItem;
        if (musicServiceValid) {
            Boolean musicPaused = (AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing);
        }

        // Resets the last-saved marker on every return to the foreground.
        lastSavedPlaystate = -1;
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        // Removing before posting keeps a single pending copy of the runnable, so a resume never
        // starts a second parallel loop.
        playstateUpdateHandler.post(updatePlaystate);

        currPingActiveTimeout = pingActiveTimeout;

        visible = true;
    }

    /**
     * Periodic playstate loop. If there is no user, the fragment is hidden, or there is no service
     * or current item, it returns without rescheduling and the loop ends until something posts it
     * again. While the service is paused it only reschedules. Otherwise it sends a segment ping
     * and schedules itself again after playstateUpdateInterval.
     */
    public Runnable updatePlaystate = new Runnable() {
      @Override
      public void run() {
        if (_user == null)
          return;

        if (!visible)
          return;

        PlayAudioService musicService = AudioPlayerApp.musicService;

        if (musicService == null)
          return;

        if (musicService.currentMediaItem == null)
            return;

        // A paused player keeps the loop alive without reporting, so pings resume on the next tick
        // after playback restarts.
        if (musicService.isPaused()) {
          playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
          return;
        }

        Log.i(TAG, "updatePlaystate -> pingSegment");

        // The size is sent as the segments count, so each ping reports exactly one interval's
        // worth of seconds.
        int size = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize();
        pingSegment(size); // fires off the ping request

        // Set after the ping, so the very first run only sends if a broadcast has already set
        // trackerEvent; every later run has a value.
        trackerEvent = TRACKER_EVENT_PING;

        currPingActiveTimeout = pingActiveTimeout;

        // reschedule to run again.
        playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
      }
    };

    /**
     * Activity heartbeat. It sends ping-active with the device code, the Base64 redis id when
     * present, the country and the app code, then reschedules every pingActiveInterval until the
     * counter runs out. Starting from 15, sends 1 through 15 take the counter from 14 down to 0,
     * and the 15th send is the last.
     */
    public Runnable pingActive = new Runnable() {
      @Override
      public void run() {
        if (_user == null)
          return;

        // No channel means loadSchedule has not found one, so there is nothing to report and the
        // loop stops here.
        if (channel == null) {
          return;
        }

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
          Log.e(TAG, "pingActive, appconfig is null");
          return;
        }

        Log.i(TAG, "pingActive, send");

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("device", "ANDRO");
        if (_user.getRedisid()!=null) {
          String redisId = Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT);
          params.put("redisid", redisId);
        }
        params.put("country", _user.getCountry());
        params.put("appcd", appconfig.getAppcd());

        String captureBase = appconfig.getCaptureBase();
        String captureUrl = captureBase + "/android/ping-active.php";
        // The response is ignored and failures are only logged; the countdown below runs whether
        // or not the request succeeds.
        VideoAPIManager.capture(captureUrl, params, new VideoAPIManager.StringLoaderListener() {
          @Override
          public void onSuccess(String response) {
          }

          @Override
          public void onFailure(Error error) {
            Log.e(TAG, "pingActive, onFailure");
          }
        }, getContext());

        // stop pinging once the timeout counter runs out
        currPingActiveTimeout--;
        // Reaching zero ends the loop by not rescheduling; a reset of currPingActiveTimeout plus a
        // fresh post is needed to restart it.
        if (currPingActiveTimeout == 0) {
          return;
        }

        // reschedule to run again.
        pingActiveHandler.postDelayed(this, pingActiveInterval);
      }
    };



    ///
    /// exo player full screen dialog
    ///

    private void initFullscreenButton() {

        // One button toggles between the two states by reading isFullscreen.
        _exoFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    openFullscreenDialog();
                } else {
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
     * The dialog uses a no-title fullscreen theme and receives the player view in
     * openFullscreenDialog.
     */
    private void initFullscreenDialog() {
        fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            // Back while fullscreen first runs the full close path, which also stops the music
            // service, then lets the dialog dismiss itself.
            public void onBackPressed() {
                if (isFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    /**
     * Undoes openFullscreenDialog and ends playback. The player view moves back to
     * _mainMediaFrame, the orientation is locked to portrait, and the service is stopped and its
     * notification cancelled. Both ping loops are cleared and the host activity is told the player
     * closed. The host must be a ChannelActivity for the cast below.
     */
    private void closeFullscreenDialog() {
        Log.i(TAG, "closeFullscreenDialog");

        // A view can have only one parent, so it must leave the dialog before it can be added to
        // the media frame.
        _exoPlayerView.setVisibility(View.GONE);
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView); // removes the view from dialog
        _mainMediaFrame.addView(_exoPlayerView);

        isFullscreen = false;
        fullScreenVideoDialog.dismiss();

        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.GONE);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /// stop playing
        AudioPlayerApp.musicService.stopMusicPlayer();
        // Cancelling the notification together with stopping keeps the notification from outliving
        // the stopped player.
        AudioPlayerApp.musicService.cancelNotification();

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        pingActiveHandler.removeCallbacks(pingActive);

        if (getActivity() == null)
            return;

        // The host must be a ChannelActivity; any other activity fails this cast.
        ChannelActivity activity = (ChannelActivity) getActivity();
        activity.onClosePlayer();

        // clear the screen on sleep flag
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Requires a loaded `channel`, because its name becomes the title. If no app config exists it
     * returns before touching any view. It moves the player view into the dialog and forces
     * landscape unless a landscape mode is already requested. It keeps the screen on and starts
     * loading notification art.
     */
    public void openFullscreenDialog() {
        Log.i(TAG, "openFullscreenDialog");

        Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
        if (appconfig == null) {
            Log.e(TAG, "openFullscreenDialog, appconfig is null");
            return;
        }

        // Re-read on each open so the playstate interval follows the current config's segment
        // size.
        playstateUpdateInterval = appconfig.getSegmentSize() * 1000;

        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView); // removes the view from mediaframe
        // MATCH_PARENT in both directions makes the player fill the fullscreen dialog.
        fullScreenVideoDialog.addContentView(_exoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _exoFullscreenButton.setVisibility(View.GONE);

        _exoTopControlbar.setVisibility(View.VISIBLE);

        _exoPlayerView.setVisibility(View.VISIBLE);

        // Channel names may hold HTML entities, so they are decoded to plain text before display.
        String videoTitle = Html.fromHtml(channel.getNm()).toString();

        _exoVideoTitle.setText(videoTitle);

        isFullscreen = true;
        fullScreenVideoDialog.show();

        if (getActivity() == null)
            return;

        // Both landscape orientations are kept as they are, so a user in reverse landscape is not
        // flipped; any other requested value becomes LANDSCAPE.
        int currentOrientation = getActivity().getRequestedOrientation();
        switch (currentOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        // screen on sleep flag
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs after the dialog is shown; it reads currentItem, so a schedule must already be
        // loaded.
        setupAlbumArtForNotifications();
    }



    /**
     * Lazily loads the schedule, then treats the current item as live only when its library code
     * is non-null, non-empty and not "0". For example, "" or "0" give false and "12" gives true.
     * With no current item it returns false.
     */
    public Boolean isLinearPlaying() {

        if (schedule == null) {
            loadSchedule();
        }

        if (currentItem == null)
            return false;

        if (currentItem.getLibraryCd() != null && currentItem.getLibraryCd().length() != 0 && !currentItem.getLibraryCd().equals("0"))
            return true;
        else
            return false;

    }

    public void loadSchedule() {

        // Loading happens once; a non-empty schedule skips all view and network work on later
        // calls.
        if (schedule != null && schedule.size() != 0)
            return;

        // The channel comes from the application-wide linear TV gallery, and a null gallery leaves
        // schedule and currentItem unset.
        channel = KatapyChannelApplication.getInstance(getContext()).getLinearTVGallery();

        if (channel == null) {
            Log.e(TAG, "loadSchedule, channel = null");
            return;
        }
        Log.i(TAG, "loadSchedule, channelNm = " + channel.getNm());

        // Example: a channel named "News" with id 42 gives the title "News (42)" and the value
        // "42".
        _trackableTitle = Html.fromHtml(channel.getNm()) + " (" + channel.getId() + ")";
        _trackableValue = new Long(channel.getId()).toString();

        if (channel.getMediaItems() == null) {
            Log.e(TAG, "loadSchedule, no events");
            return; // there is no guide to display
        }

        // The array is copied into a fresh ArrayList, so the list can change without touching the
        // channel's array.
        schedule = new ArrayList<MediaItem>(Arrays.asList(channel.getMediaItems()));

        // Only the first scheduled item is used as what is "now playing".
        currentItem = schedule.get(0);

        Log.i(TAG, "loadSchedule, currentItem = " + currentItem.getNm());

        statusTitleTextView.setText(STATUS_NOW_PLAYING);

        String seriesTitle = Html.fromHtml(currentItem.getSeriesNm()).toString();
        seriesTitleTextView.setText(seriesTitle);

        String episodeTitle = Html.fromHtml(currentItem.getNm()).toString();
        contentTitleTextView.setText(episodeTitle);

        playButtonTextView.setText(BUTTON_TITLE_WATCH_TV);

        // The thumbnail URL may contain HTML entities such as &amp;, so it is decoded before Glide
        // loads it.
        String thumbUrl = Html.fromHtml(currentItem.getImgthumb()).toString();

        // The spinner is hidden only when the bitmap arrives, so a failed load leaves it spinning
        // over an empty image.
        Glide.with(getContext())
            .load(thumbUrl)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    imageView.setImageBitmap(resource);
                    progressSpinner.setVisibility(View.GONE);
                }
            });

        // Runs after the views are filled so the layout is resized to the current screen.
        resizeFragment();
    }

    /**
     * Picks title sizes from the display width in pixels. For example, a width of 1080 falls in
     * the 768 to 1279 band and gives 14, 20 and 12 sp for status, content and series.
     */
    private void initFonts() {
        Log.i(TAG, "initFonts");

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        if (width >= 1920) { // XLRG
            statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (width >= 1280) { // LRG
            statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else if (width >= 768) { // NORMAL
            statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (width >= 480) { // SMALL
            statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else { // SMALLEST
            statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        }

    }

    /**
     * Sizes the fragment to full width: 9:14 in portrait and 9:20 in landscape.
     */
    private void resizeFragment() {
        // The cast assumes the fragment's root view sits inside a LinearLayout.
        LinearLayout.LayoutParams params;
        params = (LinearLayout.LayoutParams) getView().getLayoutParams();

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height =  size.y;

        int desiredWidth = width;
        // Integer division rounds down. A 1080x1920 portrait screen gives 1080*9/14 = 694, and a
        // 1920x1080 landscape screen takes the branch below and gives 1920*9/20 = 864.
        int desiredHeight = (desiredWidth * 9) / 14;
        if (width > height) {
            desiredHeight = (desiredWidth * 9) / 20;
        }

        // The side padding is 10% of width and the bottom padding 15% of height. Padding is
        // applied even when the height check below returns early.
        Float padOverlay = (float) ((desiredWidth*10) / 100);
        // For the 1080-wide portrait case, the side padding is 108 and the bottom padding is
        // 694*15/100 = 104.1, truncated to 104.
        Float marginScales = (desiredHeight*15) / 100f;
        overlayLayout.setPadding(padOverlay.intValue(), 0, padOverlay.intValue(), marginScales.intValue());

        // Skipping when the height already matches avoids a redundant layout pass.
        if (desiredHeight == getView().getHeight())
            return;

        params.width = desiredWidth;
        params.height = desiredHeight;
        getView().setLayoutParams(params);

        ViewTreeObserver observer = getView().getViewTreeObserver();
    }




    ///
    /// setup controls to use the music service player
    ///

    public void setAppConfig(Appconfig appconfig) {
        // Only logs; the fragment reads its config from the application object instead of this
        // argument.
        Log.i(TAG, "setAppConfig");
    }

    /**
     * Starts playback of the loaded live item. A logged-in user with a redis id, on a config with
     * the device limit enabled, first triggers an asynchronous device-limit check, and playback
     * does not wait for its result. The single-item playlist is then handed to the music service
     * and index 0 is played. A null view means the caller wants the fullscreen player opened here;
     * otherwise the receiver's "playing" branch is the path that opens it.
     */
    public void playLinearTV(View view) {

        Log.i(TAG, "playLinearTV");

        // do a license review check when starting up, if we're logged in
        if (KatapyChannelApplication.getInstance(getContext()).isLoggedIn()) {
          // The device check needs the redis id, so users without one skip the limit check
          // entirely.
          if (_user.getRedisid() != null) {
            Boolean pingLimitEnabled = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getDeviceLimitEnabled();
            if (pingLimitEnabled) {
              checkDeviceLimit(_user.getKtyid(), _user.getRedisid());
            }
          }
        }

        // setup the tracks in the playback service
        setupTracksInMusicService();

        // play the track
        playTrack();

        // open the player when called without a view
        if (view==null) {

          // The player must be attached to the view before the dialog shows it, otherwise the
          // dialog opens on an empty surface.
          _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
          openFullscreenDialog();
        }

    }

    /**
     * Restarts the activity heartbeat from a full counter and plays index 0, the only entry
     * setupTracksInMusicService puts in the list.
     */
    public void playTrack() {
        Log.i(TAG, "playTrack");

        // reset the activity timeout
        currPingActiveTimeout = pingActiveTimeout;
        // Removing first keeps at most one pending heartbeat, even when playTrack runs twice.
        pingActiveHandler.removeCallbacks(pingActive);
        pingActiveHandler.post(pingActive);

        // play the song
        AudioPlayerApp.musicService.playSong(0, false);

        // This shared flag is what onResume reads to tell whether the music service holds an item.
        AudioPlayerApp.mainMenuHasNowPlayingItem = true;

    }

    /**
     * Needs currentItem and channel, so a schedule must be loaded first.
     */
    public void setupTracksInMusicService() {
        // setup the playlist
        ArrayList<MediaItem> trackList = new ArrayList<MediaItem>();

        // iterateItem is the same object as currentItem, so every setter below also changes
        // currentItem. For example, its name becomes "WATCH NOW" and its series name becomes the
        // channel name.
        MediaItem iterateItem = currentItem;
        iterateItem.setNm(BUTTON_TITLE_WATCH_TV);
        iterateItem.setSeriesNm(channel.getNm());
        iterateItem.setSeasonNm("24/7 Broadcast");
        iterateItem.setId(channel.getId());
        iterateItem.setLive(true);;
        // A 24/7 item's duration is "false", which the music service cannot read as H:M:S; a
        // live item is zero long, as in the other TV fragments.
        iterateItem.setDuration("00:00:00");

        trackList.add(iterateItem);

        Log.i(TAG, "setupTracksInMusicService, songIndex = 0");

        // The list holds one item, so setSong(0) and playSong(0, ...) always select this live
        // item.
        AudioPlayerApp.musicService.setList(trackList);
        AudioPlayerApp.musicService.setSong(0);

    }

    /**
     * Fetches the poster for the service's notification only when the cache has no large image for
     * that URL. The image is stored under the URL's last path segment in the app's private files
     * directory. For example, ".../art/show.jpg" becomes the file "show.jpg". A null poster skips
     * all of this.
     */
    public void setupAlbumArtForNotifications() {
        if (currentItem.getPoster() != null) {
            final String artUrl = Html.fromHtml(currentItem.getPoster()).toString();
            AlbumArtCache artCache = AlbumArtCache.getInstance();
            if (artCache.getBigImage(artUrl) == null) {

                Log.i(TAG, "setupAlbumArtForNotifications art is null");

                // A URL ending in '/' gives an empty file name, so the cache path then points at
                // the files directory itself.
                String fileName = artUrl.substring(artUrl.lastIndexOf('/')+1, artUrl.length());
                File file = getActivity().getFileStreamPath(fileName);
                String cacheFileName = file.getAbsolutePath();
                // The callback may arrive off the main thread, which is why the art is handed to
                // the service through runOnUiThread.
                artCache.fetch(artUrl, cacheFileName, new AlbumArtCache.FetchListener() {
                    @Override
                    public void onFetched(String fetchedUrl, Bitmap bitmap, Bitmap icon) {

                        Log.i(TAG, "setupAlbumArtForNotifications onFetched");

                        // A fragment that has been detached has no activity to post to, so a late
                        // fetch is dropped.
                        if (getActivity() == null)
                            return;

                        // A result for a different URL is a stale fetch and must not replace the
                        // current art.
                        if (!fetchedUrl.equals(artUrl))
                            return;

                        // Only the large bitmap is passed on; the icon from the fetch is not used
                        // here.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Log.i(TAG, "setupAlbumArtForNotifications onFetched, setAlbumArt");
                                AudioPlayerApp.musicService.setAlbumArt(bitmap);
                            }
                        });
                    }

                    // Errors are only logged, so the notification simply keeps whatever art it
                    // already had.
                    @Override
                    public void onError(String artUrl, Exception e) {
                        Log.e(TAG, "setupAlbumArtForNotifications onError");
                        if (e != null)
                            e.printStackTrace();
                    }
                });
            } else {
                Log.i(TAG, "setupAlbumArtForNotifications art is not null");
            }
        }
    }

    ///
    /// event handling
    ///

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles music-service broadcasts for this fragment's own item. The event name is read
        // from the "x_japan" extra. "paused" triggers an immediate playstate run. "playing" starts
        // tracking, attaches the player and opens the dialog. "resumed" restarts both ping loops.
        // "completed" is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Fragment.isVisible requires the fragment to be added, not hidden and showing a view,
            // while the visible flag below tracks the pause and resume lifecycle; both must hold.
            if (!LinearTVAdFragment.this.isVisible()) {
                return;
            }

            if (visible == false) {
                return;
            }

            // The other TV fragments of the screen get the same broadcasts; only the item this
            // one set up in the music service is its own.
            if (AudioPlayerApp.musicService.currentMediaItem != currentItem) {
                return;
            }

            Log.i(TAG, "onReceive Broadcastevent");

            // A missing extra gives null, which none of the branches below handles, so the
            // broadcast ends with no effect.
            String broadcastType = intent.getStringExtra("x_japan");
            if (broadcastType == "completed") {

                Log.i(TAG, "onReceive Broadcastevent completed");

            } else if (broadcastType == "paused") {

                Log.i(TAG, "onReceive Broadcastevent paused");

                // trigger ping
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                // The paused branch of updatePlaystate only reschedules, so this keeps the loop
                // alive without sending a segment ping.
                playstateUpdateHandler.post(updatePlaystate);

            } else if (broadcastType == "playing") {

                Log.i(TAG, "onReceive Broadcastevent playing item " + AudioPlayerApp.musicService.currentSongPosition);

                // Setting the event before the ping loop starts lets pingSegment send on the first
                // tick.
                trackerEvent = TRACKER_EVENT_PLAY;

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                // The first playstate ping waits a full interval, so the opening seconds are
                // reported only after one segment has passed.
                playstateUpdateHandler.postDelayed(updatePlaystate, playstateUpdateInterval);

                // TRACK PLAY
                pingClick("tv-play");
                // Play is tracked both with the capture server and with analytics, labelled by the
                // title and id set in loadSchedule.
                GoogleAnalyticsHelper.trackEvent(getActivity(), "Play", _trackableTitle, _trackableValue);

                // set our player to the player
                _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());

                // Opening from the broadcast means the dialog appears only once the service
                // reports real playback.
                openFullscreenDialog();

            } else if (broadcastType == "resumed") {

                Log.i(TAG, "onReceive Broadcastevent resume");

                // update usage type and reason
                trackerEvent = TRACKER_EVENT_RESUME;
                // The ping is sent at once on resume, not after a delay as in the playing case.
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                // reset the activity timeout
                currPingActiveTimeout = pingActiveTimeout;
                // A resume refills the heartbeat counter, so a paused session that resumes gets
                // another full run of active pings.
                pingActiveHandler.removeCallbacks(pingActive);
                pingActiveHandler.post(pingActive);

                // track resume
                GoogleAnalyticsHelper.trackEvent(getActivity(), "Resume", _trackableTitle, _trackableValue);
            }
        }
    };

    ///
    /// device ping limit handling
    ///

    public void checkDeviceLimit(String ktyid, String pingId) {

        // Missing ids are only logged and the request is still sent.
        if (ktyid == null)
            Log.e(TAG, "checkDeviceLimit no ktyid");

        if (pingId == null)
            Log.e(TAG, "checkDeviceLimit no redisid");

        Log.i(TAG, "checkDeviceLimit for user " + ktyid + " redisid " + pingId);

        // A path relative to VideoAPIManager's own base, unlike the capture calls, which build
        // full URLs from the config's capture base.
        final String apiPath = "/android/bin/check_device_limit.php";

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("ktyid", ktyid);
        params.put("redisid", _user.getRedisid());

        // Runs asynchronously; playback has usually started by the time the answer arrives.
        VideoAPIManager.loadStringData(apiPath, params, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "checkDeviceLimit onSuccess" + response);

                // The body is HTML-unescaped, Base64-decoded and read as UTF-8; only the exact
                // text "success" counts as within the limit.
                Spanned decodedResponse = Html.fromHtml(response);
                byte[] decodedString = Base64.decode(decodedResponse.toString(), Base64.DEFAULT);
                String decodedByte = new String(decodedString, StandardCharsets.UTF_8);

                // Any other decoded text shows the limit dialog, which is posted to the UI thread
                // because this callback may not run there.
                if (decodedByte.equals("success")) {
                    Log.i(TAG, "checkDeviceLimit exceeds=false");
                } else {
                    Log.i(TAG, "checkDeviceLimit exceeds=true");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceLimitExceeded();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "checkDeviceLimit onFailure");
            }
        }, getContext());
    }

    /**
     * Shows the config's device-limit message and pauses the shared player as soon as the dialog
     * shows, before the user answers.
     */
    public void showDeviceLimitExceeded() {

        Appconfig appconfig = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getAppconfig();
        String pingLimitMessage = appconfig.getDeviceLimitAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(pingLimitMessage).setTitle("Device Limit Exceeded");

        // Confirming finishes the whole host activity, not just this fragment.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "exceeds=true close");
                activity.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The null check covers the case where the service has not been created yet, since this
        // can be reached from a network callback.
        PlayAudioService musicService = AudioPlayerApp.musicService;
        if (musicService != null) {
            musicService.pausePlayer();
        }
    }

    /**
     * Public View-taking entry that runs the same close path as the exit icon, including stopping
     * playback.
     */
    public void closeFullscreenPlayer(View view) {
        Log.i(TAG, "closeFullscreenPlayer");
        closeFullscreenDialog();
    }

    /**
     * Reports a user action, such as "tv-play" from the playing broadcast, for the current channel
     * to the capture server's ping-click endpoint. It needs a user, a current item and an app
     * config; a missing config is logged and nothing is sent.
     */
    private void pingClick(String action) {

      if (_user == null)
          return;

      if (currentItem == null)
          return;

      Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
      if (appconfig == null) {
          Log.e(TAG, "pingClick, appconfig is null");
          return;
      }

      Map<String, String> params = new LinkedHashMap<String, String>();
      params.put("device", "ANDRO");
      if (_user.getRedisid() != null) {
          String redisId = Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT);
          params.put("redisid", redisId);
      }
      if (_user.getChannels() != null) {
          params.put("channels", _user.getChannels());
      }
      params.put("id", Long.valueOf(channel.getId()).toString());
      params.put("action", action);
      // isauth is "1" only for a non-blank ktyid; for example, "  " trims to empty and gives "0".
      params.put("isauth", ((_user.getKtyid() != null && _user.getKtyid().trim().length() > 0) ? "1" : "0"));
      params.put("appcd", appconfig.getAppcd());

      Log.i(TAG, "pingClick, id = " + channel.getId() + ", action = " + action);

      String captureBase = appconfig.getCaptureBase();
      String captureUrl = captureBase + "/android/ping-click.php";
      // The response is only logged, and a failure never affects playback.
      VideoAPIManager.capture(captureUrl, params, new VideoAPIManager.StringLoaderListener() {
          @Override
          public void onSuccess(String response) {
              Log.i(TAG, "pingClick, response = " + response);
          }

          @Override
          public void onFailure(Error error) {
              Log.e(TAG, "pingClick, onFailure");
          }
      }, getContext());
  }

    /*
      Reports watched segments for the current channel.
     */
    private void pingSegment(Integer segments) {

      // Each guard ends the call silently, so a ping is sent only when a user, channel, current
      // item, tracker event and non-paused service are all present.
      if (_user == null)
          return;

      if (channel == null)
          return;

      if (currentItem == null)
          return;

      // Without an event, no play or resume has been tracked yet, so nothing is reported.
      if (trackerEvent == null)
          return;

      // Checked again here because the service may pause between updatePlaystate's check and this
      // call.
      if (AudioPlayerApp.musicService.isPaused())
          return;

      Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
      if (appconfig == null) {
          Log.e(TAG, "pingSegment, appconfig is null");
          return;
      }

      Log.i(TAG, "pingSegment");

      Map<String, String> params = new LinkedHashMap<String, String>();
      params.put("device", "ANDRO");
      params.put("type", "tv");
      params.put("isauth", ((_user.getKtyid() != null && _user.getKtyid().trim().length() > 0) ? "1" : "0"));
      if (_user.getRedisid() != null) {
          String redisId = Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT);
          params.put("redisid", redisId);
      }
      if (_user.getKtyid() != null) {
          String ktyidMessage = Base64.encodeToString(_user.getKtyid().getBytes(), Base64.DEFAULT);
          params.put("ktyid", ktyidMessage);
      }
      params.put("id", Long.valueOf(channel.getId()).toString());
      // The segment size passed by updatePlaystate, so the count matches the seconds between
      // pings.
      params.put("segments", segments.toString());
      params.put("appcd", appconfig.getAppcd());
      // The two flags copy the config's playstate and device-limit switches as "1" or "0" so the
      // server can tell which features were active.
      params.put("ps", appconfig.getPlaystatesEnabled() ? "1" : "0");
      params.put("concurrency", appconfig.getDeviceLimitEnabled() ? "1" : "0");

      Log.i(TAG, "pingSegment, id = " + Long.valueOf(channel.getId()).toString() + ", segments = " + segments);

      String captureBase = appconfig.getCaptureBase();
      String captureUrl = captureBase + "/android/ping-segment.php";
      VideoAPIManager.capture(captureUrl, params, new VideoAPIManager.StringLoaderListener() {
          @Override
          public void onSuccess(String response) {
          }

          @Override
          public void onFailure(Error error) {
              Log.e(TAG, "pingSegment, onFailure");
          }
      }, getContext());
  }



}
