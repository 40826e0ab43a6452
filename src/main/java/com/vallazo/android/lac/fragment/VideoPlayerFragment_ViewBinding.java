/*
 * Binds the views of a video player layout into fields of the target fragment, and clears those
 * fields again later. The constructor looks up twenty views by resource id inside the given source
 * view and stores each one, cast to its widget type, into the matching field of target. unbind
 * sets the same twenty fields back to null and drops its own reference to target, so each binding
 * can be cleared only once. The constructor runs on the UI thread, after a layout that holds every
 * one of these ids has been inflated.
 */
package com.vallazo.android.lac.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;

public class VideoPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; a null value marks the binding as cleared, which is what unbind checks
   * for.
   */
  public VideoPlayerFragment target;

  @UiThread
  public VideoPlayerFragment_ViewBinding(VideoPlayerFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class. The quoted
    // text names the field in the error raised when the id is absent or the view has another type,
    // so a layout missing any of these ids fails here rather than at first use.
    target._thumbnailTitle = Utils.findRequiredViewAsType(source, R.id.audioName, "field '_thumbnailTitle'", TextView.class);
    target._thumbnailDesc = Utils.findRequiredViewAsType(source, R.id.audioDesc, "field '_thumbnailDesc'", TextView.class);
    target._seekbar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field '_seekbar'", SeekBar.class);
    target._controlbar = Utils.findRequiredViewAsType(source, R.id.audioControlbar, "field '_controlbar'", LinearLayout.class);
    target._downloadedButton = Utils.findRequiredViewAsType(source, R.id.downloadedButton, "field '_downloadedButton'", LinearLayout.class);
    target._notDownloadedButton = Utils.findRequiredViewAsType(source, R.id.notDownloadedButton, "field '_notDownloadedButton'", LinearLayout.class);
    target._downloadPendingButton = Utils.findRequiredViewAsType(source, R.id.downloadPendingButton, "field '_downloadPendingButton'", LinearLayout.class);
    target._downloadErrorButton = Utils.findRequiredViewAsType(source, R.id.downloadErrorButton, "field '_downloadErrorButton'", LinearLayout.class);
    target._subscribeButton = Utils.findRequiredViewAsType(source, R.id.subscribeButton, "field '_subscribeButton'", LinearLayout.class);
    target._activateSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.activateSubscriptionButton, "field '_activateSubscriptionButton'", LinearLayout.class);
    target._comingSoonButton = Utils.findRequiredViewAsType(source, R.id.comingSoonButton, "field '_comingSoonButton'", LinearLayout.class);
    target._spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field '_spinner'", ProgressBar.class);
    target._exoPlayerView = Utils.findRequiredViewAsType(source, R.id.exoplayer, "field '_exoPlayerView'", SimpleExoPlayerView.class);
    target._exoFullscreenIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_icon, "field '_exoFullscreenIcon'", ImageView.class);
    target._exoFullscreenExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_exit_icon, "field '_exoFullscreenExitIcon'", ImageView.class);
    target._exoFullscreenButton = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_button, "field '_exoFullscreenButton'", FrameLayout.class);
    target._mainMediaFrame = Utils.findRequiredViewAsType(source, R.id.main_media_frame, "field '_mainMediaFrame'", FrameLayout.class);
    // exo_controller and the other exo_ ids are looked up in the same source tree as the rest, so
    // those views must already be present under source when this runs.
    target._exoControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field '_exoControlView'", PlaybackControlView.class);
    target._exoTopControlbar = Utils.findRequiredViewAsType(source, R.id.exo_top_controlbar, "field '_exoTopControlbar'", LinearLayout.class);
    target._exoExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_exit_icon, "field '_exoExitIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local and the field is cleared before the fragment's fields are
    // touched. A second call therefore finds null and throws instead of clearing twice.
    VideoPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be released while the fragment object lives on.
    // Fragment code that reads these fields after unbind gets null.
    target._thumbnailTitle = null;
    target._thumbnailDesc = null;
    target._seekbar = null;
    target._controlbar = null;
    target._downloadedButton = null;
    target._notDownloadedButton = null;
    target._downloadPendingButton = null;
    target._downloadErrorButton = null;
    target._subscribeButton = null;
    target._activateSubscriptionButton = null;
    target._comingSoonButton = null;
    target._spinner = null;
    target._exoPlayerView = null;
    target._exoFullscreenIcon = null;
    target._exoFullscreenExitIcon = null;
    target._exoFullscreenButton = null;
    target._mainMediaFrame = null;
    target._exoControlView = null;
    target._exoTopControlbar = null;
    target._exoExitIcon = null;
  }
}
