// Stand-in for ExoPlayer's ExoPlayerFactory (2.8-era API). The player it builds decodes and
// draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Builds {@link SimpleExoPlayer} instances. Call it on the thread with the main looper. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl) {
        if (context == null || renderersFactory == null || trackSelector == null || loadControl == null) {
            throw new NullPointerException("newSimpleInstance needs a context, renderers factory, track selector and load control");
        }
        return new SimpleExoPlayer();
    }
}
