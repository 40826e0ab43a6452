/*
 * Connects seventeen view fields of ShowActivity, covering the toolbars and logo, artwork,
 * spinner, series texts, buttons, season header and frames, to views found by id, and clears them
 * on unbind. Each lookup must find a view of the stated type; the field description is passed so a
 * failed lookup can name the field. unbind may run only once, because it clears target and a
 * second call then throws IllegalStateException.
 */
package com.vallazo.android.lac.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;

public class ShowActivity_ViewBinding implements Unbinder {
  public ShowActivity target;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // Searches the window's decor view, so ids resolve across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target, View source) {
    this.target = target;

    // The first four bindings use the same toolbar, navigation and logo ids that
    // SelectionIndexActivity binds.
    target._toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field '_toolbar'", Toolbar.class);
    target._bottomToolbar = Utils.findRequiredViewAsType(source, R.id.navigation, "field '_bottomToolbar'", BottomNavigationView.class);
    target._topLogoView = Utils.findRequiredViewAsType(source, R.id.topLogoView, "field '_topLogoView'", ImageView.class);
    target._logoTitleView = Utils.findRequiredViewAsType(source, R.id.logoTitleView, "field '_logoTitleView'", AppCompatTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_display, "field 'imageView'", ImageView.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ProgressBar.class);
    target.seriesTitleTextView = Utils.findRequiredViewAsType(source, R.id.seriesTitle, "field 'seriesTitleTextView'", TextView.class);
    target.seriesSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.seriesSubtitle, "field 'seriesSubtitleTextView'", TextView.class);
    target.seriesDescTextView = Utils.findRequiredViewAsType(source, R.id.seriesDesc, "field 'seriesDescTextView'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", Button.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'shareButton'", Button.class);
    target.seasonTitle = Utils.findRequiredViewAsType(source, R.id.seasonTitle, "field 'seasonTitle'", TextView.class);
    // seasonDropdownIcon is bound as a TextView, so the view with that id must be a TextView or
    // subclass for the lookup to succeed.
    target.seasonDropdownIcon = Utils.findRequiredViewAsType(source, R.id.seasonDropdownIcon, "field 'seasonDropdownIcon'", TextView.class);
    // Here scrollView is a plain ScrollView, unlike the ScrollViewCustom bound for
    // SelectionIndexActivity.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.seasonHeader = Utils.findRequiredViewAsType(source, R.id.seasonHeader, "field 'seasonHeader'", LinearLayout.class);
    target.thumbnailFrame = Utils.findRequiredViewAsType(source, R.id.thumbnail_frame, "field 'thumbnailFrame'", FrameLayout.class);
    target.subtitleFrame = Utils.findRequiredViewAsType(source, R.id.subtitle_frame, "field 'subtitleFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    // target serves as the bound flag; clearing it before the fields makes a repeat call fail at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the seventeen fields set in the constructor is nulled here; keep both lists in step
    // when a binding changes.
    target._toolbar = null;
    target._bottomToolbar = null;
    target._topLogoView = null;
    target._logoTitleView = null;
    target.imageView = null;
    target.progressSpinner = null;
    target.seriesTitleTextView = null;
    target.seriesSubtitleTextView = null;
    target.seriesDescTextView = null;
    target.closeButton = null;
    target.shareButton = null;
    target.seasonTitle = null;
    target.seasonDropdownIcon = null;
    target.scrollView = null;
    target.seasonHeader = null;
    target.thumbnailFrame = null;
    target.subtitleFrame = null;
  }
}
