// Stand-in for ExoPlayer's Mp3Extractor (2.8-era API): only its FACTORY. It extracts and decodes
// nothing.
package com.google.android.exoplayer2.extractor.mp3;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/** MP3 container format. */
public final class Mp3Extractor {

    /** The factory for MP3 files. */
    public static final ExtractorsFactory FACTORY = new ExtractorsFactory() {};

    private Mp3Extractor() {}
}
