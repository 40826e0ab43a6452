// Stand-in for ExoPlayer's TrackSelection (2.8-era API). It selects nothing.
package com.google.android.exoplayer2.trackselection;

/** A selection of tracks. */
public interface TrackSelection {

    /** Creates track selections; handed to {@link DefaultTrackSelector}. */
    interface Factory {}
}
