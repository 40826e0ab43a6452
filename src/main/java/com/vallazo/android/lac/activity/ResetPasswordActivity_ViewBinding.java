/*
 * Fills the five view fields of ResetPasswordActivity from its layout and clears them again on
 * unbind. Each field is found by id with Utils.findRequiredViewAsType and cast to its declared
 * class; the string argument names the field in the error raised when a view is missing. The
 * target reference is held only until unbind, so unbind works once.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._resetButton = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field '_resetButton'", Button.class);
    target._cancelLink = Utils.findRequiredViewAsType(source, R.id.link_cancel, "field '_cancelLink'", TextView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // The first unbind sets target to null, so calling unbind a second time throws here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._emailText = null;
    target._resetButton = null;
    target._cancelLink = null;
    target._toolbar = null;
    target._bottomToolbar = null;
  }
}
