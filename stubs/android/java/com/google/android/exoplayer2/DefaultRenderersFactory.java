// Stand-in for ExoPlayer's DefaultRenderersFactory (2.8-era API). It creates no renderers:
// the stand-in player decodes and draws nothing.
package com.google.android.exoplayer2;

import android.content.Context;

/** Accepted by {@link ExoPlayerFactory}; there is nothing to render. */
public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
    }
}
