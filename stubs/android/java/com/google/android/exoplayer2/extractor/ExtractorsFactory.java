// Stand-in for ExoPlayer's ExtractorsFactory (2.8-era API). It extracts nothing.
package com.google.android.exoplayer2.extractor;

/** Marker for the container formats a progressive source accepts. */
public interface ExtractorsFactory {}
