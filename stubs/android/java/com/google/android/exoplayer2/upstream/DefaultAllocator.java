// Stand-in for ExoPlayer's DefaultAllocator (2.8-era API). It allocates nothing.
package com.google.android.exoplayer2.upstream;

/** Buffer memory for the load control. */
public final class DefaultAllocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        if (individualAllocationSize <= 0) {
            throw new IllegalArgumentException("individualAllocationSize must be > 0");
        }
    }
}
