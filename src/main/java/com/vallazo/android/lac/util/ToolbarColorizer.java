/*
 * Applies a colour filter with SRC_ATOP, so only the icon's opaque pixels take the colour.
 */
package com.vallazo.android.lac.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints toolbar icons.
 */
public class ToolbarColorizer {

    public static void colorizeImage(ImageView imageView, int color, Activity activity) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
