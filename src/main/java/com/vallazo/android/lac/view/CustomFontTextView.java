/*
 * Both constructors, the one for code and the one for XML inflation, set the regular typeface from
 * FontHelper after super has applied the XML attributes, so it replaces any typeface set there.
 */
package com.vallazo.android.lac.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vallazo.android.lac.util.FontHelper;

/**
 * A TextView in the app's regular font.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        setTypeface(FontHelper.getTypeface(context, FontHelper.FONT_ROBOTO_REGULAR));
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.getTypeface(context, FontHelper.FONT_ROBOTO_REGULAR));
    }
}
