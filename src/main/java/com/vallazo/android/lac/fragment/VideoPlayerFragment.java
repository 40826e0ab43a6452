/*
 * Drives a video screen whose playback lives in a shared audio service held by AudioPlayerApp, not
 * in this fragment. The ExoPlayer view is attached to the service's player, and a seekbar is kept
 * in step by a Handler runnable that polls the service position every 100 ms. Playback broadcasts,
 * received on a local receiver registered for the fragment's whole life, trigger a control
 * refresh. Fullscreen moves the player view between the inline frame and a fullscreen Dialog and
 * forces orientation, with a 5 s lockout after closing. setAudioTrack reads the playerActive flag
 * set by setUser or setActiveOveride, so one of those must run first for the player and controls
 * to show.
 */
package com.vallazo.android.lac.fragment;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.PlayAudioService;

public class VideoPlayerFragment extends Fragment {

    public static final String TAG = "VideoPlayerFragment";
    /**
     * Set by setAudioTrack and replaced by updatePlayerControls when the service's current item
     * differs; while it is null, updatePlayerControls does nothing.
     */
    public  MediaItem            _track = null;
    /**
     * Set only by setSeason; when the season is pending or has no code, isSeasonDownloaded keeps
     * the value from an earlier season.
     */
    public boolean isSeasonDownloadPending=false;
    public boolean isSeasonDownloaded=false;

    public  User                 _user  = null;
    public boolean              _subscriptionsEnabled = false;
    public FragmentActivity     activity;
    /**
     * True while a finger is tracking the seekbar; broadcasts and onProgressChanged are ignored
     * during that time.
     */
    public boolean              isSeeking = false;
    /**
     * Both in milliseconds. finalTime is the seekbar maximum and the upper bound for seeks; it is
     * 0 from setAudioTrack until updatePlayerControls sets it.
     */
    public double               timeElapsed = 0, finalTime = 0;
    /**
     * Schedules updateSeekBarTime; its callbacks are removed in onDestroyView so the runnable
     * never touches unbound views.
     */
    public Handler              durationHandler = new Handler();
    /**
     * ButterKnife fields are valid between the bind in onCreateView or onResume and the unbind in
     * onDestroyView.
     */
    @BindView(R.id.exo_controller) public PlaybackControlView    _exoControlView;
    @BindView(R.id.activateSubscriptionButton) public LinearLayout  _activateSubscriptionButton;
    @BindView(R.id.audioControlbar) public LinearLayout  _controlbar;
    @BindView(R.id.comingSoonButton) public LinearLayout _comingSoonButton;
    @BindView(R.id.downloadPendingButton) public LinearLayout _downloadPendingButton;
    @BindView(R.id.downloadedButton) public LinearLayout  _downloadedButton;
    @BindView(R.id.downloadErrorButton) public LinearLayout _downloadErrorButton;
    @BindView(R.id.notDownloadedButton) public LinearLayout _notDownloadedButton;
    @BindView(R.id.subscribeButton) public LinearLayout _subscribeButton;
    @BindView(R.id.audioName) public TextView    _thumbnailTitle;
    @BindView(R.id.audioDesc) public TextView    _thumbnailDesc;
    @BindView(R.id.seekBar)      public SeekBar    _seekbar;
    @BindView(R.id.spinner) public ProgressBar _spinner;
    @BindView(R.id.exoplayer) public SimpleExoPlayerView _exoPlayerView;
    public   SeekBar.OnSeekBarChangeListener             seekbarListener = null;
    /**
     * Reset to false by setUser, set true for premium users or by setActiveOveride; decides what
     * setAudioTrack shows.
     */
    public Boolean playerActive = false;
    @BindView(R.id.main_media_frame) public FrameLayout _mainMediaFrame;
    @BindView(R.id.exo_top_controlbar) public LinearLayout  _exoTopControlbar;
    @BindView(R.id.exo_fullscreen_button) public FrameLayout _exoFullscreenButton;
    @BindView(R.id.exo_fullscreen_icon) public ImageView _exoFullscreenIcon;
    @BindView(R.id.exo_exit_icon) public ImageView _exoExitIcon;
    @BindView(R.id.exo_fullscreen_exit_icon) public ImageView _exoFullscreenExitIcon;

