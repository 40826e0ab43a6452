// Stand-in for ExoPlayer's DefaultDataSourceFactory (2.8-era API). It reads nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Data sources for local files and, through a base factory, the network. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    /** With an HTTP factory for the given user agent; the listener may be null. */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener));
    }

    /** With the given base factory for the network; the listener may be null. */
    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        if (context == null || baseDataSourceFactory == null) {
            throw new NullPointerException("context and baseDataSourceFactory are required");
        }
    }
}
