package com.vallazo.android.lac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * A horizontal scroll view that tells its listeners where a scroll or fling came to rest.
 */
public class HorizontalScrollViewCustom extends HorizontalScrollView {

    public static final int SCROLL_END_DELAY_MS = 100;

    public interface OnScrollEndListener {
        void onScrollEnd(int scrollX, int oldScrollX);
    }

    private final ArrayList<OnScrollEndListener> onScrollEndListeners = new ArrayList<OnScrollEndListener>();

    // where the last scroll came to rest
    private int restScrollX = 0;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            int oldScrollX = restScrollX;
            restScrollX = getScrollX();
            for (OnScrollEndListener listener : onScrollEndListeners) {
                listener.onScrollEnd(restScrollX, oldScrollX);
            }
        }
    };

    public HorizontalScrollViewCustom(Context context) {
        super(context);
    }

    public HorizontalScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollEndListener(OnScrollEndListener listener) {
        onScrollEndListeners.add(listener);
    }

    /**
     * Every scroll step postpones the check, so it runs once the position has stayed put.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(scrollEndCheck);
        postDelayed(scrollEndCheck, SCROLL_END_DELAY_MS);
    }
}
