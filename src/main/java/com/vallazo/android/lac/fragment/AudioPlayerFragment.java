/*
 * Shows a now-playing panel for audio from PlayAudioService. It has the title, description and
 * poster art, a seekbar with elapsed and total time, play, pause and skip buttons, and buttons for
 * download and subscription state. Playback state is read from the shared
 * AudioPlayerApp.musicService. The seekbar is kept current by updateSeekBarTime, a Runnable that
 * reposts itself on durationHandler every 100 ms. Service broadcasts arrive in mMessageReceiver,
 * which refreshes the controls unless the user is dragging the seekbar. The setters setUser,
 * setSeason and setAudioTrack fill the panel in, and setAudioTrack shows the controls only if
 * setUser or setActiveOveride has already made playerActive true.
 */
package com.vallazo.android.lac.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.AlbumArtCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

public class AudioPlayerFragment extends Fragment {

  public static final String TAG = "AudioPlayerFragment";
  /**
   * Track shown in the panel; updatePlayerControls does nothing while it is null, and it may be
   * replaced by the service's currentMediaItem when that item's id differs.
   */
  public MediaItem _track = null;
  public FragmentActivity activity;
  @BindView(R.id.audioControlbar) public LinearLayout _controlbar;

  @BindView(R.id.backwardImage) public ImageButton _backwardButton;
  @BindView(R.id.forwardImage) public ImageButton _forwardButton;
  @BindView(R.id.media_play) public ImageButton _playButton;
  @BindView(R.id.media_pause) public ImageButton _pauseButton;

  @BindView(R.id.spinner) public ProgressBar _spinner;

  @BindView(R.id.audioImage) public ImageView _imagethumb;
  @BindView(R.id.audioName) public TextView _thumbnailTitle;
  @BindView(R.id.audioDesc) public TextView _thumbnailDesc;

  @BindView(R.id.seekBar) public SeekBar _seekbar;
  @BindView(R.id.audioDuration) public TextView _durationText;
  @BindView(R.id.audioElapsed) public TextView _timeElapsedText;

  @BindView(R.id.audioOnlyButton) public LinearLayout _audioOnlyButton;
  @BindView(R.id.downloadedButton) public LinearLayout _downloadedButton;
  @BindView(R.id.notDownloadedButton) public LinearLayout _notDownloadedButton;
  @BindView(R.id.downloadPendingButton) public LinearLayout _downloadPendingButton;
  @BindView(R.id.downloadErrorButton) public LinearLayout _downloadErrorButton;

  /**
   * Set by setSeason from the download service; only isSeasonDownloaded is read back, through
   * getSeasonDownloaded.
   */
  public boolean isSeasonDownloadPending = false;
  public boolean isSeasonDownloaded = false;

  @BindView(R.id.subscribeButton) public LinearLayout _subscribeButton;
  @BindView(R.id.activateSubscriptionButton) public LinearLayout _activateSubscriptionButton;
  @BindView(R.id.comingSoonButton) public LinearLayout _comingSoonButton;

  public User _user = null;
  public boolean _subscriptionsEnabled = false;

  /**
   * True while the user drags the seekbar; during that time broadcasts are ignored and the
   * progress listener does not seek.
   */
  public boolean isSeeking = false;
  /**
   * Both in milliseconds. finalTime is the seekbar maximum and bounds forward skips and user
   * seeks; while it is 0, forward does nothing and only a seek to 0 passes the listener's range
   * check.
   */
  public double timeElapsed = 0, finalTime = 0;
  /**
   * The no-argument Handler uses the looper of the thread that constructs the fragment;
   * updateSeekBarTime runs there.
   */
  public Handler durationHandler = new Handler();
  /**
   * Whether the seekbar and control bar may be shown; written by setUser and setActiveOveride,
   * read by setAudioTrack.
   */
  public Boolean playerActive = false;
  public Unbinder unbinder;

