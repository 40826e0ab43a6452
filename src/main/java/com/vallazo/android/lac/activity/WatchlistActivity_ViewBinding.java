/*
 * Copies the toolbar, bottom navigation, logo image and logo title views from WatchlistActivity's
 * layout into its fields, and clears them on unbind. Lookups use the window's decor view unless a
 * root is given, and a missing or mistyped id throws with the field's name.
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

public class WatchlistActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind; any later unbind then throws.
   */
  public WatchlistActivity target;

  @UiThread
  public WatchlistActivity_ViewBinding(WatchlistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WatchlistActivity_ViewBinding(WatchlistActivity target, View source) {
    this.target = target;

    // These four views are passed on to setupToolbar in the activity's onCreate, so each must be
    // bound before that call.
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatchlistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
  }
}
