// Stand-in for ExoPlayer's ExoPlaybackException (2.8-era API): only the type, as a listener
// parameter. The stand-in player decodes and draws nothing, so it raises none.
package com.google.android.exoplayer2;

/** A playback failure, as passed to {@link Player.EventListener#onPlayerError}. */
public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    private ExoPlaybackException() {}
}
