/*
 * Connects each view field of a SignupActivity to its view in the layout, and releases those
 * references again when unbound.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class SignupActivity_ViewBinding implements Unbinder {
  public SignupActivity target;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    // The window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given class, throwing with the quoted
    // field name when the view is missing or of the wrong type.
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
    target._reEnterPasswordText = Utils.findRequiredViewAsType(source, R.id.input_reEnterPassword, "field '_reEnterPasswordText'", EditText.class);
    target._termsCheck = Utils.findRequiredViewAsType(source, R.id.check_terms, "field '_termsCheck'", CheckBox.class);
    target._signupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field '_signupButton'", Button.class);
    target._loginLink = Utils.findRequiredViewAsType(source, R.id.link_login, "field '_loginLink'", TextView.class);
    target._offer1Label = Utils.findRequiredViewAsType(source, R.id.offer1_title, "field '_offer1Label'", TextView.class);
    target._offer2Label = Utils.findRequiredViewAsType(source, R.id.offer2_title, "field '_offer2Label'", TextView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target._emailText = null;
    target._passwordText = null;
    target._reEnterPasswordText = null;
    target._termsCheck = null;
    target._signupButton = null;
    target._loginLink = null;
    target._offer1Label = null;
    target._offer2Label = null;
    target._toolbar = null;
  }
}
