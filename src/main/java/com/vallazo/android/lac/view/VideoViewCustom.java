/*
 * Extends VideoView so that start, pause and touches notify one optional listener; playback itself
 * is left to VideoView.
 */
package com.vallazo.android.lac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback starts or pauses and when it is touched.
 */
public class VideoViewCustom extends VideoView {

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
        void onTouchEvent();
    }

    private PlayPauseListener playPauseListener = null;

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Fires after super.start, on every start, including a resume after a pause.
        if (playPauseListener != null) playPauseListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        // Fires after super.pause; only pauses made through this method are reported.
        if (playPauseListener != null) playPauseListener.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears of the touch before the default handling, whose result is returned
        // unchanged.
        if (playPauseListener != null) playPauseListener.onTouchEvent();
        return super.onTouchEvent(event);
    }
}
