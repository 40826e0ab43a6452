/*
 * Binds the toolbar, linear layout and header image of SeasonActivity by id and releases them on
 * unbind. ButterKnife.bind(activity) builds it rooted at the window's decor view. A missing view,
 * or one of the wrong class, makes the lookup throw with the quoted field name in the message.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class SeasonActivity_ViewBinding implements Unbinder {
  public SeasonActivity target;

  @UiThread
  public SeasonActivity_ViewBinding(SeasonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SeasonActivity_ViewBinding(SeasonActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field '_linearLayout'", LinearLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_display, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SeasonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind hits the exception above.
    this.target = null;

    target._toolbar = null;
    target._linearLayout = null;
    target.imageView = null;
  }
}
