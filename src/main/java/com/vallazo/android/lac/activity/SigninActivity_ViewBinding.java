/*
 * Fills and clears SigninActivity's bound view fields with ButterKnife, which finds this class
 * when the activity calls ButterKnife.bind(this). The constructor looks up each view by its id and
 * stores it in the matching field of the activity. unbind later sets those fields back to null and
 * forgets the activity, so a binding can be cleared only once.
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

import com.vallazo.android.lac.R;

public class SigninActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, and unbind uses null to tell whether the bindings are already cleared.
   */
  private SigninActivity target;

  @UiThread
  public SigninActivity_ViewBinding(SigninActivity target) {
    // Looks views up from the window's decor view, so setContentView must run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SigninActivity_ViewBinding(SigninActivity target, View source) {
    // Kept so that unbind can reach the same activity whose fields it clears.
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has a different type.
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
    target._signinButton = Utils.findRequiredViewAsType(source, R.id.btn_signin, "field '_signinButton'", Button.class);
    target._signupLink = Utils.findRequiredViewAsType(source, R.id.link_signup, "field '_signupLink'", TextView.class);
    target._pricingLink = Utils.findRequiredViewAsType(source, R.id.link_pricing, "field '_pricingLink'", TextView.class);
    target._forgotLink = Utils.findRequiredViewAsType(source, R.id.link_forgot, "field '_forgotLink'", TextView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SigninActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a later unbind call throws even if this one fails part way.
    this.target = null;

    // Each view field set in the constructor is reset, so the activity keeps no view of its layout
    // after unbind.
    target._emailText = null;
    target._passwordText = null;
    target._signinButton = null;
    target._signupLink = null;
    target._pricingLink = null;
    target._forgotLink = null;
    target._toolbar = null;
  }
}
