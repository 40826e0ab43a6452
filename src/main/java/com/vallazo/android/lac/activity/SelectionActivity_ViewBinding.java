/*
 * Connects SelectionActivity's toolbar, bottom navigation, logo image and logo title to their
 * views by id, and unbind sets them back to null. The one-argument constructor, which
 * ButterKnife.bind(activity) uses, searches the window's decor view. findRequiredViewAsType throws
 * when a view is absent or of a different class, and the message names the field.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class SelectionActivity_ViewBinding implements Unbinder {
  public SelectionActivity target;

  @UiThread
  public SelectionActivity_ViewBinding(SelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectionActivity_ViewBinding(SelectionActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectionActivity target = this.target;
    // Unbinding twice is treated as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
  }
}
