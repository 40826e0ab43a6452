// Stand-in for ExoPlayer's BandwidthMeter (2.8-era API). It measures nothing.
package com.google.android.exoplayer2.upstream;

/** Estimates the available bandwidth. */
public interface BandwidthMeter {}
