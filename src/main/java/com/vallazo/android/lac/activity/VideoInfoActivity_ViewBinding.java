/*
 * Copies eight views from a VideoInfoActivity layout into the activity's fields, and clears them
 * again on unbind. The one-argument constructor searches under the activity window's decor view;
 * the two-argument one searches under any root view it is given. Each lookup throws, with a
 * message naming the field, if the id is absent or the view has another type. unbind may succeed
 * only once, and afterwards every bound field on the activity is null.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class VideoInfoActivity_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the activity. It becomes null after the first unbind, which is
   * how a second call is detected.
   */
  public VideoInfoActivity target;

  @UiThread
  public VideoInfoActivity_ViewBinding(VideoInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoInfoActivity_ViewBinding(VideoInfoActivity target, View source) {
    this.target = target;

    // Lookups run in the order written. If one view is missing or mistyped, the exception stops
    // the constructor and leaves later fields unassigned.
    target._mainContentView = Utils.findRequiredViewAsType(source, R.id.mainContentView, "field '_mainContentView'", LinearLayout.class);
    target._imagethumb = Utils.findRequiredViewAsType(source, R.id.thumbnailImage, "field '_imagethumb'", ImageView.class);
    target._videoPreviewPlayButton = Utils.findRequiredViewAsType(source, R.id.videoPreviewPlayButton, "field '_videoPreviewPlayButton'", ImageView.class);
    target._thumbFrame = Utils.findRequiredViewAsType(source, R.id.thumbnailFrame, "field '_thumbFrame'", FrameLayout.class);
    target._thumbnailTitle = Utils.findRequiredViewAsType(source, R.id.thumbnailTitle, "field '_thumbnailTitle'", TextView.class);
    target._thumbnailSubtitle = Utils.findRequiredViewAsType(source, R.id.thumbnailSubtitle, "field '_thumbnailSubtitle'", TextView.class);
    target._thumbnailDesc = Utils.findRequiredViewAsType(source, R.id.thumbnailDesc, "field '_thumbnailDesc'", TextView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._mainContentView = null;
    target._imagethumb = null;
    target._videoPreviewPlayButton = null;
    target._thumbFrame = null;
    target._thumbnailTitle = null;
    target._thumbnailSubtitle = null;
    target._thumbnailDesc = null;
    target._toolbar = null;
  }
}
