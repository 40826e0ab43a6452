/*
 * Binds the views of a LiveTVAdFragment from an inflated root and releases them in unbind: the
 * image display, spinner, three title texts, play label, overlay, and the ExoPlayer view with its
 * controls. It looks up the same 21 ids into identically named fields as
 * LinearTVAdFragment_ViewBinding. Construct it once the root exists, and call unbind at most once.
 */
package com.vallazo.android.lac.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;

public class LiveTVAdFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; the null afterwards is what makes a second unbind
   * throw.
   */
  public LiveTVAdFragment target;

  /**
   * Runs on the main thread. Each of the 21 ids is required, so a root missing one, or holding a
   * different widget class under it, makes construction throw with the quoted field description.
   */
  @UiThread
  public LiveTVAdFragment_ViewBinding(LiveTVAdFragment target, View source) {
    this.target = target;

    // Assignments write straight into the fragment, so each target field must be visible from this
    // package and typed to accept the cast view.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_display, "field 'imageView'", ImageView.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ProgressBar.class);
    target.seriesTitleTextView = Utils.findRequiredViewAsType(source, R.id.seriesTitle, "field 'seriesTitleTextView'", TextView.class);
    target.contentTitleTextView = Utils.findRequiredViewAsType(source, R.id.contentTitle, "field 'contentTitleTextView'", TextView.class);
    target.statusTitleTextView = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitleTextView'", TextView.class);
    target.playButtonTextView = Utils.findRequiredViewAsType(source, R.id.playButtonLabel, "field 'playButtonTextView'", TextView.class);
    target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlayLayout, "field 'overlayLayout'", LinearLayout.class);
    // From here on the player and its control widgets are bound; exo_controller and its children
    // must already be in the inflated tree, not added afterwards.
    target._exoPlayerView = Utils.findRequiredViewAsType(source, R.id.exoplayer, "field '_exoPlayerView'", SimpleExoPlayerView.class);
    target._exoFullscreenIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_icon, "field '_exoFullscreenIcon'", ImageView.class);
    target._exoFullscreenExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_exit_icon, "field '_exoFullscreenExitIcon'", ImageView.class);
    target._exoFullscreenButton = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_button, "field '_exoFullscreenButton'", FrameLayout.class);
    target._mainMediaFrame = Utils.findRequiredViewAsType(source, R.id.main_media_frame, "field '_mainMediaFrame'", FrameLayout.class);
    target._exoControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field '_exoControlView'", PlaybackControlView.class);
    target._exoTopControlbar = Utils.findRequiredViewAsType(source, R.id.exo_top_controlbar, "field '_exoTopControlbar'", LinearLayout.class);
    target._exoExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_exit_icon, "field '_exoExitIcon'", TextView.class);
    target._exoVideoTitle = Utils.findRequiredViewAsType(source, R.id.exo_video_title, "field '_exoVideoTitle'", TextView.class);
    target._exoFfwdButton = Utils.findRequiredViewAsType(source, R.id.exo_ffwd, "field '_exoFfwdButton'", ImageButton.class);
    // exo_progress is cast to DefaultTimeBar, so a different time bar class in the layout would
    // fail this lookup.
    target._exoProgressBar = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field '_exoProgressBar'", DefaultTimeBar.class);
    target._exoPositionTextView = Utils.findRequiredViewAsType(source, R.id.exo_position, "field '_exoPositionTextView'", TextView.class);
    target._exoDurationTextView = Utils.findRequiredViewAsType(source, R.id.exo_duration, "field '_exoDurationTextView'", TextView.class);
    target._exoButtons = Utils.findRequiredViewAsType(source, R.id.exo_buttons, "field '_exoButtons'", LinearLayout.class);
  }

  /**
   * CallSuper means an overriding subclass has to invoke this, or the 21 view fields stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiveTVAdFragment target = this.target;
    // Guards against a double unbind, detected through the target being null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is dropped first; the local copy still lets the resets below
    // reach the fragment.
    this.target = null;

    // Resets every field the constructor set, in the same order; adding a binding above needs a
    // matching line here.
    target.imageView = null;
    target.progressSpinner = null;
    target.seriesTitleTextView = null;
    target.contentTitleTextView = null;
    target.statusTitleTextView = null;
    target.playButtonTextView = null;
    target.overlayLayout = null;
    target._exoPlayerView = null;
    target._exoFullscreenIcon = null;
    target._exoFullscreenExitIcon = null;
    target._exoFullscreenButton = null;
    target._mainMediaFrame = null;
    target._exoControlView = null;
    target._exoTopControlbar = null;
    target._exoExitIcon = null;
    target._exoVideoTitle = null;
    target._exoFfwdButton = null;
    target._exoProgressBar = null;
    target._exoPositionTextView = null;
    target._exoDurationTextView = null;
    // After this the fragment holds none of the views, and any use of these fields before a new
    // binding dereferences null.
    target._exoButtons = null;
  }
}
