// Stand-in for ExoPlayer's DefaultLoadControl (2.8-era API). It buffers nothing: it only accepts
// the app's settings so the player can be built. It decodes and draws nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** The app's buffering settings; the stand-in player has nothing to buffer. */
public class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
            int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
            int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        if (allocator == null) {
            throw new NullPointerException("allocator");
        }
        if (minBufferMs > maxBufferMs) {
            throw new IllegalArgumentException("minBufferMs > maxBufferMs");
        }
    }
}
