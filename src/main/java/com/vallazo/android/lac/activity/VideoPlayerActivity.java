/*
 * Plays one video, passed in the launching intent's "video" extra, in a full-screen
 * VideoViewCustom with a MediaController, and sends play, pause, resume and end events to an
 * analytics helper. onCreate binds the views, builds the tracking strings and, if a URL is
 * present, runs initViews to register the prepared, error and completion listeners and then
 * setupMediaController to create the controller. onPrepared starts playback and only then attaches
 * the controller to the view. A shared Handler fades out the top control bar after
 * TOP_TOOLBAR_DELAY ms, and touches re-show it while the controller is visible. Completion, the
 * error dialog's button, close and info all finish the activity; info also opens VideoInfoActivity
 * with the same extras.
 */
package com.vallazo.android.lac.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;
import com.vallazo.android.lac.util.ToolbarColorizer;
import com.vallazo.android.lac.view.VideoViewCustom;

public class VideoPlayerActivity extends Activity {
  /**
   * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
   */
  public static final String EXTRA_CURRENT_POSITION = "current_position";
  public static final String EXTRA_IS_PLAYING       = "is_playing";
    public String                    TAG                      = VideoPlayerActivity.class.getSimpleName();
   /**
    * Used for both the first auto-hide scheduled in initViews and each re-show triggered by a
    * touch.
    */
   public final static int TOP_TOOLBAR_DELAY        = 7000; //control bar shows for 7 seconds then hides
    /**
     * Set to the playback position in ms each time the view reports a pause.
     */
    public int                       mPosition;
    /**
     * Assigned in onCreate only after the URL check passes, and read by initViews for the video
     * URI.
     */
    public MediaItem mediaItem = null;
    /**
     * Both values are set in onCreate before any listener can fire.
     */
    public String         trackableValue = null;
    public String         trackableTitle = null;
    /**
     * Created with the activity, so its runnables run on the UI thread. Pending callbacks are all
     * removed before each touch re-show and again in onDestroy.
     */
    public Handler        handler        = new Handler();
    // Video analytics
    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_RESUME = "Resume";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";

    @BindView(R.id.video_view)
    public VideoViewCustom mVideoView;
    @BindView(R.id.backButton)
    public ImageView _closeButton;
    @BindView(R.id.videoInfoButton)
    public ImageView _videoInfoButton;
    @BindView(R.id.videoTitle)
    public TextView  _videoTitle;
    @BindView(R.id.topControlBar)
    public LinearLayout _topControlBar;

    /**
     * Found by id in initViews. The null check in onPrepared keeps a layout without a spinner from
     * failing.
     */
    public ProgressBar       mSpinningProgressBar;
    /**
     * Created in setupMediaController, which runs right after initViews. It is bound to the video
     * view as its controller only in onPrepared.
     */
    public MediaController   mMediaController;
    /**
     * The prepared player passed to onPrepared.
     */
    public MediaPlayer       mMediaPlayer;
    public Uri               mUri;
    /**
     * White, applied as a tint to the close and info icons in onCreate.
     */
    public int               _toolbarColor;


    /**
     * Listener that rewinds and closes the player when playback completes.
     */

