// Stand-in for ExoPlayer's LoadControl (2.8-era API). It decodes and draws nothing.
package com.google.android.exoplayer2;

/** Marker for the buffering policy handed to {@link ExoPlayerFactory}. */
public interface LoadControl {}
