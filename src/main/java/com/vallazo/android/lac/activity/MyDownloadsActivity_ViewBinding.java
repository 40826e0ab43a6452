/*
 * Binds the toolbar and scroll view of a MyDownloadsActivity to its fields, and later clears them.
 * The constructors look the views up in a source view, which defaults to the window's decor view,
 * and unbind nulls the fields.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class MyDownloadsActivity_ViewBinding implements Unbinder {
  public MyDownloadsActivity target;

  @UiThread
  public MyDownloadsActivity_ViewBinding(MyDownloadsActivity target) {
    // The decor view is used as the root, so both ids must exist in the activity's content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDownloadsActivity_ViewBinding(MyDownloadsActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field '_scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDownloadsActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._scrollView = null;
  }
}
