/*
 * Plays the current live video full screen. onCreate binds the views and asks VideoAPIManager for
 * the live item; the success callback stores it in currentVideo and calls setupVideo. setupVideo
 * sets the title and analytics values, then initViews attaches the player listeners and URI, then
 * setupMediaController runs. Playback starts only in the prepared listener, which also hides the
 * spinner and attaches the controller. Completion or the close and info buttons end the activity,
 * and an error shows a blocking dialog whose button finishes it; one Handler times the hiding of
 * the top control bar.
 */
package com.vallazo.android.lac.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;
import com.vallazo.android.lac.util.ToolbarColorizer;
import com.vallazo.android.lac.view.VideoViewCustom;

public class LivePlayerActivity extends Activity {

    public String TAG = LivePlayerActivity.class.getSimpleName();

    public MediaController mMediaController;
    /**
     * Playback position in milliseconds, taken each time the user pauses.
     */
    public int mPosition;
    public Uri mUri;
    /**
     * The player handed over by the prepared callback; null until the stream is prepared.
     */
    public MediaPlayer mMediaPlayer;
    public ProgressBar mSpinningProgressBar;

    /**
     * Bundle keys written by onSaveInstanceState and read by onRestoreInstanceState; the position
     * is in milliseconds.
     */
    public static final String EXTRA_CURRENT_POSITION = "current_position";
    public static final String EXTRA_IS_PLAYING = "is_playing";
    /**
     * Milliseconds the top control bar stays visible before fading out, i.e. 7 seconds.
     */
    public static final int TOP_TOOLBAR_DELAY = 7000;
    /**
     * Set by the live-video load callback; setupVideo and initViews dereference it, so they may
     * run only after that callback.
     */
    public MediaItem currentVideo = null;
    public int _toolbarColor;
    /**
     * Video id and plain-text title sent with every analytics event; setupVideo fills both before
     * any player listener is attached.
     */
    public String trackableValue = null;
    public String trackableTitle=null;
    /**
     * Created with the activity on the main thread, so its delayed hides of the top bar run there.
     */
    public Handler handler = new Handler();

    /**
     * Event names given to the analytics helper for first start, user pause, user resume and
     * completion.
     */
    public final static String TRACKER_EVENT_PLAY = "Play";
    public final static String TRACKER_EVENT_PAUSE = "Pause";
    public final static String TRACKER_EVENT_RESUME = "Resume";
    public final static String TRACKER_EVENT_COMPLETE = "Ended";

    //Bind Views
    @BindView(R.id.video_view)
    public VideoViewCustom mVideoView;

    @BindView(R.id.backButton)
    public ImageView _closeButton;

    @BindView(R.id.videoInfoButton)
    public ImageView _videoInfoButton;

    @BindView(R.id.videoTitle)
    public TextView _videoTitle;

    @BindView(R.id.topControlBar)
    public LinearLayout _topControlBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes full screen and portrait forces the status bar back; each branch sets one
        // flag and clears its opposite, so the two never conflict. Other orientation values leave
        // the flags unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void initViews() {
        // The spinner is looked up here rather than bound, so it may be null; the prepared
        // listener checks for that.
        mSpinningProgressBar = findViewById(R.id.progress_spinner);

        //set Listeners for video view
        mVideoView.setOnCompletionListener(onCompletionListener);
        mVideoView.setOnErrorListener(onErrorListener);
        mVideoView.setOnPreparedListener(onPreparedListener);

