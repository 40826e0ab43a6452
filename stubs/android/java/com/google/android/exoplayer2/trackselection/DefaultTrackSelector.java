// Stand-in for ExoPlayer's DefaultTrackSelector (2.8-era API). It selects nothing.
package com.google.android.exoplayer2.trackselection;

/** The default track selector, built from a selection factory. */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        if (adaptiveTrackSelectionFactory == null) {
            throw new NullPointerException("adaptiveTrackSelectionFactory");
        }
    }
}
