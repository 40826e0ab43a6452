/*
 * Connects SelectionIndexActivity's annotated view fields to views found by id and clears them
 * again on unbind. Each lookup must find a view of the stated type; the field description is
 * passed so a failed lookup can name the field. unbind may run only once, because it clears target
 * and a second call then throws IllegalStateException.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.view.ScrollViewCustom;

public class SelectionIndexActivity_ViewBinding implements Unbinder {
  public SelectionIndexActivity target;

  @UiThread
  public SelectionIndexActivity_ViewBinding(SelectionIndexActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectionIndexActivity_ViewBinding(SelectionIndexActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ProgressBar.class);
    target._scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field '_scrollView'", ScrollViewCustom.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectionIndexActivity target = this.target;
    // target serves as the bound flag; clearing it before the fields makes a repeat call fail at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here; a binding added to one list must be
    // added to the other.
    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
    target.progressSpinner = null;
    target._scrollView = null;
  }
}
