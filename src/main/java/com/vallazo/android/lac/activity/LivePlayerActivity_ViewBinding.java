/*
 * Looks up LivePlayerActivity's bound views by ID under a root view and stores them in its fields,
 * then nulls those fields on unbind. Each lookup casts the view to the field's type and fails if
 * the view is absent.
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

public class LivePlayerActivity_ViewBinding implements Unbinder {
  public LivePlayerActivity target;

  @UiThread
  public LivePlayerActivity_ViewBinding(LivePlayerActivity target) {
    // The one-argument form searches the window's decor view, so it must run after the content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePlayerActivity_ViewBinding(LivePlayerActivity target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoViewCustom.class);
    target._closeButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field '_closeButton'", ImageView.class);
    target._videoInfoButton = Utils.findRequiredViewAsType(source, R.id.videoInfoButton, "field '_videoInfoButton'", ImageView.class);
    target._videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field '_videoTitle'", TextView.class);
    target._topControlBar = Utils.findRequiredViewAsType(source, R.id.topControlBar, "field '_topControlBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LivePlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above and throw.
    this.target = null;

    target.mVideoView = null;
    target._closeButton = null;
    target._videoInfoButton = null;
    target._videoTitle = null;
    target._topControlBar = null;
  }
}
