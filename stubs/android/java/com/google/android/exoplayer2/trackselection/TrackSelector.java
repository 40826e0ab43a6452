// Stand-in for ExoPlayer's TrackSelector (2.8-era API). It selects nothing.
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks a player renders; handed to the player factory. */
public abstract class TrackSelector {}
