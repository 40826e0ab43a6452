// Stand-in for ExoPlayer's DataSource (2.8-era API). It reads nothing: the stand-in player reads
// only an HLS playlist, by itself.
package com.google.android.exoplayer2.upstream;

/** A source of media bytes. */
public interface DataSource {

    /** Creates data sources; handed to media sources. */
    interface Factory {}
}
