// Stand-in for ExoPlayer's TrackSelectionArray (2.8-era API): only the type, as a listener
// parameter. It selects nothing.
package com.google.android.exoplayer2.trackselection;

/** The selected tracks; the stand-in never reports any. */
public final class TrackSelectionArray {

    private TrackSelectionArray() {}
}
