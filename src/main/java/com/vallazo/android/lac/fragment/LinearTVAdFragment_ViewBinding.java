/*
 * Wires the views of a LinearTVAdFragment layout into that fragment's fields, and later clears
 * them. The constructor looks up each view by resource id under the given root view and stores it
 * in the matching fragment field. unbind sets the same fields back to null and drops the fragment
 * reference. Construction must happen with the root already inflated, and unbind may run only once
 * per instance, because a second call throws.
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

public class LinearTVAdFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null in unbind; unbind uses the null value to detect a
   * repeated call.
   */
  public LinearTVAdFragment target;

  /**
   * Must run on the main thread, and source must contain every id below. A missing id, or a view
   * of another type, stops construction with an exception carrying the quoted field description.
   */
  @UiThread
  public LinearTVAdFragment_ViewBinding(LinearTVAdFragment target, View source) {
    // Kept so unbind can later reach the same fragment whose fields are filled here.
    this.target = target;

    // The fragment's fields are written directly, so they must be non-private and of a type the
    // found view can be cast to; for example, image_display must be an ImageView or a subclass.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_display, "field 'imageView'", ImageView.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ProgressBar.class);
    target.seriesTitleTextView = Utils.findRequiredViewAsType(source, R.id.seriesTitle, "field 'seriesTitleTextView'", TextView.class);
    target.contentTitleTextView = Utils.findRequiredViewAsType(source, R.id.contentTitle, "field 'contentTitleTextView'", TextView.class);
    target.statusTitleTextView = Utils.findRequiredViewAsType(source, R.id.statusTitle, "field 'statusTitleTextView'", TextView.class);
    target.playButtonTextView = Utils.findRequiredViewAsType(source, R.id.playButtonLabel, "field 'playButtonTextView'", TextView.class);
    target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlayLayout, "field 'overlayLayout'", LinearLayout.class);
    // The player and every control widget after it are searched in the same root, so the layout
    // passed in must already contain exo_controller and its children such as exo_ffwd and
    // exo_progress.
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
    // Bound as DefaultTimeBar, so the element with id exo_progress must be that class or a
    // subclass; changing it in the layout means changing this class argument and the field type
    // together.
    target._exoProgressBar = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field '_exoProgressBar'", DefaultTimeBar.class);
    target._exoPositionTextView = Utils.findRequiredViewAsType(source, R.id.exo_position, "field '_exoPositionTextView'", TextView.class);
    target._exoDurationTextView = Utils.findRequiredViewAsType(source, R.id.exo_duration, "field '_exoDurationTextView'", TextView.class);
    target._exoButtons = Utils.findRequiredViewAsType(source, R.id.exo_buttons, "field '_exoButtons'", LinearLayout.class);
  }

  /**
   * CallSuper forces an overriding subclass to call this version, otherwise the fields below would
   * keep their views.
   */
  @Override
  @CallSuper
  public void unbind() {
    LinearTVAdFragment target = this.target;
    // A second call reaches this check because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so this binding no longer keeps the fragment reachable.
    this.target = null;

    // Each field filled by the constructor is reset here, so the fragment holds no view references
    // afterwards; it must not use these fields until it is bound again.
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
    // Last of the 21 resets; this list must match the constructor's 21 lookups, or a view bound
    // there stays referenced.
    target._exoButtons = null;
  }
}
