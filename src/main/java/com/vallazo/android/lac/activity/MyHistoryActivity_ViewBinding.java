/*
 * Binds the four required views of MyHistoryActivity for ButterKnife: toolbar, bottom navigation,
 * top logo and logo title. The constructors look each one up by id and check its type. unbind
 * nulls them together with the stored target, so calling unbind a second time throws.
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

public class MyHistoryActivity_ViewBinding implements Unbinder {
  public MyHistoryActivity target;

  @UiThread
  public MyHistoryActivity_ViewBinding(MyHistoryActivity target) {
    // Falls back to the activity's decor view as the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHistoryActivity_ViewBinding(MyHistoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or of the wrong type. The quoted field
    // name appears in that failure message.
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHistoryActivity target = this.target;
    // The target is nulled after the first call, so a repeated unbind is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
  }
}
