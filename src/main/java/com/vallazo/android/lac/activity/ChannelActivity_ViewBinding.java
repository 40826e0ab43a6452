/*
 * Assigns ChannelActivity's four view fields from a view tree and clears them again. The
 * one-argument constructor searches the activity window's decor view; the two-argument constructor
 * accepts any root view. Each lookup uses Utils.findRequiredViewAsType with the field name in
 * quotes for its error text. unbind nulls the same fields and can run only once per binding.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.view.ScrollViewCustom;

public class ChannelActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect a second call.
     */
    public ChannelActivity target;

    @UiThread
    public ChannelActivity_ViewBinding(ChannelActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set on the
        // activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChannelActivity_ViewBinding(ChannelActivity target, View source) {
        this.target = target;

        target._toolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_toolbar'", BottomNavigationView.class);
        target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
        target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
        target._scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field '_scrollView'", ScrollViewCustom.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChannelActivity target = this.target;
        // A second unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only these four fields are cleared; the activity's fragment fields are left untouched.
        target._toolbar = null;
        target._topLogoView = null;
        target._logoTitleView = null;
        target._scrollView = null;
    }
}