  public SeekBar.OnSeekBarChangeListener seekbarListener=null;

  // Handle events from PlayAudioService
  public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    // Registered in onCreate and removed in onDestroy, so it outlives the view; the isVisible
    // check keeps it off views that are hidden or unbound, and the rebind below attaches the
    // fields to the current view before they are used.
    @Override public void onReceive(Context context, Intent intent) {
      if (intent == null)
        return;

      if (!isVisible())
        return;

      if (isSeeking) {
        Log.i(TAG, "onReceive Broadcastevent while seeking, return");
        return;
      }
      Log.i(TAG, "onReceive Broadcastevent");

      unbinder = ButterKnife.bind(AudioPlayerFragment.this, getView());

      updatePlayerControls();

      // The event name arrives in the "x_japan" extra; the branches toggle play, pause, forward
      // and backward, hiding the skip buttons for the paused case.
      String event = intent.getStringExtra("x_japan");
      if (event == "completed") {
        Log.i(TAG, "onReceive Broadcastevent completed");
      }
      else if (event == "paused") {
        Log.i(TAG, "onReceive Broadcastevent paused");
        _pauseButton.setVisibility(View.GONE);
        _playButton.setVisibility(View.VISIBLE);
        _forwardButton.setVisibility(View.GONE);
        _backwardButton.setVisibility(View.GONE);
      }
      else if (event == "playing") {
        Log.i(TAG, "onReceive Broadcastevent playing");
        _pauseButton.setVisibility(View.VISIBLE);
        _playButton.setVisibility(View.GONE);
        _forwardButton.setVisibility(View.VISIBLE);
        _backwardButton.setVisibility(View.VISIBLE);
      }
      else if (event == "resumed") {
        Log.i(TAG, "onReceive Broadcastevent resume");
        _pauseButton.setVisibility(View.VISIBLE);
        _playButton.setVisibility(View.GONE);
        _forwardButton.setVisibility(View.VISIBLE);
        _backwardButton.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * True only when the track is downloaded and its local path contains "-VIDEO"; a null track
   * gives false.
   */
  public Boolean hasVideoTrack() {
    if (_track == null)
      return false;

    if (_track.getDownloaded() && _track.getLocalPath().indexOf("-VIDEO") > -1)
      return true;

    return false;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    this.activity = getActivity();
    // Registering here, not in onCreateView, gives one registration for the fragment's whole life,
    // matched by the unregister in onDestroy.
    LocalBroadcastManager.getInstance(this.activity).registerReceiver(mMessageReceiver, new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_audioplayer, container, false /* attachToRoot */);
    // The spinner stays up until setAudioTrack, setActiveOveride, or setUser for an inactive
    // player hides it.
    unbinder = ButterKnife.bind(this, view);
    this._spinner.setVisibility(View.VISIBLE);
    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy");

    // Uses the activity stored in onCreate, so the same manager removes the receiver that was
    // registered.
    LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(mMessageReceiver);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // Removing the timer here keeps updateSeekBarTime from writing to views that are no longer
    // bound.
    unbinder.unbind();
    durationHandler.removeCallbacks(updateSeekBarTime);
  }

  @Override public void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();

    unbinder = ButterKnife.bind(this, getView());

    // Controls are synced with the service only when the app flags a now-playing item; pause shows
    // when the service state is Playing, play otherwise.
    if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
      updatePlayerControls();

      Boolean isPlaying = AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing;
      if (isPlaying) {
        this._pauseButton.setVisibility(View.VISIBLE);
        this._playButton.setVisibility(View.GONE);
      } else {
        this._pauseButton.setVisibility(View.GONE);
        this._playButton.setVisibility(View.VISIBLE);
      }
    }
  }

  public void pause(View view) {
    Log.i(TAG, "pause");
    // Buttons are not changed here; mMessageReceiver updates them when the service sends its
    // event.
    AudioPlayerApp.musicService.pausePlayer();
  }

