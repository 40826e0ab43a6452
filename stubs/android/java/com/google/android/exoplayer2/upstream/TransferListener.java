// Stand-in for ExoPlayer's TransferListener (2.8-era API). It is told of no transfers.
package com.google.android.exoplayer2.upstream;

/** Listens to data transfers. */
public interface TransferListener {}
