package com.vallazo.android.lac.util;

import com.vallazo.android.lac.item.MediaItem;

/**
 * Description : Interface for Listener of Linear TV
 */
public interface LinearTVClickListener {
    /**
     * Receives the item chosen for linear TV playback.
     */
    void playLinearTV(MediaItem mediaItem);

    void onClosePlayer();
}
