// Stand-in for ExoPlayer's ExtractorMediaSource (2.8-era API): a progressive file (e.g. MP3,
// local or remote). It only carries its Uri; it loads, decodes and draws nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** A progressive media file; the stand-in player reads an MP3's duration from it. */
public final class ExtractorMediaSource extends BaseMediaSource {

    /** Load-error listener type of the five-argument constructor (never called by the stand-in). */
    public interface EventListener {}

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        super(uri);
        if (dataSourceFactory == null || extractorsFactory == null) {
            throw new IllegalArgumentException("data source factory and extractors factory are required");
        }
    }
}
