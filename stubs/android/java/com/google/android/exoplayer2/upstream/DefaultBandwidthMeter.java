// Stand-in for ExoPlayer's DefaultBandwidthMeter (2.8-era API). It measures nothing.
package com.google.android.exoplayer2.upstream;

/** A bandwidth meter that is also a transfer listener. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {}
