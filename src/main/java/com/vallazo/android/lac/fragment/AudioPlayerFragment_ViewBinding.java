/*
 * Looks up each view of the audio player layout inside a given root view and stores it in the
 * matching field of an AudioPlayerFragment, and later clears those fields again. The constructor
 * does every lookup at once, so the fragment's view fields are usable as soon as the binding is
 * built from the inflated root. unbind undoes this and may run only once per binding, because it
 * clears the stored target and a second call throws.
 */
package com.vallazo.android.lac.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallazo.android.lac.R;

public class AudioPlayerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  public AudioPlayerFragment target;

  @UiThread
  public AudioPlayerFragment_ViewBinding(AudioPlayerFragment target, View source) {
    this.target = target;

    // Each lookup searches source for the id and checks the view's class. The quoted field name
    // goes into the error raised when the view is missing or of another type, so a layout lacking
    // any of these twenty ids fails here rather than later through a null field.
    target._imagethumb = Utils.findRequiredViewAsType(source, R.id.audioImage, "field '_imagethumb'", ImageView.class);
    target._thumbnailTitle = Utils.findRequiredViewAsType(source, R.id.audioName, "field '_thumbnailTitle'", TextView.class);
    target._durationText = Utils.findRequiredViewAsType(source, R.id.audioDuration, "field '_durationText'", TextView.class);
    target._timeElapsedText = Utils.findRequiredViewAsType(source, R.id.audioElapsed, "field '_timeElapsedText'", TextView.class);
    target._thumbnailDesc = Utils.findRequiredViewAsType(source, R.id.audioDesc, "field '_thumbnailDesc'", TextView.class);
    target._seekbar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field '_seekbar'", SeekBar.class);
    target._controlbar = Utils.findRequiredViewAsType(source, R.id.audioControlbar, "field '_controlbar'", LinearLayout.class);
    target._pauseButton = Utils.findRequiredViewAsType(source, R.id.media_pause, "field '_pauseButton'", ImageButton.class);
    target._playButton = Utils.findRequiredViewAsType(source, R.id.media_play, "field '_playButton'", ImageButton.class);
    target._audioOnlyButton = Utils.findRequiredViewAsType(source, R.id.audioOnlyButton, "field '_audioOnlyButton'", LinearLayout.class);
    target._downloadedButton = Utils.findRequiredViewAsType(source, R.id.downloadedButton, "field '_downloadedButton'", LinearLayout.class);
    target._notDownloadedButton = Utils.findRequiredViewAsType(source, R.id.notDownloadedButton, "field '_notDownloadedButton'", LinearLayout.class);
    target._downloadPendingButton = Utils.findRequiredViewAsType(source, R.id.downloadPendingButton, "field '_downloadPendingButton'", LinearLayout.class);
    target._downloadErrorButton = Utils.findRequiredViewAsType(source, R.id.downloadErrorButton, "field '_downloadErrorButton'", LinearLayout.class);
    target._subscribeButton = Utils.findRequiredViewAsType(source, R.id.subscribeButton, "field '_subscribeButton'", LinearLayout.class);
    target._activateSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.activateSubscriptionButton, "field '_activateSubscriptionButton'", LinearLayout.class);
    target._comingSoonButton = Utils.findRequiredViewAsType(source, R.id.comingSoonButton, "field '_comingSoonButton'", LinearLayout.class);
    target._spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field '_spinner'", ProgressBar.class);
    target._forwardButton = Utils.findRequiredViewAsType(source, R.id.forwardImage, "field '_forwardButton'", ImageButton.class);
    target._backwardButton = Utils.findRequiredViewAsType(source, R.id.backwardImage, "field '_backwardButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared before the view fields are nulled, so
    // a second call finds null and throws IllegalStateException instead of running again.
    AudioPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the fragment's references to the old view tree. Fragment code
    // that reads these fields after unbind gets null.
    target._imagethumb = null;
    target._thumbnailTitle = null;
    target._durationText = null;
    target._timeElapsedText = null;
    target._thumbnailDesc = null;
    target._seekbar = null;
    target._controlbar = null;
    target._pauseButton = null;
    target._playButton = null;
    target._audioOnlyButton = null;
    target._downloadedButton = null;
    target._notDownloadedButton = null;
    target._downloadPendingButton = null;
    target._downloadErrorButton = null;
    target._subscribeButton = null;
    target._activateSubscriptionButton = null;
    target._comingSoonButton = null;
    target._spinner = null;
    target._forwardButton = null;
    target._backwardButton = null;
  }
}
