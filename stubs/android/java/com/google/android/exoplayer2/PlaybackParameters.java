// Stand-in for ExoPlayer's PlaybackParameters (2.8-era API): only the type, as a listener
// parameter. It decodes and draws nothing.
package com.google.android.exoplayer2;

/** Playback speed/pitch; the stand-in always plays at normal speed and never reports a change. */
public final class PlaybackParameters {

    private PlaybackParameters() {}
}
