/*
 * Fills the two view fields of SearchContentActivity from the layout and clears them again.
 * ButterKnife.bind(activity) creates it, with the window's decor view as the root of the search.
 * Each lookup by id throws an exception that names the field if the view is missing or of another
 * class.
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

public class SearchContentActivity_ViewBinding implements Unbinder {
  public SearchContentActivity target;

  @UiThread
  public SearchContentActivity_ViewBinding(SearchContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchContentActivity_ViewBinding(SearchContentActivity target, View source) {
    this.target = target;

    target._searchText = Utils.findRequiredViewAsType(source, R.id.input_search, "field '_searchText'", EditText.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchContentActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._searchText = null;
    target._bottomToolbar = null;
  }
}
