// Stand-in for ExoPlayer's BaseMediaSource (2.8-era API). A source only carries its Uri, which
// the stand-in player reads; it loads, decodes and draws nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A source that carries the Uri of its media. */
public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        this.uri = uri;
    }

    /** The media's Uri (stand-in accessor, read by the player). */
    public final Uri getUri() {
        return uri;
    }
}
