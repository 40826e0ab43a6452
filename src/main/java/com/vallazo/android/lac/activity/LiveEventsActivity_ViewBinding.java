/*
 * Looks up the toolbar, bottom navigation, logo views and empty-state layout of LiveEventsActivity
 * by ID and stores them in the activity's fields, then nulls those same fields on unbind. Each
 * lookup searches under the given root view, casts the view to the field's type and fails if the
 * view is absent.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class LiveEventsActivity_ViewBinding implements Unbinder {
  public LiveEventsActivity target;

  @UiThread
  public LiveEventsActivity_ViewBinding(LiveEventsActivity target) {
    // The one-argument form searches the window's decor view, so it must run after the activity's
    // content view is set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveEventsActivity_ViewBinding(LiveEventsActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
    target._noEventsLayout = Utils.findRequiredViewAsType(source, R.id.noEvents, "field '_noEventsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveEventsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind hits the check above and throws
    // instead of touching the activity again.
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
    target._noEventsLayout = null;
  }
}
