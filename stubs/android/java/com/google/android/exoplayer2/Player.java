// Stand-in for ExoPlayer's Player interface (2.8-era API): the states, the listener and the
// members the app and the stand-in controller use. It decodes and draws nothing.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A media player as seen by listeners and by the controller's dispatcher. */
public interface Player {

    /** No media prepared, or stopped. */
    int STATE_IDLE = 1;
    /** Prepared, not yet able to play. */
    int STATE_BUFFERING = 2;
    /** Able to play; plays while play-when-ready is set. */
    int STATE_READY = 3;
    /** The position reached the end of the media. */
    int STATE_ENDED = 4;

    /** Why a timeline changed (an int); annotates listener parameters. */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @interface TimelineChangeReason {}

    /**
     * Receives player events on the main looper. Every method has an empty default body, so a
     * listener overrides only what it needs (and may call {@code Player.EventListener.super}).
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest,
                @TimelineChangeReason int reason) {}

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        default void onLoadingChanged(boolean isLoading) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onRepeatModeChanged(int repeatMode) {}

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        default void onPlayerError(ExoPlaybackException error) {}

        default void onPositionDiscontinuity(int reason) {}

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        default void onSeekProcessed() {}
    }

    void addListener(EventListener listener);

    /** One of the {@code STATE_*} constants. */
    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** Moves the position, in ms. */
    void seekTo(long positionMs);

    /** Stops playback and returns to {@link #STATE_IDLE}; the position is kept. */
    void stop();

    /** Releases the player; it must not be used afterwards. */
    void release();

    /** Duration in ms, or {@link C#TIME_UNSET} if unknown. */
    long getDuration();

    /** Position in ms. */
    long getCurrentPosition();
}
