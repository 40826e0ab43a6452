/*
 * Binds MyChurchActivity's two toolbar fields to the views whose ids are toolbar and navigation,
 * and clears them again on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType fails when a view is missing or has a different type.
 */
package com.vallazo.android.lac.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class MyChurchActivity_ViewBinding implements Unbinder {
  public MyChurchActivity target;

  @UiThread
  public MyChurchActivity_ViewBinding(MyChurchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyChurchActivity_ViewBinding(MyChurchActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyChurchActivity target = this.target;
    // A second unbind throws, because the first unbind cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
  }
}
