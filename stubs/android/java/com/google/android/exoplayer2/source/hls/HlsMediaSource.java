// Stand-in for ExoPlayer's HlsMediaSource (2.8-era API). It only carries the playlist's Uri; the
// stand-in player reads the playlist for its duration. It decodes and draws nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** An HLS stream, given by the Uri of its (master or media) playlist. */
public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri uri) {
        super(uri);
    }

    /** Builds {@link HlsMediaSource}s. */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
            if (dataSourceFactory == null) {
                throw new IllegalArgumentException("dataSourceFactory is null");
            }
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri);
        }
    }
}
