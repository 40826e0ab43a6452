package com.vallazo.android.lac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-app browser's WebView; it keeps the display size (in dp) its activity measured.
 */
public class CustomWebView extends WebView {

    public float width;
    public float height;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
