/*
 * Binds MyDownloadsPlayerActivity's toolbar for ButterKnife. A constructor looks up the required
 * R.id.toolbar view and stores it in the activity's _toolbar field. unbind later clears that field
 * and drops the held target, so a second unbind call throws.
 */
package com.vallazo.android.lac.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class MyDownloadsPlayerActivity_ViewBinding implements Unbinder {
  public MyDownloadsPlayerActivity target;

  @UiThread
  public MyDownloadsPlayerActivity_ViewBinding(MyDownloadsPlayerActivity target) {
    // With no source view given, the window's decor view is used as the root to search for the
    // toolbar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDownloadsPlayerActivity_ViewBinding(MyDownloadsPlayerActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDownloadsPlayerActivity target = this.target;
    // The target is nulled on the first unbind, so this check rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
  }
}