  public void play(View view) {
    Log.i(TAG, "play");
    // Reads the position right after unpausing; removing pending callbacks before posting keeps a
    // single update chain running.
    AudioPlayerApp.musicService.unpausePlayer();
    timeElapsed = AudioPlayerApp.musicService.getPosition();
    _seekbar.setProgress((int) timeElapsed);
    durationHandler.removeCallbacks(updateSeekBarTime);
    durationHandler.postDelayed(updateSeekBarTime, 100);
  }

  public void forward(View view) {
    // Skips 15 s only if the result stays within finalTime: at 30000 of 40000 ms, 45000 would pass
    // the end, so nothing happens.
    if ((timeElapsed + 15000) <= finalTime) {
      timeElapsed = timeElapsed + 15000;
      AudioPlayerApp.musicService.seekTo((int)timeElapsed);
    }
  }

  public void backward(View view) {
    // Rewinds 15 s, clamped at the start: from 10000 ms it seeks to 0.
    if ((timeElapsed - 15000) >= 0) {
      timeElapsed = timeElapsed - 15000;
    } else
      timeElapsed = 0;
    AudioPlayerApp.musicService.seekTo((int)timeElapsed);
  }

  public Runnable updateSeekBarTime = new Runnable() {
    public void run() {
      // Returning without reposting ends the polling loop; a negative position below does the
      // same.
      if (AudioPlayerApp.musicService == null)
        return;

      timeElapsed = AudioPlayerApp.musicService.getPosition();
      if (timeElapsed < 0) {
        Log.e(TAG, "updateSeekBarTime timeElapsed < " + "0");
        return;
      }

      // During the first two seconds the controls are refreshed on each tick, so duration and
      // description catch up once the player knows them.
      if (timeElapsed < 2000)
        updatePlayerControls();

      _seekbar.setProgress((int) timeElapsed);

      // duration not known yet: take it from the player once it is playing
      if (_durationText.getText().equals("00:00")) {
        Log.i(TAG, "updateSeekBarTime no duration");
        if (AudioPlayerApp.musicService.isPlaying()) {
          if (AudioPlayerApp.musicService.getDuration() > 0) {
            finalTime = AudioPlayerApp.musicService.getDuration();
            // Minutes are total minutes and seconds the remainder: 125000 ms gives 2 and 125 - 120
            // = 5, shown as "02:05"; hours fold into the minutes.
            _durationText.setText(String.format("%02d:%02d",
              TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
              TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            _seekbar.setMax((int) finalTime);
          }
        }
      }

      _timeElapsedText.setText(String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed),
        TimeUnit.MILLISECONDS.toSeconds((long) timeElapsed) -
          TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeElapsed))));

