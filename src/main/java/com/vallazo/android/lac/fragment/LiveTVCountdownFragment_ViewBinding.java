/*
 * Connects the countdown fragment's two text view fields to the views with matching ids in the
 * inflated layout, and unbind clears them again.
 */
package com.vallazo.android.lac.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.view.CustomBoldFontTextView;
import com.vallazo.android.lac.view.CustomFontTextView;

public class LiveTVCountdownFragment_ViewBinding implements Unbinder {
  public LiveTVCountdownFragment target;

  @UiThread
  public LiveTVCountdownFragment_ViewBinding(LiveTVCountdownFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the view is missing or has another type.
    target.comingSoonTitleTextView = Utils.findRequiredViewAsType(source, R.id.comingSoonTitle, "field 'comingSoonTitleTextView'", CustomFontTextView.class);
    target.eventTitleTextView = Utils.findRequiredViewAsType(source, R.id.eventTitle, "field 'eventTitleTextView'", CustomBoldFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveTVCountdownFragment target = this.target;
    // A second unbind throws; the target is cleared first, so the fields are nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.comingSoonTitleTextView = null;
    target.eventTitleTextView = null;
  }
}
