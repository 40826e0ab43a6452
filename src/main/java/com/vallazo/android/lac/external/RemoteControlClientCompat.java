/*
 * Wraps one framework RemoteControlClient, built around the media-button PendingIntent, and passes
 * playback state, transport flags and metadata straight through to it. Metadata goes through
 * editMetadata, whose returned editor chains put calls and sends them with apply.
 */
package com.vallazo.android.lac.external;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Lock-screen playback controls: a thin wrapper over android.media.RemoteControlClient, with
 * the framework's constants.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

    /**
     * Copied from the framework so that callers can pass these values unchanged to
     * setPlaybackState.
     */
    public static final int PLAYSTATE_PAUSED = RemoteControlClient.PLAYSTATE_PAUSED;
    public static final int PLAYSTATE_PLAYING = RemoteControlClient.PLAYSTATE_PLAYING;
    public static final int PLAYSTATE_SKIPPING_FORWARDS = RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS;
    public static final int PLAYSTATE_SKIPPING_BACKWARDS = RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS;

    /**
     * Bit flags, combined with | for setTransportControlFlags; for example, PLAY | PAUSE shows
     * both buttons.
     */
    public static final int FLAG_KEY_MEDIA_PREVIOUS = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;
    public static final int FLAG_KEY_MEDIA_PLAY = RemoteControlClient.FLAG_KEY_MEDIA_PLAY;
    public static final int FLAG_KEY_MEDIA_PAUSE = RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;
    public static final int FLAG_KEY_MEDIA_NEXT = RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

    private final RemoteControlClient remoteControlClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        remoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    public RemoteControlClient getActualRemoteControlClient() {
        return remoteControlClient;
    }

    public void setPlaybackState(int state) {
        remoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        remoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        // With startEmpty true earlier metadata is dropped; with false, values that are not
        // overwritten are kept.
        return new MetadataEditorCompat(remoteControlClient.editMetadata(startEmpty));
    }

    public static class MetadataEditorCompat {

        private final RemoteControlClient.MetadataEditor editor;

        /**
         * Package-private, so editors come only from editMetadata.
         */
        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Puts made before this call do not reach the lock screen until it runs.
         */
        public void apply() {
            editor.apply();
        }
    }
}