        // Starts full screen whatever the current orientation; later rotations adjust this in
        // onConfigurationChanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mVideoView == null) {
            throw new IllegalArgumentException(
                    "Layout must contain a video view with ID video_view");
        }
        // currentVideo must already be set by the load callback; playback itself waits for the
        // prepared listener.
        mUri = Uri.parse(currentVideo.getUrl());
        mVideoView.setVideoURI(mUri);

        // Both animations are loaded once and shared by every show and hide of the top bar below.
        final Animation fadeIn = AnimationUtils.loadAnimation(LivePlayerActivity.this,
                android.R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(LivePlayerActivity.this,
                android.R.anim.fade_out);

        // User play and pause from the custom view are tracked as resume and pause, since the
        // first start is tracked separately in the prepared listener.
        mVideoView.setPlayPauseListener(new VideoViewCustom.PlayPauseListener() {
            @Override
            public void onPlay() {
                Log.i("VideoPlayerActivity", "onResume");
                GoogleAnalyticsHelper.trackEvent(
                        LivePlayerActivity.this,
                        TRACKER_EVENT_RESUME,
                        trackableTitle,
                        trackableValue);
            }

            @Override
            public void onPause() {
                Log.i("VideoPlayerActivity", "onPause");
                GoogleAnalyticsHelper.trackEvent(
                        LivePlayerActivity.this,
                        TRACKER_EVENT_PAUSE,
                        trackableTitle,
                        trackableValue);
                mPosition = mVideoView.getCurrentPosition();

            }

            @Override
            public void onTouchEvent() {
                Log.i("VideoPlayerActivity", "onTouch");
               // The bar follows the media controller: if the controller is showing, the bar fades
               // in and a hide is scheduled; otherwise it fades out at once.
               if (mMediaController.isShowing()) {
                   System.out.println("Showing controls!");
                   _topControlBar.startAnimation(fadeIn);
                   _topControlBar.setVisibility(View.VISIBLE);

                   // Earlier pending hides are removed, so the bar stays for the full delay
                   // after the last touch.
                   handler.removeCallbacksAndMessages(null);
                   handler.postDelayed(new Runnable() {
                       public void run() {
                           _topControlBar.startAnimation(fadeOut);
                           _topControlBar.setVisibility(View.INVISIBLE);
                       }
                   }, TOP_TOOLBAR_DELAY);
               } else {
                   System.out.println("Not Showing controls!");
                   _topControlBar.startAnimation(fadeOut);
                   _topControlBar.setVisibility(View.INVISIBLE);
               }
            }
        });

        // Initial hide, so the bar visible on entry fades out after 7 seconds even without a
        // touch; a later touch cancels this through removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {
            public void run() {
                _topControlBar.startAnimation(fadeOut);
                _topControlBar.setVisibility(View.INVISIBLE);
            }
        }, TOP_TOOLBAR_DELAY);
    }

    /**
     * On success the item is stored and setupVideo builds the player. On failure a short toast
     * shows the error message or a fallback text, and the activity stays open with no video.
     */
    public void loadLiveVideo() {
        VideoAPIManager.loadLiveVideo(new VideoAPIManager.VideoSingleLoaderListener() {
            @Override
            public void onSuccess(final MediaItem mediaItem) {
                Log.i(
                        TAG,
                        "VideoAPIManager.VideoCategoryLoaderListener loadLiveVideo onSuccess");
                currentVideo = mediaItem;
                setupVideo();
            }

            @Override
            public void onFailure(final Error error) {
                Log.e(
                        TAG,
                        "VideoAPIManager.VideoCategoryLoaderListener loadLiveVideo onFailure");
                // The toast is posted through runOnUiThread, so it is shown on the main thread
                // whichever thread delivers the failure.
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      Toast.makeText(
                                              LivePlayerActivity.this,
                                              (error != null) ? error.getMessage() : "Unknown Error Occurred",
                                              Toast.LENGTH_SHORT
                                      ).show();
                                  }
                });
            }
        }, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);

        // Binding must follow setContentView so the required views exist; the tinting and click
        // listener below use the bound fields.
        ButterKnife.bind(this);
        _toolbarColor = getResources().getColor(R.color.white);

        ToolbarColorizer.colorizeImage(_closeButton, _toolbarColor, this);
        ToolbarColorizer.colorizeImage(_videoInfoButton, _toolbarColor, this);

        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Close clicked");
                finish();
            }
        });

        // Loading comes last; everything that needs currentVideo waits for its callback.
        loadLiveVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the completion, error and prepared listeners and the pending hides of the top
        // bar, so none of them runs after destruction.
        releaseVideoListeners();
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Resumes only if playback was running when the state was saved; a missing key reads as
        // false. Example: position 42000 with playing true seeks to 42 s and starts again.
        if (mVideoView != null && savedInstanceState != null) {
            boolean isPlaying = savedInstanceState.getBoolean(EXTRA_IS_PLAYING, false);
            if (isPlaying) {
                int position = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, 0);
                mVideoView.seekTo(position);
                mVideoView.start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written while the position is 0, e.g. before playback begins. Otherwise the
        // position and playing state are saved and the video is paused, and restore decides
        // whether to start it again.
        if (mVideoView != null && mVideoView.getCurrentPosition() != 0) {
            outState.putInt(EXTRA_CURRENT_POSITION, mVideoView.getCurrentPosition());
            outState.putBoolean(EXTRA_IS_PLAYING, mVideoView.isPlaying());
            mVideoView.pause();
        }
    }

    /**
     * Only the three player listeners set in initViews are dropped; the play/pause listener stays
     * attached.
     */
    public void releaseVideoListeners() {
        mVideoView.setOnCompletionListener(null);
        mVideoView.setOnErrorListener(null);
        mVideoView.setOnPreparedListener(null);
    }

    public void setupMediaController() {
        // The false argument leaves out the fast-forward and rewind buttons. The controller is
        // attached to the video view only in the prepared listener.
        mMediaController = new MediaController(this, false);
        mMediaController.setEnabled(true);
        mMediaController.show();
        mMediaController.setMediaPlayer(mVideoView);
    }

    public void setupVideo() {
        // The name may contain HTML entities or tags; Html.fromHtml turns it into plain text for
        // both the title and analytics.
        String myTitle = Html.fromHtml(currentVideo.getNm()).toString();
        // The numeric id becomes its decimal string, e.g. 1234 gives "1234".
        String myVideoId = new Long(currentVideo.getId()).toString();

        // default settings for google analytics
        trackableValue = myVideoId;
        trackableTitle = myTitle;
        _videoTitle.setText(myTitle);

        // initViews reads currentVideo's URL, so it can run only after the load has set it.
        initViews();
        setupMediaController();

        _videoInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "info clicked");
                // The player finishes before the info screen starts, so backing out of the info
                // screen does not return to playback; the whole MediaItem travels as the "video"
                // extra.
                finish();
                Intent videoIntent = new Intent(LivePlayerActivity.this, VideoInfoActivity.class);
                videoIntent.putExtra("video", currentVideo);
                startActivity(videoIntent);
            }
        });

    }

    /**
     * Builds the dialog from string resources; its one button finishes the activity.
     */
    public void showErrorMessage(int what, int extra) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.default_video_error))
                .setTitle(getResources().getString(R.string.default_video_error_title));

        builder.setNegativeButton(getResources().getString(R.string.default_negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        // Back presses and outside touches cannot dismiss it, so the button is the only way out.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i("VideoPlayerActivity", "onCompletion");
            // Rewinds, pauses and shows the controls before the completion is tracked and the
            // activity closes.
            mVideoView.seekTo(0);
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }

            if (!mMediaController.isShowing()) {
                mMediaController.show();
            }

            GoogleAnalyticsHelper.trackEvent(LivePlayerActivity.this,TRACKER_EVENT_COMPLETE, trackableTitle,trackableValue);

            // video complete, close
            finish();
        }
    };

    public MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // An IllegalStateException from stopping is only logged, so the error dialog is still
            // shown.
            try {
                mVideoView.stopPlayback();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getStackTrace().toString());
            }

            showErrorMessage(what, extra);
            // Returning true tells VideoView that the error is handled, so it shows no dialog of
            // its own and does not call the completion listener, which would finish the activity.
            return true;
        }
    };

    public MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // A null player is ignored, leaving the spinner visible and nothing playing.
            if (mediaPlayer == null) {
                return;
            }

            // Play is tracked only once the stream is ready. The controller is attached last, so
            // its controls act on a prepared player.
            mMediaPlayer = mediaPlayer;
            Log.i("VideoPlayerActivity", "onStart");
            GoogleAnalyticsHelper.trackEvent(LivePlayerActivity.this, TRACKER_EVENT_PLAY, trackableTitle, trackableValue);
            mMediaPlayer.start();
            if(mSpinningProgressBar != null) {
                mSpinningProgressBar.setVisibility(View.GONE);
            }
            mVideoView.setMediaController(mMediaController);
        }
    };
}
