// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory (2.8-era API). It reads nothing.
package com.google.android.exoplayer2.upstream;

/** HTTP data sources with a user agent; the listener may be null. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        if (userAgent == null) {
            throw new NullPointerException("userAgent");
        }
    }
}
