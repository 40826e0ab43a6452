/*
 * Looks up four views of MyHistoryContentActivity in a view tree, stores them in the activity's
 * fields, and clears those fields again in unbind. The one-argument constructor searches the
 * activity window's decor view, and the two-argument one searches any root view it is given. Each
 * lookup throws, naming the field, if the id is absent or the view has another type.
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

public class MyHistoryContentActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a second unbind call can detect that the bindings are already
   * gone and throw.
   */
  public MyHistoryContentActivity target;

  @UiThread
  public MyHistoryContentActivity_ViewBinding(MyHistoryContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHistoryContentActivity_ViewBinding(MyHistoryContentActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHistoryContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
  }
}