    /**
     * Tracks where the player view currently sits: true when it is inside fullScreenVideoDialog,
     * false when it is inside _mainMediaFrame.
     */
    public boolean isFullscreen = false;
    public Dialog fullScreenVideoDialog;
    public Handler fullscreenHandler = new Handler();
    /**
     * While true, openFullscreenDialog returns at once; set by closeFullscreenDialog and cleared 5
     * s later by updateFullscreenBlock.
     */
    public boolean blockFullscreen = false;
    public Unbinder unbinder;

    /**
     * Ends the lockout after closing fullscreen and releases the portrait lock so the device can
     * rotate again.
     */
    public Runnable updateFullscreenBlock = new Runnable() {
        public void run() {
            Log.i(TAG, "updateFullscreenBlock");
            blockFullscreen = false;
            getActivity().setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    /**
     * Ignores broadcasts while the fragment is not visible or the user is dragging the seekbar;
     * otherwise refreshes position, duration and track text. The state branches after the refresh
     * only log.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive Broadcastevent");
            if (intent != null && isVisible()) {
                if (isSeeking) {
                    Log.i(TAG, "onReceive Broadcastevent while seeking, return");
                    return;
                }
                Log.i(TAG, "onReceive Broadcastevent");
                updatePlayerControls();
                if (intent.getStringExtra("x_japan") == "completed") {
                    Log.i(TAG, "onReceive Broadcastevent completed");
                } else if (intent.getStringExtra("x_japan") == "paused") {
                    Log.i(TAG, "onReceive Broadcastevent paused");
                } else if (intent.getStringExtra("x_japan") == "playing") {
                    Log.i(TAG, "onReceive Broadcastevent playing");
                } else if (intent.getStringExtra("x_japan") == "resumed") {
                    Log.i(TAG, "onReceive Broadcastevent resume");
                }
            }
        }
    };

    /**
     * Self-rescheduling poll loop. It stops rescheduling when the service is null or reports a
     * negative position, and resumes only when play, updateProgress or updatePlayerControls posts
     * it again.
     */
    public Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            PlayAudioService musicSrv = AudioPlayerApp.musicService;
            if(musicSrv == null)
            {
                return;
            }
            //get current position
            timeElapsed = musicSrv.getPosition();

            if (timeElapsed < 0)
            {
                Log.e(TAG, "updateSeekBarTime timeElapsed < 0");
                return;
            }
            else if (timeElapsed < 2000)
            {
                // During the first 2 s of a track the full refresh runs on every tick, so
                // finalTime and the description get set early in playback.
                updatePlayerControls();
            }
            //set seekbar progress
            _seekbar.setProgress((int) timeElapsed);

            //repeat yourself that again in 100 miliseconds
            durationHandler.postDelayed(this, 100);
        }
    };

    /* =================================================================================================================
     FRAGMENT LIFECYCLE
     ================================================================================================================= */

    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.i("VideoPlayerFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Kept in a field because onDestroy and resizeVideoFrame use it to reach the same
        // activity.
        activity = getActivity();
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);

        // Paired with the unregister in onDestroy, so the receiver lives from creation to
        // destruction, not just while the view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Log.i("VideoPlayerFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_videoplayer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Stays visible until setAudioTrack, setUser for an inactive player, or setActiveOveride
        // hides it.
        _spinner.setVisibility(View.VISIBLE);

