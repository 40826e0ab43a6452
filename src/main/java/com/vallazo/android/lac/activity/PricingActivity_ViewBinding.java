/*
 * Fills PricingActivity's eight view fields from a root view, and nulls all eight in unbind. The
 * one-argument constructor searches the activity window's decor view, so it must run after
 * setContentView has placed the pricing layout. Each lookup throws, with the field name in the
 * message, if the id is missing or the view is not the expected class, so a layout lacking any of
 * these views fails at bind time, not later.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class PricingActivity_ViewBinding implements Unbinder {
  public PricingActivity target;

  @UiThread
  public PricingActivity_ViewBinding(PricingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PricingActivity_ViewBinding(PricingActivity target, View source) {
    this.target = target;

    target._monthlyButton = Utils.findRequiredViewAsType(source, R.id.btn_monthly, "field '_monthlyButton'", Button.class);
    target._yearlyButton = Utils.findRequiredViewAsType(source, R.id.btn_yearly, "field '_yearlyButton'", Button.class);
    target._signinLink = Utils.findRequiredViewAsType(source, R.id.link_signin, "field '_signinLink'", TextView.class);
    target._skipLink = Utils.findRequiredViewAsType(source, R.id.link_skip, "field '_skipLink'", TextView.class);
    target._offer1Label = Utils.findRequiredViewAsType(source, R.id.offer1_title, "field '_offer1Label'", TextView.class);
    target._offer2Label = Utils.findRequiredViewAsType(source, R.id.offer2_title, "field '_offer2Label'", TextView.class);
    target._termsLinks = Utils.findRequiredViewAsType(source, R.id.link_info, "field '_termsLinks'", TextView.class);
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PricingActivity target = this.target;
    // target is read and then cleared before the fields are nulled, so a second unbind throws.
    // Once the activity's view fields are null, any listener code that still uses them fails with
    // a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._monthlyButton = null;
    target._yearlyButton = null;
    target._signinLink = null;
    target._skipLink = null;
    target._offer1Label = null;
    target._offer2Label = null;
    target._termsLinks = null;
    target._toolbar = null;
  }
}
