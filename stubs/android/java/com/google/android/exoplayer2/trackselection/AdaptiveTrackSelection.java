// Stand-in for ExoPlayer's AdaptiveTrackSelection (2.8-era API): only its Factory. It selects
// nothing.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Bandwidth-adaptive track selection. */
public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {}

    /** Factory for adaptive selections driven by a bandwidth meter. */
    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
            if (bandwidthMeter == null) {
                throw new NullPointerException("bandwidthMeter");
            }
        }
    }
}
