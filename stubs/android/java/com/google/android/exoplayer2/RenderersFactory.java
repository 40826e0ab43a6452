// Stand-in for ExoPlayer's RenderersFactory (2.8-era API). It decodes and draws nothing.
package com.google.android.exoplayer2;

/** Marker for the renderer factory handed to {@link ExoPlayerFactory}. */
public interface RenderersFactory {}
