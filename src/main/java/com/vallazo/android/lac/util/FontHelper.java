/*
 * Loads bundled font files from the app's assets and applies one typeface to every text view
 * inside a view tree. The FONT_ constants are asset-relative paths meant to be passed to
 * getTypeface.
 */
package com.vallazo.android.lac.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {
	
	public static final String FONT_FONTAWESOME = "fonts/fontawesome-webfont.ttf";

	public static final String FONT_CARDO_REGULAR = "fonts/Cardo-Regular.ttf";
	public static final String FONT_CARDO_BOLD = "fonts/Cardo-Bold.ttf";
	public static final String FONT_ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
	public static final String FONT_ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
	public static final String FONT_MONTSERRAT_REGULAR = "fonts/Montserrat-Regular.ttf";
	public static final String FONT_MONTSERRAT_BOLD = "fonts/Montserrat-Bold.ttf";
	public static final String FONT_POPPINS_REGULAR = "fonts/Poppins-Regular.ttf";
	public static final String FONT_POPPINS_BOLD = "fonts/Poppins-Bold.ttf";

	/**
	 * Builds a new Typeface from the asset path on each call, so callers that reuse a font should
	 * keep the result.
	 */
	public static Typeface getTypeface(Context context, String fontName) {
		return Typeface.createFromAsset(context.getAssets(), fontName);
	}
    
	/**
	 * Walks the tree depth first. Only TextView leaves, including subclasses such as Button, get
	 * the typeface, and views of any other kind are left unchanged.
	 */
	public static void markAsIconContainer(View v, Typeface typeface) {  
	    if (v instanceof ViewGroup) {  
	       ViewGroup vg = (ViewGroup)v;  
	       for (int i = 0; i < vg.getChildCount(); i++) {  
	          View child = vg.getChildAt(i);  
	          markAsIconContainer(child, typeface);  
	       }  
	    } else if (v instanceof TextView) {  
	       ((TextView)v).setTypeface(typeface);  
	    }  
	 }
}
