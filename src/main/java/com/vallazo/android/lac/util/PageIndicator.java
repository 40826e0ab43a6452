package com.vallazo.android.lac.util;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows which page of a ViewPager is current.
 */
public interface PageIndicator {

    /**
     * Follows the pager's pages; the indicator becomes the pager's page change listener.
     */
    void setViewPager(ViewPager viewPager);

    /**
     * Receives the pager's page changes forwarded by the indicator.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
