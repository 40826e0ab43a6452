/*
 * Hands the wrapped framework client, not the wrapper, to AudioManager so that the system shows
 * its controls.
 */
package com.vallazo.android.lac.external;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat's client with the AudioManager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
