// Stand-in for ExoPlayer's Timeline (2.8-era API): only the type, as a listener parameter.
// It decodes and draws nothing.
package com.google.android.exoplayer2;

/** The structure of the played media; the stand-in never reports one. */
public abstract class Timeline {}
