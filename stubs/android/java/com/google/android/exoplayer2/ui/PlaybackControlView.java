// Stand-in for ExoPlayer's PlaybackControlView (2.8-era API). It decodes and draws nothing of its
// own: it is a layout holding the controls the app's layouts declare in it, wires the ones it finds
// (exo_ffwd, exo_rew, exo_play, exo_pause, exo_progress, exo_position, exo_duration) to the player
// through the ControlDispatcher, and refreshes the time texts and bar every 500 ms while attached.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/** Playback controls for a {@link SimpleExoPlayer}. */
public class PlaybackControlView extends FrameLayout {

    /** Told when the controller's visibility changes. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /** Carries out the controller's actions; the default one acts on the player directly. */
    public interface ControlDispatcher {
        boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

        boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

        boolean dispatchSetRepeatMode(Player player, int repeatMode);

        boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled);

        boolean dispatchStop(Player player, boolean reset);
    }

    private static final ControlDispatcher DEFAULT_DISPATCHER = new ControlDispatcher() {
        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
            return true;
        }

        @Override
        public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
            // windowIndex is ignored and only the position is passed on, whereas ExoPlayer's
            // default dispatcher calls player.seekTo(windowIndex, positionMs).
            player.seekTo(positionMs);
            return true;
        }

        @Override
        public boolean dispatchSetRepeatMode(Player player, int repeatMode) {
            // The player is left untouched and false is returned, whereas ExoPlayer's default
            // dispatcher calls player.setRepeatMode(repeatMode) and returns true.
            return false; // the stand-in player has no repeat modes
        }

        @Override
        public boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled) {
            // The player is left untouched and false is returned, whereas ExoPlayer's default
            // dispatcher calls player.setShuffleModeEnabled(shuffleModeEnabled) and returns true.
            return false; // nor shuffling
        }

        @Override
        public boolean dispatchStop(Player player, boolean reset) {
            player.stop();
            if (reset) {
                player.seekTo(0);
            }
            return true;
        }
    };

    private static final int UPDATE_INTERVAL_MS = 500;
    private static final int DEFAULT_FAST_FORWARD_MS = 15000;
    private static final int DEFAULT_REWIND_MS = 5000;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private SimpleExoPlayer player;
    private ControlDispatcher dispatcher = DEFAULT_DISPATCHER;
    private VisibilityListener visibilityListener;
    private int fastForwardMs = DEFAULT_FAST_FORWARD_MS;
    private int rewindMs = DEFAULT_REWIND_MS;

    private View playButton;
    private View pauseButton;
    private TextView positionView;
    private TextView durationView;
    private DefaultTimeBar timeBar;

    public PlaybackControlView(Context context) {
        super(context);
    }

    public PlaybackControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The player to control; null detaches it. Called by {@link SimpleExoPlayerView#setPlayer}. */
    public void setPlayer(@Nullable SimpleExoPlayer player) {
        this.player = player;
        updateProgress();
    }

    public void setVisibilityListener(@Nullable VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** A value of 0 or less disables the fast-forward button. */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    /** A value of 0 or less disables the rewind button. */
    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    /** Null restores the default dispatcher, which acts on the player directly. */
    public void setControlDispatcher(@Nullable ControlDispatcher controlDispatcher) {
        this.dispatcher = controlDispatcher == null ? DEFAULT_DISPATCHER : controlDispatcher;
    }

    @Override
    public void setVisibility(int visibility) {
        int previous = getVisibility();
        super.setVisibility(visibility);
        if (previous != visibility && visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(updater);
        post(updater);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updater);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------------------------------------

    /** Looks the controls up by the app's id names; any of them may be absent. */
    private void bindViews() {
        View fastForwardButton = findChild("exo_ffwd");
        View rewindButton = findChild("exo_rew");
        playButton = findChild("exo_play");
        pauseButton = findChild("exo_pause");
        View position = findChild("exo_position");
        View duration = findChild("exo_duration");
        View progress = findChild("exo_progress");
        positionView = position instanceof TextView ? (TextView) position : null;
        durationView = duration instanceof TextView ? (TextView) duration : null;
        timeBar = progress instanceof DefaultTimeBar ? (DefaultTimeBar) progress : null;

        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(v -> {
                if (fastForwardMs > 0) {
                    seekBy(fastForwardMs);
                }
            });
        }
        if (rewindButton != null) {
            rewindButton.setOnClickListener(v -> {
                if (rewindMs > 0) {
                    seekBy(-rewindMs);
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(v -> setPlayWhenReady(true));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> setPlayWhenReady(false));
        }
        updateProgress();
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Seeks by a signed offset: forward is capped at a known duration, backward at 0. */
    private void seekBy(int offsetMs) {
        if (player == null) {
            return;
        }
        long target = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            target = Math.min(target, duration);
        }
        dispatcher.dispatchSeekTo(player, 0, Math.max(0, target));
        updateProgress();
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }
        dispatcher.dispatchSetPlayWhenReady(player, playWhenReady);
        updateProgress();
    }

    private void updateProgress() {
        long position = player == null ? 0 : Math.max(0, player.getCurrentPosition());
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        long shownDuration = duration == C.TIME_UNSET ? 0 : duration;
        if (positionView != null) {
            positionView.setText(formatTime(position));
        }
        if (durationView != null) {
            durationView.setText(formatTime(shownDuration));
        }
        if (timeBar != null) {
            timeBar.setDuration(shownDuration);
            timeBar.setPosition(position);
        }
        if (playButton != null && pauseButton != null) {
            boolean playing = player != null && player.getPlayWhenReady()
                    && player.getPlaybackState() != Player.STATE_IDLE
                    && player.getPlaybackState() != Player.STATE_ENDED;
            playButton.setVisibility(playing ? GONE : VISIBLE);
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    /** m:ss, or h:mm:ss from one hour on. */
    private static String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        // Under an hour the minutes are not zero-padded, so 65000 ms gives 1:05 and 5000 ms gives
        // 0:05, whereas ExoPlayer's Util.getStringForTime pads them to two digits (01:05, 00:05).
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
