// Stand-in for ExoPlayer's SimpleExoPlayerView (2.8-era API). It decodes and draws no video: it
// is a plain layout holding the children the app's layouts declare in it (e.g. the controller),
// and hands the player to the PlaybackControlView found among them.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A layout for a player's video area and its controller. */
public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hands the player (which may be null) to the first {@link PlaybackControlView} inside. */
    public void setPlayer(@Nullable SimpleExoPlayer player) {
        PlaybackControlView controller = findController(this);
        if (controller != null) {
            controller.setPlayer(player);
        }
    }

    private static PlaybackControlView findController(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PlaybackControlView) {
                return (PlaybackControlView) child;
            }
            if (child instanceof ViewGroup) {
                PlaybackControlView found = findController((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