      // Reposting itself keeps the 100 ms polling going until the callbacks are removed.
      durationHandler.postDelayed(this, 100);
    }
  };

  /**
   * Needs a bound view and a non-null track. It resets the elapsed text and finalTime to 0, so the
   * duration is filled in later by updatePlayerControls or the timer.
   */
  public void setAudioTrack(MediaItem track) {
    Log.i(TAG, "setAudioTrack");
    _track = track;

    if (_track.getDesc() != null && this._thumbnailDesc != null) {
      String parsedDesc = Html.fromHtml(_track.getDesc()).toString();
      this._thumbnailDesc.setText(parsedDesc);
    } else
      this._thumbnailDesc.setText("");

    if (hasVideoTrack())
      this._audioOnlyButton.setVisibility(View.VISIBLE);
    else
      this._audioOnlyButton.setVisibility(View.GONE);

    this.finalTime = 0;

    Log.i(TAG, "setAudioTrack finalTime " + finalTime);

    this._timeElapsedText.setText("00:00");
    this._seekbar.setClickable(false);

    timeElapsed = AudioPlayerApp.musicService.getPosition();
    _seekbar.setProgress((int) timeElapsed);

    durationHandler.postDelayed(updateSeekBarTime, 100);

    // The listener is created once and kept for every later track, and set on the seekbar of the
    // current view.
    if (seekbarListener == null) {
      seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int seekto, boolean changedByUser) {
          // Changes during a drag are ignored here and applied once in onStopTrackingTouch; other
          // user changes seek directly when they fall in 0..finalTime.
          if (isSeeking)
            return;
          if (AudioPlayerApp.musicService != null) {
            if (changedByUser) {
              if (seekto >= 0 && seekto <= finalTime) {
                AudioPlayerApp.musicService.seekTo(seekto);
              }
            }
          }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
          // Stopping the timer keeps it from moving the thumb under the user's finger.
          isSeeking = true;
          durationHandler.removeCallbacks(updateSeekBarTime);
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          Log.i(TAG, "onStopTrackingTouch");
          isSeeking = false;
          durationHandler.removeCallbacks(updateSeekBarTime);
          // Seeks to where the drag ended, then restarts polling.
          int seektoPosition = seekBar.getProgress();
          AudioPlayerApp.musicService.seekTo(seektoPosition);
          durationHandler.postDelayed(updateSeekBarTime, 100);
        }
      };
    }
    _seekbar.setOnSeekBarChangeListener(seekbarListener);

    _spinner.setVisibility(View.GONE);
    _thumbnailTitle.setVisibility(View.VISIBLE);
    // Controls appear only if setUser or setActiveOveride already made the player active.
    if (playerActive) {
      _seekbar.setVisibility(View.VISIBLE);
      _controlbar.setVisibility(View.VISIBLE);
    } else {
      _seekbar.setVisibility(View.GONE);
      _controlbar.setVisibility(View.GONE);
    }
  }

  /**
   * Each of the four display methods shows exactly one of the download-state buttons and hides the
   * other three.
   */
  public void displayDownloadPending() {
      _downloadedButton.setVisibility(View.GONE);
      _notDownloadedButton.setVisibility(View.GONE);
      _downloadPendingButton.setVisibility(View.VISIBLE);
      _downloadErrorButton.setVisibility(View.GONE);
  }

  public void displayDownloadError() {
    if (_downloadedButton == null)
        return;

    _downloadedButton.setVisibility(View.GONE);
    _notDownloadedButton.setVisibility(View.GONE);
    _downloadPendingButton.setVisibility(View.GONE);
    _downloadErrorButton.setVisibility(View.VISIBLE);
  }


  public void displayDownloaded() {
    if (_downloadedButton == null)
        return;

    _downloadedButton.setVisibility(View.VISIBLE);
    _notDownloadedButton.setVisibility(View.GONE);
    _downloadPendingButton.setVisibility(View.GONE);
    _downloadErrorButton.setVisibility(View.GONE);
  }

  public void displayNotDownloaded() {
    if (_downloadedButton == null)
        return;

    _downloadedButton.setVisibility(View.GONE);
    _notDownloadedButton.setVisibility(View.VISIBLE);
    _downloadPendingButton.setVisibility(View.GONE);
    _downloadErrorButton.setVisibility(View.GONE);
  }

  public boolean getSeasonDownloaded() {
    return isSeasonDownloaded;
  }

  /**
   * Does nothing when either item is null. With a season code, a pending download is checked
   * first, then downloaded with success or error, else not downloaded; without a code the season
   * is shown as downloaded.
   */
  public void setSeason(final VideoCategoryItem series, VideoCategoryItem season) {

    if (series == null)
      return;

    if (season == null)
      return;

    Log.i(TAG, "setSeason " + season.getNm());

    this._spinner.setVisibility(View.VISIBLE);

    String parsedTitle = season.getNm();
    parsedTitle = Html.fromHtml(parsedTitle).toString();
    _thumbnailTitle.setText(parsedTitle);

    if (season.getCd() != null) {
      // if this season is currently in the download queue, show it as pending
      isSeasonDownloadPending = AudioPlayerApp.downloadService.seasonDownloadPending(season.getCd());
      if (isSeasonDownloadPending) {
        displayDownloadPending();
      } else {
        // if season is downloaded, show success or failed
        // else, show download button
        isSeasonDownloaded = AudioPlayerApp.downloadService.seasonDownloaded(season.getNm(), series.getNm());
        if (isSeasonDownloaded) {
          if (AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(season.getNm(), series.getNm()))
            displayDownloaded();
          else
            displayDownloadError();
        } else {
          displayNotDownloaded();
        }
      }
    } else {
      displayDownloaded();
    }

    // With a poster URL, art comes from the cache or is fetched into the app's files directory
    // under the URL's last path segment, so ".../art/p1.jpg" is saved as "p1.jpg".
    if (series.getPoster() != null) {
      String newposterUrl = Html.fromHtml(series.getPoster()).toString();
      AlbumArtCache cache = AlbumArtCache.getInstance();
      Bitmap art = cache.getBigImage(newposterUrl); // attempt to get the image from the cache
      if (art == null) {
        Log.i(TAG, "setSeason art is null");
        String filename = newposterUrl.substring(newposterUrl.lastIndexOf('/') + 1, newposterUrl.length());
        String posterDestination = this.getActivity().getFileStreamPath(filename).getAbsolutePath();
        cache.fetch(newposterUrl, posterDestination, new AlbumArtCache.FetchListener() {
          @Override
          public void onFetched(String url, Bitmap bigImage, Bitmap icon) {
            Log.i(TAG, "setSeason onFetched");
            // The fetch can finish after the fragment has left its activity, and a result for
            // another URL is ignored; the bitmap is set on the UI thread and also handed to the
            // service.
            if (getActivity() == null)
              return;
            if (url.equals(newposterUrl)) {
              getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                  _imagethumb.setImageBitmap(bigImage);
                  AudioPlayerApp.musicService.setAlbumArt(bigImage);
                }
              });
            }
          }

          @Override
          public void onError(String artUrl, Exception e) {
            Log.e(TAG, "setSeason onError");
            if (e != null)
              e.printStackTrace();
          }
        });
      }
      else {
        Log.i(TAG, "setSeason art is not null");
        this._imagethumb.setImageBitmap(art);
      }
    } else {
      // Without a poster URL, the poster is looked up among downloaded files, decoded as ARGB_8888
      // and cached under the series name.
      Log.i(TAG, "setSeason offline mode, lookup image for series " + series.getNm());
      File posterFile = AudioPlayerApp.downloadService.scanSeriesPosterFile(series.getNm());
      if (posterFile != null) {
        Bitmap mIcon = null;
        BitmapFactory.Options bmOptions;
        bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
          mIcon = BitmapFactory.decodeStream(new FileInputStream(posterFile), null, bmOptions);
          AlbumArtCache.getInstance().setByName(series.getNm(), mIcon);
          _imagethumb.setImageBitmap(mIcon);
          AudioPlayerApp.musicService.setAlbumArt(mIcon);
        } catch (FileNotFoundException e) {
          Log.e(TAG, "Unable to find poster for series " + series.getNm());
        }
      } else
        Log.i(TAG, "unable to locate posterFile for " + series.getNm());

    }
    this._imagethumb.setVisibility(View.VISIBLE);
  }

  /**
   * Forces the active state whatever setUser decided; play is made invisible, not gone, so it
   * keeps its layout space.
   */
  public void setActiveOveride() {
    Log.i(TAG, "setActiveOveride");
    playerActive = true;
    this._spinner.setVisibility(View.GONE);
    this._seekbar.setVisibility(View.VISIBLE);
    this._controlbar.setVisibility(View.VISIBLE);
    this._pauseButton.setVisibility(View.VISIBLE);
    this._playButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Resets playerActive, then takes one case: subscriptions off shows coming soon, premium above 0
   * activates the player, premium below 1 shows activate subscription, and no user shows
   * subscribe.
   */
  public void setUser(User user, Boolean subscriptionsEnabled) {
    playerActive = false;

    if (subscriptionsEnabled == false) {
      Log.i(TAG, "setUser subscriptions disabled");
      this._comingSoonButton.setVisibility(View.VISIBLE);
    } else if (user != null && user.getPremium().intValue() > 0) {
      Log.i(TAG, "setUser premium user");
      playerActive = true;
    } else if (user != null && user.getPremium().intValue() < 1) {
      Log.i(TAG, "setUser not premium user");
      this._activateSubscriptionButton.setVisibility(View.VISIBLE);
    } else if (user == null) {
      Log.i(TAG, "setUser user is null");
      this._subscribeButton.setVisibility(View.VISIBLE);
    }

    // When the player is active the spinner is left for setAudioTrack to hide.
    if (!playerActive)
      this._spinner.setVisibility(View.GONE);
  }

  /**
   * Like play, but polling restarts after a 500 ms delay before returning to its 100 ms rhythm.
   */
  public void updateProgress() {
    Log.i(TAG, "updateProgress");
    timeElapsed = AudioPlayerApp.musicService.getPosition();
    _seekbar.setProgress((int) timeElapsed);
    durationHandler.removeCallbacks(updateSeekBarTime);
    durationHandler.postDelayed(updateSeekBarTime, 500);
  }

  /**
   * Re-reads position and duration from the service and the track. The timer keeps running while
   * playing; when not playing it stops only past 2000 ms, so polling continues near the start.
   */
  public void updatePlayerControls() {

    if (_track == null)
      return;

    timeElapsed = AudioPlayerApp.musicService.getPosition();
    _seekbar.setProgress((int) timeElapsed);
    if (AudioPlayerApp.musicService.isPlaying()) {
      durationHandler.removeCallbacks(updateSeekBarTime);
      durationHandler.postDelayed(updateSeekBarTime, 100);
    }
    else {
      if (timeElapsed > 2000)
        durationHandler.removeCallbacks(updateSeekBarTime);
    }

    // prefer the player's duration while it is playing and known
    if (AudioPlayerApp.musicService.isPlaying() && AudioPlayerApp.musicService.getDuration() > 0) {
      finalTime = AudioPlayerApp.musicService.getDuration();
    }
    else {
      if (_track.getDuration() != null) {
        // Convert the h:m:s duration string into milliseconds
        String time = _track.getDuration();
        // Example: "1:02:03" splits into 1, 2 and 3, giving (3600 + 120 + 3) * 1000 = 3723000 ms,
        // which the label below shows as "62:03".
        String[] units = time.split(":");
        int hours = Integer.parseInt(units[0]);
        int minutes = Integer.parseInt(units[1]);
        int seconds = Integer.parseInt(units[2]);
        // The string must have exactly three colon-separated integer fields. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
        finalTime = (((hours * 60 * 60) + (minutes * 60) + seconds) * 1000);
      }
    }

    this._durationText.setText(String.format("%02d:%02d",
      TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
      TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

    // The seekbar max equals finalTime, so progress values are milliseconds.
    this._seekbar.setMax((int) finalTime);

    // if nowPlayingItem changed, update player widget
    MediaItem mi = AudioPlayerApp.musicService.currentMediaItem;
    // When the service has moved to another item or has none, the fragment adopts it, so _track
    // can become null here; only the description is refreshed.
    if (mi == null || mi.getId() != _track.getId()) {
      _track = AudioPlayerApp.musicService.currentMediaItem;
      if (_track != null) {
        if (_track.getDesc() != null) {
          String parsedDesc = Html.fromHtml(_track.getDesc()).toString();
          this._thumbnailDesc.setText(parsedDesc);
        }
      }
    }
  }
}
