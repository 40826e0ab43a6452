/*
 * Both constructors, the one for code and the one for XML inflation, set the bold typeface from
 * FontHelper after super has applied the XML attributes, so it replaces any typeface set there.
 */
package com.vallazo.android.lac.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vallazo.android.lac.util.FontHelper;

/**
 * A TextView in the app's bold font.
 */
public class CustomBoldFontTextView extends AppCompatTextView {

    public CustomBoldFontTextView(Context context) {
        super(context);
        setTypeface(FontHelper.getTypeface(context, FontHelper.FONT_ROBOTO_BOLD));
    }

    public CustomBoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.getTypeface(context, FontHelper.FONT_ROBOTO_BOLD));
    }
}
