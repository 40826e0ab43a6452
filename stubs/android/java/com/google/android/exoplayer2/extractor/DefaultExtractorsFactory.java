// Stand-in for ExoPlayer's DefaultExtractorsFactory (2.8-era API). It extracts nothing.
package com.google.android.exoplayer2.extractor;

/** All container formats (nothing is parsed by the stand-in). */
public final class DefaultExtractorsFactory implements ExtractorsFactory {}
