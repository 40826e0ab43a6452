// Stand-in for ExoPlayer's MediaSource (2.8-era API). It loads nothing.
package com.google.android.exoplayer2.source;

/** What {@link com.google.android.exoplayer2.SimpleExoPlayer#prepare} plays. */
public interface MediaSource {}
