/*
 * Connects the fields of PlayerActionsFragment to the views of its inflated layout, and later
 * disconnects them. The constructor looks up each view by id in the given root view, checks its
 * type and stores it in the fragment's matching field. unbind() then clears the same fields and
 * the stored fragment. The binding works once: construct it after the layout is inflated, and call
 * unbind() exactly once, because a second call throws.
 */
package com.vallazo.android.lac.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;

public class PlayerActionsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind(); a null value means the bindings have already been
   * cleared.
   */
  public PlayerActionsFragment target;

  @UiThread
  public PlayerActionsFragment_ViewBinding(PlayerActionsFragment target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is missing from the layout or the view is not of the
    // requested class; the quoted field name is used in that error message.
    target.playButton = Utils.findRequiredViewAsType(source, R.id.playButton, "field 'playButton'", RelativeLayout.class);
    target.restartButton = Utils.findRequiredViewAsType(source, R.id.restartButton, "field 'restartButton'", RelativeLayout.class);
    target.addToWatchlistButton = Utils.findRequiredViewAsType(source, R.id.addToWatchlistButton, "field 'addToWatchlistButton'", RelativeLayout.class);
    target.removeFromWatchlistButton = Utils.findRequiredViewAsType(source, R.id.removeFromWatchlistButton, "field 'removeFromWatchlistButton'", RelativeLayout.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.downloadButton, "field 'downloadButton'", RelativeLayout.class);
    target.addIcon = Utils.findRequiredViewAsType(source, R.id.addIcon, "field 'addIcon'", TextView.class);
    target.removeIcon = Utils.findRequiredViewAsType(source, R.id.removeIcon, "field 'removeIcon'", TextView.class);
    target.restartIcon = Utils.findRequiredViewAsType(source, R.id.restartIcon, "field 'restartIcon'", TextView.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.downloadIcon, "field 'downloadIcon'", TextView.class);
    target.playButtonLabel = Utils.findRequiredViewAsType(source, R.id.playButtonLabel, "field 'playButtonLabel'", TextView.class);
    // Several ids here do not match their field names (exoplayer, exo_controller, exo_live_marker,
    // spinner), so renaming a layout id or a field means editing the matching line here.
    target._exoPlayerView = Utils.findRequiredViewAsType(source, R.id.exoplayer, "field '_exoPlayerView'", SimpleExoPlayerView.class);
    target._exoFullscreenIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_icon, "field '_exoFullscreenIcon'", ImageView.class);
    target._exoFullscreenExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_exit_icon, "field '_exoFullscreenExitIcon'", ImageView.class);
    target._exoFullscreenButton = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_button, "field '_exoFullscreenButton'", FrameLayout.class);
    target._mainMediaFrame = Utils.findRequiredViewAsType(source, R.id.main_media_frame, "field '_mainMediaFrame'", FrameLayout.class);
    target._exoControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field '_exoControlView'", PlaybackControlView.class);
    target._exoTopControlbar = Utils.findRequiredViewAsType(source, R.id.exo_top_controlbar, "field '_exoTopControlbar'", LinearLayout.class);
    target._exoExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_exit_icon, "field '_exoExitIcon'", TextView.class);
    target._exoVideoTitle = Utils.findRequiredViewAsType(source, R.id.exo_video_title, "field '_exoVideoTitle'", TextView.class);
    target._exoLiveTextView = Utils.findRequiredViewAsType(source, R.id.exo_live_marker, "field '_exoLiveTextView'", TextView.class);
    target._spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field '_spinner'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the reference into a local first, so the fragment's fields can still be cleared after
    // this.target is nulled.
    PlayerActionsFragment target = this.target;
    // A repeated call finds target already null and throws instead of clearing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing every view reference means the fragment holds no views from a layout that has been
    // discarded; any new field bound in the constructor needs a matching line here.
    target.playButton = null;
    target.restartButton = null;
    target.addToWatchlistButton = null;
    target.removeFromWatchlistButton = null;
    target.downloadButton = null;
    target.addIcon = null;
    target.removeIcon = null;
    target.restartIcon = null;
    target.downloadIcon = null;
    target.playButtonLabel = null;
    target._exoPlayerView = null;
    target._exoFullscreenIcon = null;
    target._exoFullscreenExitIcon = null;
    target._exoFullscreenButton = null;
    target._mainMediaFrame = null;
    target._exoControlView = null;
    target._exoTopControlbar = null;
    target._exoExitIcon = null;
    target._exoVideoTitle = null;
    target._exoLiveTextView = null;
    target._spinner = null;
  }
}