    public OnCompletionListener onCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i(TAG, "onCompletion");
            // Rewinds to 0 and pauses if still playing before the end event is sent and the
            // activity finishes.
            mVideoView.seekTo(0);
            if (mVideoView.isPlaying()) mVideoView.pause();
            if (!mMediaController.isShowing()) {
                mMediaController.show();
            }
            GoogleAnalyticsHelper.trackEvent(VideoPlayerActivity.this, TRACKER_EVENT_COMPLETE, trackableTitle,
                                                                                   trackableValue);
            finish();
        }
    };
    /**
     * Listener to handle playback errors. Playback stops and an error
     * dialog is displayed.
     */
    public OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // An IllegalStateException from stopping is logged and swallowed, so the error dialog
            // is still shown.
            try{
                mVideoView.stopPlayback();

            } catch (IllegalStateException e){
                Log.e(TAG, e.getStackTrace().toString());
            }
            showErrorMessage(what, extra);

            // Returning true tells the player that the error is handled, so the completion
            // listener is not called for it as well.
            return true;
        }
    };

    /**
     * Listener that starts playback once the media is prepared.
     */
    public OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A null player returns early, leaving playback unstarted and the spinner visible.
            if (mp == null) {return;}
            mMediaPlayer = mp;
            Log.i(TAG, "onStart");
            GoogleAnalyticsHelper.trackEvent(VideoPlayerActivity.this, TRACKER_EVENT_PLAY, trackableTitle,
                                                                                trackableValue);
            mp.start();
            if (mSpinningProgressBar != null) {
                mSpinningProgressBar.setVisibility(View.GONE);
            }

            // The controller is attached only here, after start, so it is bound to the view once
            // there is a prepared player for it to query.
            mVideoView.setMediaController(mMediaController);
        }
    };

    /**
     * Lifecycle callback
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoplayer);

        ButterKnife.bind(this);

        _toolbarColor = this.getResources().getColor(R.color.white);
        ToolbarColorizer.colorizeImage(_closeButton, _toolbarColor, this);
        ToolbarColorizer.colorizeImage(_videoInfoButton, _toolbarColor, this);

        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close clicked");
                finish();
            }
        });

        // Both extras are parcelables. video drives playback and tracking, and both are forwarded
        // unchanged when the info button is pressed.
        final MediaItem      video   = getIntent().getExtras().getParcelable("video");
        final VideoCategoryItem gallery = getIntent().getExtras().getParcelable("gallery");

        String videoTitle = Html.fromHtml(video.getNm()).toString();

        // Example: a name of "Intro &amp; Setup" with id 42 is unescaped to "Intro & Setup",
        // giving trackableTitle "Intro & Setup (42)" and trackableValue "42".
        trackableTitle = videoTitle + " (" + video.getId() + ")";
        trackableValue = new Long(video.getId()).toString();

        // Without a URL, the error dialog is shown and setup stops. No playback listeners,
        // controller or info-button handler are installed, but the close button set above still
        // works.
        if (getIntent()  == null || getIntent().getExtras() == null || TextUtils.isEmpty(video.getUrl())) {
            showErrorMessage(0, 0);
            return;
        }
        _videoTitle.setText(videoTitle);
        mediaItem = video;
        initViews();
        setupMediaController();

        _videoInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "info clicked");
                // The player finishes before the info screen starts, so it is not left beneath it,
                // and the same video and gallery are forwarded.
                finish();

                Intent videoInfoIntent = new Intent(VideoPlayerActivity.this, VideoInfoActivity.class);
                videoInfoIntent.putExtra("gallery", gallery);
                videoInfoIntent.putExtra("video", video);
                startActivity(videoInfoIntent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape switches to full screen and portrait forces non-full-screen, each clearing the
        // opposite flag so both are never set. Any other orientation value leaves the flags as
        // they were.
        int currentOrientation = newConfig.orientation;

        // Checks the orientation of the screen
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
    }

    /**
     * Lifecycle callback
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
            // Detaches the three playback listeners and drops any pending hide runnables, so none
            // of them run after destruction.
            releaseVideoListeners();
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Lifecycle callback
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Playback resumes only if the saved state says it was playing. Example: position 12000
        // with is_playing true seeks to 12 s and starts. A paused video, or a state saved at
        // position 0 when nothing was written, is left as it is.
        if ((mVideoView != null) && (savedInstanceState != null)) {
            if (savedInstanceState.getBoolean(EXTRA_IS_PLAYING, false)) {
                mVideoView.seekTo(savedInstanceState.getInt(EXTRA_CURRENT_POSITION, 0));
                mVideoView.start();
            }
        }
    }

    /**
     * Lifecycle callback
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written at position 0, so restore then reads is_playing as false and does not
        // resume.
        if ((mVideoView == null) || (mVideoView.getCurrentPosition() == 0)) {
            return;
        }
        outState.putInt(EXTRA_CURRENT_POSITION, mVideoView.getCurrentPosition());
        outState.putBoolean(EXTRA_IS_PLAYING, mVideoView.isPlaying());
        // Pauses after the position and playing flag are recorded, so the saved position matches
        // where playback stops.
        mVideoView.pause();
    }

    /**
     * Releases listeners from memory.
     */
    public void releaseVideoListeners(){
        // Undoes the three registrations made in initViews.
        mVideoView.setOnCompletionListener(null);
        mVideoView.setOnErrorListener(null);
        mVideoView.setOnPreparedListener(null);

    }

    /**
     * Initialize the view from the configuration
     */
    public void initViews() {
        // Runs after mediaItem is set in onCreate. The touch listener registered below reads
        // mMediaController, which setupMediaController creates right after this method.
        mSpinningProgressBar = findViewById(R.id.progress_spinner);
        mVideoView.setOnCompletionListener(onCompletionListener);
        mVideoView.setOnErrorListener(onErrorListener);
        mVideoView.setOnPreparedListener(onPreparedListener);
        // The activity enters full screen at once, whatever the orientation;
        // onConfigurationChanged adjusts the flags on later rotations.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mVideoView == null) {
            throw new IllegalArgumentException("Layout must contain a video view with ID video_view");
        }
        mUri = Uri.parse(mediaItem.getUrl());
        // Setting the URI begins preparing the media; onPreparedListener then starts playback and
        // hides the spinner.
        mVideoView.setVideoURI(mUri);

        // The same two animation instances are reused for every fade of the top bar.
        final Animation fadeInAnimation     = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        final Animation fadeOutAnimation    = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        mVideoView.setPlayPauseListener(new VideoViewCustom.PlayPauseListener() {

            @Override
            public void onPlay() {
                Log.i(TAG, "onResume");
                GoogleAnalyticsHelper.trackEvent(VideoPlayerActivity.this, TRACKER_EVENT_RESUME, trackableTitle,
                                                                                        trackableValue);
            }

            @Override
            public void onPause() {
                Log.i(TAG, "onPause");
                GoogleAnalyticsHelper.trackEvent(VideoPlayerActivity.this, TRACKER_EVENT_PAUSE, trackableTitle,
                                                                                        trackableValue);
                // Records the position in ms at which the pause was reported.
                mPosition = mVideoView.getCurrentPosition();
            }

            @Override
            public void onTouchEvent() {
                Log.i(TAG, "onTouch");

                // Each touch while controls show posts another hide runnable. Earlier ones are
                // removed, so the bar hides 7000 ms after the last touch.
                if(mMediaController.isShowing()){
                    // controls are shown, so show the top control bar and hide it again after a delay

                        System.out.println("Showing controls!");
                    _topControlBar.startAnimation(fadeInAnimation);
                    _topControlBar.setVisibility(View.VISIBLE);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _topControlBar.startAnimation(fadeOutAnimation);
                            _topControlBar.setVisibility(View.INVISIBLE);
                        }
                    }, TOP_TOOLBAR_DELAY);
                } else{
                    // controls are hidden, so hide the top control bar too
                    System.out.println("Not Showing controls!");
                    // While the controller is hidden, the bar fades out at once. Any hide runnable
                    // already posted is not removed here.
                    _topControlBar.startAnimation(fadeOutAnimation);
                    _topControlBar.setVisibility(View.INVISIBLE);

                }
            }

        });

        // hide the top toolbar
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, TOP_TOOLBAR_DELAY ms after setup, unless a touch while the controller
                // is showing removes it first and posts a new one.
                _topControlBar.startAnimation(fadeOutAnimation);
                _topControlBar.setVisibility(View.INVISIBLE);
            }
        }, TOP_TOOLBAR_DELAY);


    }

    /**
     * Attach media controller
     */
    public void setupMediaController() {
        // The controller is shown right away. setMediaPlayer makes the video view the target of
        // its play, pause and seek controls, while binding it to the view waits for onPrepared.
        mMediaController = new MediaController(this);
        mMediaController.setEnabled(true);
        mMediaController.show();
        mMediaController.setMediaPlayer(mVideoView);
    }

    /**
     * Display unrecoverable errors dialog and close the video view.
     */
    public void showErrorMessage(int what, int extra) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                .setMessage(getResources().getString(R.string.default_video_error))
                .setTitle(getResources().getString(R.string.default_video_error_title));

            builder.setNegativeButton(
                    getResources().getString(R.string.default_negative_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                                finish();
                            }
                    }
            );

            // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it.
            // Its negative button, which finishes the activity, is the only way out of it.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            dialog.show();
    }
}
