// Stand-in for ExoPlayer's SimpleExoPlayer (2.8-era API). It decodes and draws nothing: it keeps
// the prepared source's URI, play-when-ready, position, volume and listeners, and reports READY
// and ENDED the way a player would, always posted to the main looper.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A player that renders nothing but keeps time honestly.
 *
 * <ul>
 *   <li>{@link #prepare} moves to BUFFERING and posts READY to the listeners.</li>
 *   <li>The position advances with {@link SystemClock#elapsedRealtime()} while play-when-ready is
 *       set and the state is READY.</li>
 *   <li>For an {@link HlsMediaSource} the playlist is read once, off the main thread; the duration
 *       is the sum of its {@code #EXTINF} durations (a master playlist is followed to its first
 *       variant). A playlist without {@code #EXT-X-ENDLIST} is live: its duration stays unknown and
 *       it never ends.</li>
 *   <li>For an {@link ExtractorMediaSource} (an MP3, constant bitrate) the duration is its size
 *       after any ID3 tag, at the bitrate of its first frame header. Other sources have an unknown
 *       duration ({@link C#TIME_UNSET}).</li>
 *   <li>When the position reaches a known duration while playing, ENDED is posted, once per
 *       prepare.</li>
 * </ul>
 *
 * Every listener call is posted to the main looper, never made from inside the call that caused it.
 */
public class SimpleExoPlayer implements Player {

    private static final String TAG = "SimpleExoPlayer";
    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_PLAYLIST_BYTES = 4 * 1024 * 1024;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable endCheck = this::checkEnded;

    private Uri sourceUri;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    /** Position at {@link #anchorRealtimeMs}. */
    private long positionMs;
    private long anchorRealtimeMs = SystemClock.elapsedRealtime();
    private long durationMs = C.TIME_UNSET;
    private boolean endedReported;
    private boolean released;
    /** Bumped by prepare, stop and release, so that posts and fetches of an older prepare are dropped. */
    private int generation;

    SimpleExoPlayer() {}

    @Override
    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            throw new IllegalStateException("player released");
        }
        if (!(mediaSource instanceof BaseMediaSource)) {
            throw new IllegalArgumentException("unsupported media source: " + mediaSource);
        }
        cancelPending();
        sourceUri = ((BaseMediaSource) mediaSource).getUri();
        positionMs = 0;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        durationMs = C.TIME_UNSET;
        endedReported = false;
        state = STATE_BUFFERING;

        final int gen = generation;
        handler.post(() -> {
            if (gen != generation) {
                return;
            }
            freezePosition();
            state = STATE_READY;
            notifyState(gen);
            scheduleEndCheck();
        });
        if (mediaSource instanceof HlsMediaSource || mediaSource instanceof ExtractorMediaSource) {
            fetchDuration(sourceUri, mediaSource instanceof HlsMediaSource, gen);
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Sets the position (ms, clamped to 0 and to a known duration). After ENDED it stays ENDED. */
    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        scheduleEndCheck();
    }

    @Override
    public void stop() {
        cancelPending();
        freezePosition();
        state = STATE_IDLE;
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        released = true;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - anchorRealtimeMs;
        }
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    // ---------------------------------------------------------------------------------------------

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Stores the current position as the new anchor, before anything that changes how it advances. */
    private void freezePosition() {
        positionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void cancelPending() {
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyState(int gen) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            if (gen != generation) {
                return; // a listener re-prepared or stopped the player: the rest would be stale
            }
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (!isAdvancing() || durationMs == C.TIME_UNSET || endedReported) {
            return;
        }
        handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
    }

    private void checkEnded() {
        if (!isAdvancing() || durationMs == C.TIME_UNSET || endedReported) {
            return;
        }
        if (getCurrentPosition() < durationMs) {
            scheduleEndCheck();
            return;
        }
        freezePosition();
        state = STATE_ENDED;
        endedReported = true;
        notifyState(generation);
    }

    private void onDurationKnown(int gen, long duration) {
        if (gen != generation || duration == C.TIME_UNSET) {
            return;
        }
        freezePosition();
        durationMs = duration;
        scheduleEndCheck();
    }

    private void fetchDuration(final Uri uri, final boolean playlist, final int gen) {
        Thread fetch = new Thread(() -> {
            long duration = C.TIME_UNSET;
            try {
                duration = playlist ? playlistDurationMs(uri) : mp3DurationMs(toUri(uri));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "could not read " + uri + ": " + e);
            }
            final long result = duration;
            handler.post(() -> onDurationKnown(gen, result));
        }, "SimpleExoPlayer-playlist");
        fetch.setDaemon(true);
        fetch.start();
    }

    private static URI toUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no source uri");
        }
        if (uri.getScheme() == null) {
            return new File(uri.toString()).toURI();
        }
        try {
            return new URI(uri.toString());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * The duration (ms) of the playlist at uri; also read by the phone's VideoView stand-in.
     *
     * @throws IOException when the playlist can't be read
     */
    public static long playlistDurationMs(Uri uri) throws IOException {
        return playlistDurationMs(toUri(uri), true);
    }

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /**
     * The duration (ms) of a constant-bitrate MP3: its bytes after an ID3v2 tag over the bitrate
     * of its first MPEG Layer III frame header; {@link C#TIME_UNSET} when that is no such header.
     */
    private static long mp3DurationMs(URI uri) throws IOException {
        URLConnection connection = open(uri);
        try (InputStream in = connection.getInputStream()) {
            long audioBytes = connection.getContentLengthLong();
            byte[] h = in.readNBytes(10);
            if (h.length == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                int tag = (h[6] & 0x7F) << 21 | (h[7] & 0x7F) << 14 | (h[8] & 0x7F) << 7 | (h[9] & 0x7F);
                in.skipNBytes(tag);
                audioBytes -= 10 + tag;
                h = in.readNBytes(4);
            }
            if (h.length < 4 || (h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0) {
                return C.TIME_UNSET;
            }
            int version = (h[1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = (h[1] >> 1) & 3; // 1: Layer III
            int bitrateIndex = (h[2] >> 4) & 0xF;
            int sampleRateIndex = (h[2] >> 2) & 3;
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3
                    || audioBytes < 0) {
                return C.TIME_UNSET;
            }
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
            return audioBytes * 8 / kbps;
        }
    }

    /**
     * Sum of the {@code #EXTINF} durations in ms, or {@link C#TIME_UNSET} for a live playlist
     * (no {@code #EXT-X-ENDLIST}) or something that is not a playlist.
     */
    private static long playlistDurationMs(URI uri, boolean followVariant) throws IOException {
        String[] lines = read(uri).split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        int segments = 0;
        boolean endList = false;
        boolean variantNext = false;
        String variant = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                String value = line.substring("#EXTINF:".length(), comma < 0 ? line.length() : comma);
                try {
                    seconds += Double.parseDouble(value.trim());
                    segments++;
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad #EXTINF in " + uri + ": " + line);
                }
            } else if (line.equals("#EXT-X-ENDLIST")) {
                endList = true;
            } else if (!line.startsWith("#") && variantNext) {
                variantNext = false;
                if (variant == null) {
                    variant = line;
                }
            }
        }
        if (variant != null && segments == 0) {
            return followVariant ? playlistDurationMs(uri.resolve(variant), false) : C.TIME_UNSET;
        }
        if (segments == 0 || !endList) {
            return C.TIME_UNSET;
        }
        return Math.round(seconds * 1000);
    }

    /** The playlist over http(s) or from a file; an http error status fails the read. */
    private static String read(URI uri) throws IOException {
        try (InputStream in = open(uri).getInputStream()) {
            byte[] bytes = in.readNBytes(MAX_PLAYLIST_BYTES + 1);
            if (bytes.length > MAX_PLAYLIST_BYTES) {
                throw new IOException("playlist too large");
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** A connection to the media over http(s) or to a file, with the player's timeouts. */
    private static URLConnection open(URI uri) throws IOException {
        URLConnection connection = uri.toURL().openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
