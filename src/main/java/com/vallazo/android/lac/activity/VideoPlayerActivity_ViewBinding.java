/*
 * Copies the five views used by VideoPlayerActivity from its layout into the activity's fields,
 * and clears them again on unbind. The one-argument constructor searches under the window's decor
 * view; the other searches under a given root. Any missing or mistyped id throws with the field's
 * name.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.view.VideoViewCustom;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind throws IllegalStateException.
   */
  public VideoPlayerActivity target;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View source) {
    this.target = target;

    // mVideoView must be a VideoViewCustom, because the activity registers its play/pause listener
    // on it.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoViewCustom.class);
    target._closeButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field '_closeButton'", ImageView.class);
    target._videoInfoButton = Utils.findRequiredViewAsType(source, R.id.videoInfoButton, "field '_videoInfoButton'", ImageView.class);
    target._videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field '_videoTitle'", TextView.class);
    target._topControlBar = Utils.findRequiredViewAsType(source, R.id.topControlBar, "field '_topControlBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target._closeButton = null;
    target._videoInfoButton = null;
    target._videoTitle = null;
    target._topControlBar = null;
  }
}
