/*
 * Fills SearchActivity's search field and bottom navigation view from its layout and clears both
 * on unbind. Each view is found by id and cast with Utils.findRequiredViewAsType, and the field
 * name is passed as text for the error raised when a view is missing. The target is kept only
 * until the first unbind.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target._searchText = Utils.findRequiredViewAsType(source, R.id.input_search, "field '_searchText'", EditText.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // The target is nulled on the first unbind, so a repeated call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._searchText = null;
    target._bottomToolbar = null;
  }
}
