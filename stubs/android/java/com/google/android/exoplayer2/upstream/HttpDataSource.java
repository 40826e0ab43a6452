// Stand-in for ExoPlayer's HttpDataSource (2.8-era API). It reads nothing.
package com.google.android.exoplayer2.upstream;

/** A data source over HTTP. */
public interface HttpDataSource extends DataSource {

    /** Creates HTTP data sources. */
    interface Factory extends DataSource.Factory {}
}
