// Stand-in for ExoPlayer's C (2.8-era API): only the constants the app uses.
// It decodes and draws nothing.
package com.google.android.exoplayer2;

/** Constants shared by the player stand-in and the app. */
public final class C {

    /** A time or duration that is not known (e.g. the duration of a non-HLS or live source). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Default allocation size for buffer segments, in bytes. */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    private C() {}
}
