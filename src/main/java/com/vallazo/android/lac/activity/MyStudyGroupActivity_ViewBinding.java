/*
 * Binds the toolbar and bottom navigation view of MyStudyGroupActivity from a root view into its
 * fields, and nulls them in unbind. When no root is passed, the window's decor view is searched,
 * so the layout must already be set. A missing id or a view of the wrong type throws at
 * construction and names the field.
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

public class MyStudyGroupActivity_ViewBinding implements Unbinder {
  public MyStudyGroupActivity target;

  @UiThread
  public MyStudyGroupActivity_ViewBinding(MyStudyGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyStudyGroupActivity_ViewBinding(MyStudyGroupActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyStudyGroupActivity target = this.target;
    // The first unbind cleared target, so a second call fails loudly here instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
  }
}
