/*
 * Binds RegisterActivity's toolbar, main content layout, register link and register description
 * from a root view, and nulls the same four fields in unbind. When no root is passed, the activity
 * window's decor view is searched, so the layout must be set first. A missing id or a view of
 * another class throws at construction, and the message names the field that failed.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  public RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._mainContentView = Utils.findRequiredViewAsType(source, R.id.mainContentView, "field '_mainContentView'", LinearLayout.class);
    target._registerLink = Utils.findRequiredViewAsType(source, R.id.registerLink, "field '_registerLink'", TextView.class);
    target._registerDesc = Utils.findRequiredViewAsType(source, R.id.registerDesc, "field '_registerDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // unbind works only once: the first call clears target, so a repeat throws
    // IllegalStateException instead of nulling fields on a detached activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._toolbar = null;
    target._mainContentView = null;
    target._registerLink = null;
    target._registerDesc = null;
  }
}
