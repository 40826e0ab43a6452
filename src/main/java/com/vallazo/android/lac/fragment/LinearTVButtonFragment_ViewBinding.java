/*
 * Binds the progress spinner, play-button label, overlay and player views of a
 * LinearTVButtonFragment from an inflated root, and releases them again. The constructor resolves
 * 17 view ids under source and assigns each one to a fragment field. unbind throws if it has
 * already run; otherwise it forgets the fragment and sets those 17 fields to null. Bind after
 * inflation, and unbind once.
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

public class LinearTVButtonFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind and null afterwards, which is how a repeated unbind is
   * detected.
   */
  public LinearTVButtonFragment target;

  /**
   * Main thread only. Every lookup is required, so a layout lacking any of these ids, or holding a
   * different widget type there, aborts the constructor with an exception naming that field.
   */
  @UiThread
  public LinearTVButtonFragment_ViewBinding(LinearTVButtonFragment target, View source) {
    this.target = target;

    // Unlike the ad fragment bindings, this one has no image display or title texts, so the layout
    // need not contain image_display, seriesTitle, contentTitle or statusTitle.
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ProgressBar.class);
    target.playButtonTextView = Utils.findRequiredViewAsType(source, R.id.playButtonLabel, "field 'playButtonTextView'", TextView.class);
    target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlayLayout, "field 'overlayLayout'", LinearLayout.class);
    target._exoPlayerView = Utils.findRequiredViewAsType(source, R.id.exoplayer, "field '_exoPlayerView'", SimpleExoPlayerView.class);
    target._exoFullscreenIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_icon, "field '_exoFullscreenIcon'", ImageView.class);
    target._exoFullscreenExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_exit_icon, "field '_exoFullscreenExitIcon'", ImageView.class);
    target._exoFullscreenButton = Utils.findRequiredViewAsType(source, R.id.exo_fullscreen_button, "field '_exoFullscreenButton'", FrameLayout.class);
    target._mainMediaFrame = Utils.findRequiredViewAsType(source, R.id.main_media_frame, "field '_mainMediaFrame'", FrameLayout.class);
    // exo_controller is cast to PlaybackControlView and exo_ffwd to ImageButton; changing a
    // widget's class in the layout requires changing the field type and this class argument
    // together.
    target._exoControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field '_exoControlView'", PlaybackControlView.class);
    target._exoTopControlbar = Utils.findRequiredViewAsType(source, R.id.exo_top_controlbar, "field '_exoTopControlbar'", LinearLayout.class);
    target._exoExitIcon = Utils.findRequiredViewAsType(source, R.id.exo_exit_icon, "field '_exoExitIcon'", TextView.class);
    target._exoVideoTitle = Utils.findRequiredViewAsType(source, R.id.exo_video_title, "field '_exoVideoTitle'", TextView.class);
    target._exoFfwdButton = Utils.findRequiredViewAsType(source, R.id.exo_ffwd, "field '_exoFfwdButton'", ImageButton.class);
    target._exoProgressBar = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field '_exoProgressBar'", DefaultTimeBar.class);
    target._exoPositionTextView = Utils.findRequiredViewAsType(source, R.id.exo_position, "field '_exoPositionTextView'", TextView.class);
    target._exoDurationTextView = Utils.findRequiredViewAsType(source, R.id.exo_duration, "field '_exoDurationTextView'", TextView.class);
    target._exoButtons = Utils.findRequiredViewAsType(source, R.id.exo_buttons, "field '_exoButtons'", LinearLayout.class);
  }

  /**
   * Subclasses overriding this must call it, because only this method releases the bound views.
   */
  @Override
  @CallSuper
  public void unbind() {
    LinearTVButtonFragment target = this.target;
    // Fires on a second call, since the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Done before clearing the fields, so the binding itself stops referencing the fragment.
    this.target = null;

    // Resets the same 17 fields the constructor assigned; a field added there needs a matching
    // reset here.
    target.progressSpinner = null;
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
    // After this every bound field is null, so fragment code that touches one before a new binding
    // gets a NullPointerException.
    target._exoButtons = null;
  }
}
