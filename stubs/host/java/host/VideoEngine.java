// Stand-in for the phone's video playback (part of the phone stand-in), put in place of
// Robolectric's VideoView shadow by src/test/resources/robolectric.properties. After setVideoURI it
// reads the source off the main thread as the player stand-in does (an HLS playlist), then, on the
// main looper, hands the prepared listener a MediaPlayer, or calls the error listener when the
// source can't be read. It decodes and draws nothing: a started player's position moves on with
// the phone's clock, and at a known duration the completion listener is called; a live playlist
// never ends. As a device's VideoView does, it attaches a media controller to itself and its
// parent once it has a source, answers the controller from its player, and shows or hides the
// controller when touched while it can play.
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(VideoView.class)
public class VideoEngine extends ShadowVideoView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The player of the current source; null before setVideoURI and after stopPlayback. */
    private Clip clip;
    private MediaController controller;

    @Implementation
    @Override
    protected void setVideoURI(final Uri uri) {
        super.setVideoURI(uri);
        release();
        final Clip next = clip = new Clip();
        new Thread(() -> {
            long duration;
            try {
                duration = SimpleExoPlayer.playlistDurationMs(uri);
            } catch (IOException | RuntimeException e) {
                duration = -2;
            }
            final long result = duration;
            handler.post(() -> {
                if (clip != next) {
                    return;
                }
                if (result == -2) {
                    if (getOnErrorListener() != null) {
                        getOnErrorListener().onError(next, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                    return;
                }
                next.durationMs = result == C.TIME_UNSET ? -1 : result;
                next.prepared = true;
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(next);
                }
            });
        }, "VideoEngine-source").start();
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (clip != null) clip.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        if (clip != null) clip.pause();
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        release();
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return clip != null && clip.isPlaying();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        if (clip != null) clip.seekTo(msec);
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return clip == null ? 0 : clip.getCurrentPosition();
    }

    @Implementation
    @Override
    protected int getDuration() {
        return clip == null ? -1 : clip.getDuration();
    }

    @Implementation
    @Override
    protected boolean canPause() {
        return clip != null && clip.prepared;
    }

    /** A live stream has no duration and can't seek. */
    @Implementation
    protected boolean canSeekBackward() {
        return clip != null && clip.durationMs >= 0;
    }

    @Implementation
    protected boolean canSeekForward() {
        return canSeekBackward();
    }

    @Implementation
    protected void setMediaController(MediaController mediaController) {
        if (controller != null) controller.hide();
        controller = mediaController;
        if (controller != null && clip != null) {
            controller.setMediaPlayer((VideoView) realView);
            controller.setAnchorView(realView.getParent() instanceof View ? (View) realView.getParent() : realView);
            controller.setEnabled(clip.prepared);
        }
    }

    @Implementation(methodName = "onTouchEvent")
    protected boolean touched(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && clip != null && clip.prepared && controller != null) {
            if (controller.isShowing()) controller.hide();
            else controller.show();
        }
        return Reflector.reflector(VideoViewReflector.class, realView).onTouchEvent(event);
    }

    /** VideoView's own code, which passes the touch on to View's. */
    @ForType(VideoView.class)
    interface VideoViewReflector {
        @Direct
        boolean onTouchEvent(MotionEvent event);
    }

    private void release() {
        if (clip != null) clip.pause();
        clip = null;
    }

    /** The VideoView's player, as the app's listeners get it. */
    private final class Clip extends MediaPlayer {

        boolean prepared;
        /** -1 while unknown (live). */
        long durationMs = -1;
        private boolean playing;
        /** Position at {@link #anchorMs}. */
        private long positionMs;
        private long anchorMs;
        private final Runnable end = this::checkEnded;

        @Override
        public void start() {
            if (!prepared || playing) return;
            anchorMs = SystemClock.uptimeMillis();
            playing = true;
            scheduleEnd();
        }

        @Override
        public void pause() {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(end);
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekTo(int msec) {
            positionMs = durationMs < 0 ? Math.max(0, msec) : Math.max(0, Math.min(msec, durationMs));
            anchorMs = SystemClock.uptimeMillis();
            scheduleEnd();
        }

        @Override
        public int getCurrentPosition() {
            long position = positionMs + (playing ? SystemClock.uptimeMillis() - anchorMs : 0);
            return (int) (durationMs < 0 ? position : Math.min(position, durationMs));
        }

        @Override
        public int getDuration() {
            return (int) durationMs;
        }

        private void scheduleEnd() {
            handler.removeCallbacks(end);
            if (playing && durationMs >= 0) handler.postDelayed(end, durationMs - getCurrentPosition());
        }

        private void checkEnded() {
            if (!playing || clip != this) return;
            if (getCurrentPosition() < durationMs) {
                scheduleEnd();
                return;
            }
            pause();
            if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(this);
        }
    }
}
