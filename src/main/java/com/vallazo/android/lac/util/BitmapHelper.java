package com.vallazo.android.lac.util;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for album art.
 */
public class BitmapHelper {

    /**
     * Scales down to fit within maxWidth x maxHeight, keeping the aspect ratio. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
