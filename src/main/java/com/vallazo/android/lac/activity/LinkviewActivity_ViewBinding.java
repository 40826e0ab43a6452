/*
 * Binds each annotated view field of LinkviewActivity to the view with the matching id under a
 * root view, and clears those fields again on unbind.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class LinkviewActivity_ViewBinding implements Unbinder {
  public LinkviewActivity target;

  @UiThread
  public LinkviewActivity_ViewBinding(LinkviewActivity target) {
    // When no root is given, the window's decor view is searched, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LinkviewActivity_ViewBinding(LinkviewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the field name goes
    // into the message.
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
    target._linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field '_linearLayout'", LinearLayout.class);
    target._progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field '_progressSpinner'", ProgressBar.class);
    target._dynamicListView = Utils.findRequiredViewAsType(source, R.id.dynamicListView, "field '_dynamicListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkviewActivity target = this.target;
    // A second unbind throws. target is cleared before the fields are, so this binding cannot be
    // used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
    target._linearLayout = null;
    target._progressSpinner = null;
    target._dynamicListView = null;
  }
}
