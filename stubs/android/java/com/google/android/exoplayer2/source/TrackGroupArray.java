// Stand-in for ExoPlayer's TrackGroupArray (2.8-era API): only the type, as a listener
// parameter. It decodes and draws nothing.
package com.google.android.exoplayer2.source;

/** The tracks of a source; the stand-in never reports any. */
public final class TrackGroupArray {

    private TrackGroupArray() {}
}