        // Fires on every layout pass and is never removed; resizeVideoFrame changes params only
        // when the height differs, which ends the loop.
        _mainMediaFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeVideoFrame();
            }
        });

        // The dialog and button listeners must exist before the user can press the fullscreen
        // button.
        initFullscreenDialog();
        initFullscreenButton();

        // Hides the fragment's own seekbar whenever the ExoPlayer controls show, so only one seek
        // control is on screen at a time.
        _exoControlView.setVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    Log.i("VideoPlayerFragment", "onCreateView PlaybackControlView.VisibilityListener onVisibilityChange VISIBLE");
                    _seekbar.setVisibility(View.INVISIBLE);
                }
                else {
                    Log.i("VideoPlayerFragment", "onCreateView PlaybackControlView.VisibilityListener onVisibilityChange INVISIBLE");
                    _seekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("VideoPlayerFragment", "onDestroy");
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is why the two pending runnables are removed
        // right after.
        unbinder.unbind();
        durationHandler.removeCallbacks(updateSeekBarTime);
        fullscreenHandler.removeCallbacks(updateFullscreenBlock);
        // Hands orientation back to the sensor once the video view is gone, undoing any portrait
        // or landscape lock.
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onPause() {
        Log.i("VideoPlayerFragment", "onPause");
        super.onPause();
        // Returns the player view to the inline frame and dismisses the dialog before the fragment
        // goes off screen.
        if (_exoPlayerView != null && isFullscreen) {
            closeFullscreenDialog();
        }
    }

    @Override
    public void onResume() {
        Log.i("VideoPlayerFragment", "onResume");
        super.onResume();

        // Binds the views again on each resume, replacing the unbinder kept from onCreateView.
        unbinder = ButterKnife.bind(this, getView());

        // Refreshes only when the app reports a now-playing item; fullscreen state is reset
        // because the dialog was closed in onPause.
        if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
            isFullscreen = false;

            // update controls after switch fragment (tab)
            updatePlayerControls();
            if (AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing) {
                Boolean playing = true;
            } else {
                Boolean paused = true;
            }
        }
    }

    /* =================================================================================================================
    USER INTERFACE
    ================================================================================================================= */

    private void initFullscreenDialog() {
        // Back from fullscreen first moves the player view back into the frame, then lets the
        // default handling run.
        fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (isFullscreen) {
                    closeFullscreenDialog();
                }
                super.onBackPressed();
            }
        };
    }

    private void initFullscreenButton() {
        // One button toggles both ways; its icons are swapped by the open and close methods.
        _exoFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    openFullscreenDialog();

                } else {
                    closeFullscreenDialog();

                }
            }
        });
        _exoExitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullscreenDialog();
            }
        });
    }

    /**
     * Moves the player view back inline, forces portrait, and blocks reopening for 5 s. Removing
     * the pending callback before posting restarts the 5 s window on repeated closes instead of
     * stacking runnables.
     */
    private void closeFullscreenDialog() {
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        _mainMediaFrame.addView(_exoPlayerView);
        isFullscreen = false;
        fullScreenVideoDialog.dismiss();
        _exoFullscreenButton.setVisibility(View.VISIBLE);
        _exoFullscreenIcon.setVisibility(View.VISIBLE);
        _exoFullscreenExitIcon.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        blockFullscreen = true;
        fullscreenHandler.removeCallbacks(updateFullscreenBlock);
        fullscreenHandler.postDelayed(updateFullscreenBlock, 5000);
    }

    public void openFullscreenDialog() {
        // Ignores the request during the 5 s lockout after a close, so a rotation toward landscape
        // right after leaving fullscreen does not reopen it.
        if (blockFullscreen)
            return;
        ((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        fullScreenVideoDialog.addContentView(_exoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        _exoFullscreenButton.setVisibility(View.VISIBLE);
        _exoFullscreenExitIcon.setVisibility(View.VISIBLE);
        _exoFullscreenIcon.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.VISIBLE);
        isFullscreen = true;
        fullScreenVideoDialog.show();
        // Landscape is forced only when neither landscape orientation is already requested, so a
        // requested reverse landscape is kept.
        int screenOrientation = getActivity().getRequestedOrientation();
        if (screenOrientation != SCREEN_ORIENTATION_REVERSE_LANDSCAPE && screenOrientation != SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Gives the inline frame the display width and a 16:9 height. For example, a 1080 px wide
     * display gives 1080 * 9 / 16 = 607 (integer division), so the frame becomes 1080 x 607. The
     * cast requires the frame's parent to be a LinearLayout.
     */
    private void resizeVideoFrame() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)_mainMediaFrame.getLayoutParams();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        // Height is the 16:9 height for the display width, computed in int before the float
        // conversion, so it is truncated.
        float desiredHeight = (displayWidth * 9) / 16;
        float desiredWidth = displayWidth;
        // This runs from a global layout listener, and setting layout params causes another layout
        // pass. This check stops the loop once the frame's params carry the target height (a
        // hidden frame is never laid out, so its measured height would stay 0).
        if (desiredHeight != layoutParams.height) {
            layoutParams.width = (int)desiredWidth;
            layoutParams.height = (int)desiredHeight;
            _mainMediaFrame.setLayoutParams(layoutParams);
            ViewTreeObserver viewTreeObserver = _mainMediaFrame.getViewTreeObserver();
        }
    }

    /* =================================================================================================================
       EXOPLAYER
       ================================================================================================================= */

    public void setActiveOveride() {
        // Forces the player active regardless of setUser; it must run before setAudioTrack for the
        // controls to show.
        Log.i("VideoPlayerFragment", "setActiveOveride");
        this.playerActive = true;
        _spinner.setVisibility(View.GONE);
        _controlbar.setVisibility(View.VISIBLE);
    }
    /**
     * Binds a track to the screen: shows its description, attaches the view to the service's
     * player, resets the duration, starts the poll loop and sets visibility from playerActive.
     * Needs AudioPlayerApp.musicService to be non-null.
     */
    public void setAudioTrack(MediaItem track) {
        Log.i("VideoPlayerFragment", "setAudioTrack");
            _track = track;
            // The description is stored as HTML and shown as plain text with the markup stripped.
            if (_track.getDesc() != null && _thumbnailDesc != null) {
                String html = _track.getDesc();
                String desc = Html.fromHtml(html).toString();
                _thumbnailDesc.setText(desc);
            } else {
                _thumbnailDesc.setText("");
            }
            _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
        // Until updatePlayerControls fills finalTime, a non-touch seekbar change can only seek to
        // 0, and forward never seeks.
        finalTime = 0;
        Log.i("VideoPlayerFragment", "setAudioTrack finalTime " + finalTime);
        _seekbar.setClickable(false);
        timeElapsed = AudioPlayerApp.musicService.getPosition();
        _seekbar.setProgress((int)timeElapsed);
        //start a thread so it can update the seekbar and time
        durationHandler.postDelayed(updateSeekBarTime, 100);
        // The listener is created once per fragment instance; later setAudioTrack calls reuse it,
        // and each call sets it on the seekbar of the current view.
        if (seekbarListener == null) {
            // While a finger is on the bar, isSeeking is true and this returns, so a touch drag
            // seeks once on release; this path handles non-touch changes and only seeks within 0
            // to finalTime.
            seekbarListener = new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (isSeeking)
                        return;

                    if (AudioPlayerApp.musicService != null && fromUser) {
                        if (progress >= 0d && progress <= finalTime) {
                            AudioPlayerApp.musicService.seekTo(progress);
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // this is where we would remove seekbar progress updater
                    isSeeking = true;
                    // Stops the poll so it does not move the thumb under the user's finger.
                    durationHandler.removeCallbacks(updateSeekBarTime);
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.i("VideoPlayerFragment", "onStopTrackingTouch");
                    // this is where we would resume progress updater
                    isSeeking = false;
                    durationHandler.removeCallbacks(updateSeekBarTime);
                    int seekpos = seekBar.getProgress();
                    // Seeks to the released position without the finalTime bound used in
                    // onProgressChanged, then restarts polling.
                    AudioPlayerApp.musicService.seekTo(seekpos);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                }
            };
        }
        _seekbar.setOnSeekBarChangeListener(seekbarListener);
        // stop spinner
        _spinner.setVisibility(View.GONE);
        _thumbnailTitle.setVisibility(View.VISIBLE);
        Log.i("VideoPlayerFragment", "setAudioTrack, playerActive = " + playerActive);
        // When inactive, the seekbar, control bar and video are all hidden, leaving the
        // subscription-state buttons set by setUser.
        if (playerActive) {
            _controlbar.setVisibility(View.VISIBLE);
            _exoPlayerView.setVisibility(View.VISIBLE);
        } else {
            _seekbar.setVisibility(View.GONE);
            _controlbar.setVisibility(View.GONE);
            _exoPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one branch: subscriptions off shows coming soon; premium above 0 activates the
     * player; a user with premium below 1 sees the activation button; no user sees the subscribe
     * button. It only shows buttons and never hides one an earlier call showed.
     */
    public void setUser(User user, Boolean subscriptionsEnabled) {
        playerActive = false;
        if (!subscriptionsEnabled) {
            Log.i("VideoPlayerFragment", "setUser subscriptions disabled");
            _comingSoonButton.setVisibility(View.VISIBLE);
        }  else if (user != null && user.getPremium() > 0) {
            Log.i("VideoPlayerFragment", "setUser premium user");
            playerActive = true;
        } else if (user != null && user.getPremium() < 1) {
            Log.i("VideoPlayerFragment", "setUser not premium user");
            _activateSubscriptionButton.setVisibility(View.VISIBLE);
        } else if (user == null) {
            Log.i("VideoPlayerFragment", "setUser user is null");
            _subscribeButton.setVisibility(View.VISIBLE);
        }
        // No track will load for an inactive player, so the loading indicator is hidden here
        // instead of in setAudioTrack.
        if (!playerActive) {
            _spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and picks exactly one download-state button for the season; a null show or
     * season leaves everything unchanged.
     */
    public void setSeason(VideoCategoryItem showCategory, VideoCategoryItem season) {
        if(showCategory==null)
            return;
        if(season==null)
            return;
        Log.i("VideoPlayerFragment", "setSeason "+season.getNm());

        _spinner.setVisibility(View.VISIBLE);
        String html = season.getNm();
        String title = Html.fromHtml(html).toString();
        _thumbnailTitle.setText(title);

        if(season.getCd()!=null) {
            // Pending is looked up by season code and wins over the other states; downloaded and
            // succeeded are looked up by season and show names.
            isSeasonDownloadPending = AudioPlayerApp.downloadService.seasonDownloadPending(season.getCd());
            if (isSeasonDownloadPending) {
                displayDownloadPending();
            } else {
                isSeasonDownloaded = AudioPlayerApp.downloadService.seasonDownloaded(season.getNm(), showCategory.getNm());
                if (isSeasonDownloaded) {
                    if (AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(season.getNm(), showCategory.getNm())) {
                        displayDownloaded();
                    } else {
                        displayDownloadError();
                    }
                } else {
                    displayNotDownloaded();
                }
            }
        }
        else {
            // A season without a code is treated as downloaded.
            displayDownloaded();
        }
    }

    /**
     * Returns the state last computed by setSeason, which may belong to an earlier season as noted
     * on the field.
     */
    public boolean getSeasonDownloaded() {
        return this.isSeasonDownloaded;
    }

    /**
     * Both values are in milliseconds. No seek happens if 15 s would pass the end.
     */
    public void forward(View button) {
        //add 15 seconds
        if((timeElapsed + 15000) <= finalTime){
            timeElapsed = timeElapsed + 15000;
            int seekpos = (int) timeElapsed;
            AudioPlayerApp.musicService.seekTo(seekpos);
        }
    }

    /**
     * Clamped at the start.
     */
    public void backward(View button) {
        //subtract 15 seconds
        if((timeElapsed - 15000) >= 0){
            timeElapsed = timeElapsed - 15000;
        }
        else {
            timeElapsed = 0;
        }
        int seekpos = (int) timeElapsed;
        AudioPlayerApp.musicService.seekTo(seekpos);
    }

    /**
     * The poll may have been stopped while paused, so it is cleared and posted again to avoid
     * running twice.
     */
    public void play(View v) {
        Log.i("VideoPlayerFragment", "play");
        AudioPlayerApp.musicService.unpausePlayer();
        timeElapsed = AudioPlayerApp.musicService.getPosition();
        _seekbar.setProgress((int)timeElapsed);
        durationHandler.removeCallbacks(updateSeekBarTime);
        durationHandler.postDelayed(updateSeekBarTime, 100);

    }

    public void pause(View v) {
        Log.i("VideoPlayerFragment", "pause");
        // The poll keeps running here; the paused broadcast's refresh removes it once the position
        // is past 2 s.
        AudioPlayerApp.musicService.pausePlayer();
    }

    /**
     * Same as play's resync but waits 500 ms before the next poll tick.
     */
    public void updateProgress() {
        Log.i("VideoPlayerFragment", "updateProgress");
        timeElapsed = AudioPlayerApp.musicService.getPosition();
        _seekbar.setProgress((int)timeElapsed);
        durationHandler.removeCallbacks(updateSeekBarTime);
        durationHandler.postDelayed(updateSeekBarTime, 500);
    }

    /**
     * Reads position, duration and current track from the service and pushes them to the seekbar
     * and description. While paused the poll is stopped only past 2 s, so a track paused near its
     * start keeps polling.
     */
    public void updatePlayerControls() {
        if(_track!=null) {
            timeElapsed = AudioPlayerApp.musicService.getPosition();
            _seekbar.setProgress((int) timeElapsed);
            if (AudioPlayerApp.musicService.isPlaying() == true) {
                durationHandler.removeCallbacks(updateSeekBarTime);
                durationHandler.postDelayed(updateSeekBarTime, 100);
            } else {
                if (timeElapsed > 2000) {
                    durationHandler.removeCallbacks(updateSeekBarTime);
                }
            }
            // The service duration is used only while playing and when positive. Otherwise the
            // track's "hh:mm:ss" string is used. The string needs exactly three numeric fields;
            // fewer throws ArrayIndexOutOfBoundsException and non-digits throw
            // NumberFormatException. If neither source applies, finalTime keeps its previous value.
            if (AudioPlayerApp.musicService.isPlaying() == true && AudioPlayerApp.musicService.getDuration() > 0 ) {
                finalTime = AudioPlayerApp.musicService.getDuration();
            }
            else if (_track.getDuration() != null) {
                // duration is stored as "hh:mm:ss"
                String duration = _track.getDuration();
                String[] tokens = duration.split(":");
                int hours = Integer.parseInt(tokens[0]);
                int minutes = Integer.parseInt(tokens[1]);
                int seconds = Integer.parseInt(tokens[2]);
                // For "01:02:03" this gives 3600 + 120 + 3 = 3723 s, so finalTime becomes 3723000
                // ms.
                int durationInSeconds = 3600 * hours + 60 * minutes + seconds;
                finalTime = (durationInSeconds * 1000);
            }
            // The seekbar works in milliseconds, so its max and progress share the unit of the
            // service position.
            _seekbar.setMax((int)finalTime);
            // The fragment follows the service's current item. If that item is null, _track
            // becomes null and later calls do nothing until setAudioTrack runs again.
            if (AudioPlayerApp.musicService.currentMediaItem == null ||
                    AudioPlayerApp.musicService.currentMediaItem.getId() != _track.getId()) {
                _track = AudioPlayerApp.musicService.currentMediaItem;
                if (_track != null && _track.getDesc()!=null) {
                    String html = _track.getDesc();
                    String desc = Html.fromHtml(html).toString();
                    _thumbnailDesc.setText(desc);
                }
            }
        }
    }

    /**
     * Shows exactly one of the four download-state buttons; returns when the views are unbound.
     */
    public void displayDownloaded() {
        if(_downloadedButton==null)
            return;
        _downloadedButton.setVisibility(View.VISIBLE);
        _notDownloadedButton.setVisibility(View.GONE);
        _downloadPendingButton.setVisibility(View.GONE);
        _downloadErrorButton.setVisibility(View.GONE);
    }

    public void displayNotDownloaded() {
        if(_downloadedButton==null)
            return;
        _downloadedButton.setVisibility(View.GONE);
        _notDownloadedButton.setVisibility(View.VISIBLE);
        _downloadPendingButton.setVisibility(View.GONE);
        _downloadErrorButton.setVisibility(View.GONE);
    }

    /**
     * Same four-way switch, showing the pending state; unlike the other three, it does not check
     * for unbound views.
     */
    public void displayDownloadPending() {
        _downloadedButton.setVisibility(View.GONE);
        _notDownloadedButton.setVisibility(View.GONE);
        _downloadPendingButton.setVisibility(View.VISIBLE);
        _downloadErrorButton.setVisibility(View.GONE);
    }

    public void displayDownloadError() {
        if(_downloadedButton==null) {
            return;
        }
        _downloadedButton.setVisibility(View.GONE);
        _notDownloadedButton.setVisibility(View.GONE);
        _downloadPendingButton.setVisibility(View.GONE);
        _downloadErrorButton.setVisibility(View.VISIBLE);
    }

}
