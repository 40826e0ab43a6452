/*
 * Plays one live TV channel inside a fragment and moves its ExoPlayer view into a fullscreen
 * dialog. loadTrack turns a MediaItem into a one-channel descriptor, and playLinearTV hands that
 * single live item to the shared PlayAudioService held by AudioPlayerApp and starts it. While
 * playing, two Handler loops run on the thread that built the fragment: updatePlaystate sends a
 * segment ping every segment-size seconds, and pingActive sends an activity ping every minute for
 * a bounded number of rounds. A local broadcast receiver follows the music service's state
 * messages to start or reset these loops, and onPause, onDestroy and closing the dialog cancel
 * them. loadTrack must run before playLinearTV, because setupTracksInMusicService, the pings and
 * the dialog title all read currentItem and channel.
 */
package com.vallazo.android.lac.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.Appconfig;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.AlbumArtCache;
import com.vallazo.android.lac.util.FontHelper;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;
import com.vallazo.android.lac.util.LinearTVClickListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinearTVPlayerFragment extends Fragment {

  /**
   * Log tag used for every logcat line of this fragment.
   */
  public static final String TAG = "LinearTVPlayerFrag";

  public static final String STATUS_NOW_PLAYING = "Now Playing";
  /**
   * Written into the item's name by setupTracksInMusicService, so the music service shows this
   * label, and the channel name moves to the series name.
   */
  public static final String BUTTON_TITLE_WATCH_TV = "WATCH LIVE TV";

  /**
   * trackerEvent takes the Play, Resume or Ping value here. pingSegment only needs it to be
   * non-null, and the Play and Resume names are also sent to GoogleAnalyticsHelper.
   */
  public static final String TRACKER_EVENT_PLAY = "Play";
  public static final String TRACKER_EVENT_PAUSE = "Pause";
  public static final String TRACKER_EVENT_RESUME = "Resume";
  public static final String TRACKER_EVENT_PING = "Ping";
  public static final String TRACKER_EVENT_SEEK = "Seek";
  public static final String TRACKER_EVENT_COMPLETE = "Ended";

  public ArrayList<MediaItem> schedule = null;
  /**
   * The item given to loadTrack. setupTracksInMusicService puts this same object into the service
   * list, so the receiver can compare it by reference with the service's current item.
   */
  public MediaItem currentItem = null;
  /**
   * Rebuilt by each loadTrack from the item's name and episode number. Its id is sent as the id
   * parameter of every click and segment ping.
   */
  public VideoCategoryItem channel = null;
  /**
   * Read once in onCreate. Each runnable and ping returns early while it is null.
   */
  public User _user = null;
  /**
   * Cached in onCreate and used for the application context, the alert dialog, the window manager
   * and the receiver registration.
   */
  public FragmentActivity activity;

  // for fullscreen
  public boolean isFullscreen = false;

  /**
   * Analytics labels set by loadTrack. For example, a channel named "News" with id 5 gives the
   * title "News (5)" and the value "5".
   */
  public String _trackableValue = null;
  public String _trackableTitle = null;

  /**
   * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
   */
  public Unbinder unbinder;
  /**
   * Bound in onCreateView. These views are usable only between that call and onDestroyView.
   */
  @BindView(R.id.main_media_frame) public FrameLayout _mainMediaFrame;
  @BindView(R.id.exo_controller) public PlaybackControlView _exoControlView;
  @BindView(R.id.exoplayer) public SimpleExoPlayerView _exoPlayerView;
  @BindView(R.id.exo_top_controlbar) public LinearLayout _exoTopControlbar;
  @BindView(R.id.exo_fullscreen_button) public FrameLayout _exoFullscreenButton;
  @BindView(R.id.exo_video_title) public TextView _exoVideoTitle;
  @BindView(R.id.exo_fullscreen_icon) public ImageView _exoFullscreenIcon;
  @BindView(R.id.exo_fullscreen_exit_icon) public ImageView _exoFullscreenExitIcon;
  @BindView(R.id.exo_exit_icon) public TextView _exoExitIcon;

  @BindView(R.id.exo_buttons) public LinearLayout _exoButtons;
  @BindView(R.id.exo_duration) public TextView _exoDurationTextView;
  @BindView(R.id.exo_position) public TextView _exoPositionTextView;
  @BindView(R.id.exo_progress) public DefaultTimeBar _exoProgressBar;
  @BindView(R.id.exo_ffwd) public ImageButton _exoFfwdButton;

  /**
   * Built once per view by initFullscreenDialog and reused for every open. onDestroy dismisses it.
   */
  public Dialog fullScreenVideoDialog;

  /**
   * Handler() binds to the Looper of the thread that constructs the fragment, so both ping
   * runnables run on that thread.
   */
  public Handler playstateUpdateHandler = new Handler();
  /**
   * Milliseconds between segment pings. The 10000 default is replaced in onCreate and
   * openFullscreenDialog by segment size times 1000; for example, a segment size of 30 gives
   * 30000.
   */
  public int playstateUpdateInterval = 10000;
  /**
   * Stays null until a playing or resumed broadcast arrives, and pingSegment sends nothing while
   * it is null. After the first ping it stays at the Ping value.
   */
  public String trackerEvent = null;

  public Handler pingActiveHandler = new Handler();
  /**
   * One minute per active ping. With pingActiveTimeout at 15 rounds, a full countdown covers the
   * 15 minutes noted below.
   */
  public int pingActiveInterval = 60000;
  public int pingActiveTimeout = 15; // 15 minutes
  /**
   * Counts down once per pingActive send. onResume, playTrack, resumed broadcasts and every
   * segment ping refill it, so while the loop is still scheduled, regular segment pings keep it
   * going.
   */
  public int currPingActiveTimeout = pingActiveTimeout;

  /**
   * The host activity if it implements LinearTVClickListener, otherwise null. It is told
   * onClosePlayer when the dialog closes.
   */
  public LinearTVClickListener linearTVClickListener;

  /**
   * True from onCreate or onResume until onPause or onDestroy. updatePlaystate and the receiver
   * ignore work while it is false.
   */
  public Boolean visible = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // A host without the interface makes the cast throw; the exception is swallowed and the
    // listener stays null, which closeFullscreenDialog checks for.
    try {
      linearTVClickListener = (LinearTVClickListener) context;
    } catch (final ClassCastException e) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    Log.i(TAG, "onCreate");

    super.onCreate(savedInstanceState);

    activity = getActivity();

    _user = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getUser();

    Appconfig appconfig = KatapyChannelApplication
        .getInstance(activity.getApplicationContext()).getAppconfig();

    // Without a config, the method returns before the receiver is registered, so no broadcast
    // drives the ping loops and the interval keeps its default.
    if (appconfig == null) {
      Log.e(TAG, "onCreate, appconfig is null");
      return;
    }

    // Segment size is in seconds; the interval between segment pings is in milliseconds.
    playstateUpdateInterval = appconfig.getSegmentSize() * 1000; // convert to milliseconds

    // Registered on LocalBroadcastManager for the music service action and unregistered only in
    // onDestroy. Broadcasts that arrive while the fragment is paused are dropped by the visible
    // checks in the receiver.
    LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
        new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));

    visible = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    Log.i(TAG, "onCreateView");

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater
        .inflate(R.layout.fragment_lineartvbutton, container, false);

    // inject view
    unbinder = ButterKnife.bind(this, rootView);

    // The exit icon is a TextView drawn with the Font Awesome font, so its text renders as an icon
    // glyph.
    _exoExitIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));

    // hide the progress and time controls
    _exoProgressBar.setVisibility(View.INVISIBLE);
    _exoDurationTextView.setVisibility(View.INVISIBLE);
    _exoPositionTextView.setVisibility(View.INVISIBLE);
    _exoButtons.setPadding(0, 80, 0, 0);

    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
      }
    });

    // The dialog must exist before the button listener can open it, and both need the views bound
    // above.
    initFullscreenDialog();
    initFullscreenButton();

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Log.i(TAG, "onDestroy");

    // Unregistering the receiver and removing both runnables stops any broadcast or ping from
    // reaching a destroyed fragment.
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    playstateUpdateHandler.removeCallbacks( updatePlaystate );
    pingActiveHandler.removeCallbacks( pingActive );

    visible = false;

    // Dismissing the dialog stops its window from outliving the fragment.
    fullScreenVideoDialog.dismiss();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    unbinder.unbind();
  }

  @Override
  public void onPause() {

    Log.i(TAG, "onPause");

    super.onPause();
    // Both loops stop when the fragment leaves the foreground. onResume restarts only
    // updatePlaystate; pingActive starts again on the next playTrack or resumed broadcast.
    playstateUpdateHandler.removeCallbacks( updatePlaystate );
    pingActiveHandler.removeCallbacks( pingActive );

    visible = false;
  }

  @Override
  public void onResume() {

    Log.i(TAG, "onResume");

    super.onResume();

    Boolean isPlaying = false;
    if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
      isPlaying = (AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing);
    }

    // Removing before posting keeps a single updatePlaystate chain in the queue. Without it, each
    // resume would add another chain and multiply the segment pings.
    playstateUpdateHandler.removeCallbacks( updatePlaystate );
    playstateUpdateHandler.post( updatePlaystate );

    currPingActiveTimeout = pingActiveTimeout;

    visible = true;
  }

  /**
   * A self-rescheduling chain: each run either returns, which ends the chain, or posts itself
   * again after playstateUpdateInterval. The chain ends on a null user, a hidden fragment, no
   * service, no current item or no config, while a paused player keeps it alive without pinging.
   */
  public Runnable updatePlaystate = new Runnable(){
    public void run(){

      if (_user == null) {
        return;
      }

      if (visible == false) {
        return;
      }

      PlayAudioService playAudioService = AudioPlayerApp.musicService;
      if (playAudioService == null) {
        return;
      }

      if (playAudioService.currentMediaItem == null) {
        return;
      }

      // if media is paused, don't send segment ping
      if (playAudioService.isPaused()) {
        playstateUpdateHandler.postDelayed( updatePlaystate, playstateUpdateInterval);
        return;
      }

      Log.i(TAG, "updatePlaystate -> pingSegment");

      Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
      if (appconfig == null) {
        return;
      }
      // The segment size sent is the same value that sets the interval. For example, 30 means the
      // server gets segments=30 once every 30000 ms.
      Integer segmentSize = appconfig.getSegmentSize();
      pingSegment(segmentSize);
      // From here on trackerEvent is non-null, so later runs keep passing the pingSegment guard.
      trackerEvent = TRACKER_EVENT_PING;

      // Each segment ping refills the activity countdown, extending a running pingActive loop.
      currPingActiveTimeout = pingActiveTimeout;

      playstateUpdateHandler.postDelayed( updatePlaystate, playstateUpdateInterval);
    }
  };

  /**
   * Sends an activity ping, decrements the countdown, and posts itself again one minute later
   * until the countdown reaches zero. Starting from 15, it sends 15 requests over about 14 minutes
   * and then stops unless something refills the count.
   */
  public Runnable pingActive = new Runnable(){
    public void run(){

      if (_user == null) {
        return;
      }

      if (channel == null) {
        return;
      }

      Appconfig appconfig = KatapyChannelApplication
          .getInstance(getContext()).getAppconfig();

      if (appconfig == null) {
        Log.e(TAG, "pingActive, appconfig is null");
        return;
      }

      Log.i(TAG, "pingActive, send");

      Map params = new LinkedHashMap();
      params.put("device", "ANDRO");

      if (_user.getRedisid() != null) {
        // Base64.DEFAULT ends the encoded text with a newline, and that newline is sent as part of
        // the parameter.
        params.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
      }

      params.put("country", _user.getCountry());
      params.put("appcd", appconfig.getAppcd());

      // The request is fire-and-forget: the response body is ignored and a failure is only logged.
      VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-active.php",
          params,
          new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Error error) {
              Log.e(TAG, "pingActive, onFailure");
            }

          }, getContext());

      // The decrement comes after the request is issued, so a failed request still uses up a
      // round.
      currPingActiveTimeout--;

      // Reaching zero ends the chain. Refilling the count later does not restart the chain; only a
      // new post from playTrack or a resumed broadcast does.
      if (currPingActiveTimeout == 0) {
        return;
      }

      pingActiveHandler.postDelayed( pingActive, pingActiveInterval);
    }
  };

  public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      if (intent != null) {

        // isVisible() requires the fragment to be added and its view shown. The visible flag
        // additionally blocks broadcasts between onPause and onResume.
        if (! isVisible()) {
          return;
        }

        if (visible == false) {
          return;
        }

        // The other TV fragments of the screen get the same broadcasts; only the item this one
        // set up in the music service is its own.
        if (AudioPlayerApp.musicService.currentMediaItem != currentItem) {
          return;
        }

        Log.i(TAG, "onReceive Broadcastevent");

        // The state name comes from a string extra. A completed state is only logged; paused,
        // playing and resumed each change the ping loops.
        String broadcastmessage = intent.getStringExtra("x_japan");
        if(broadcastmessage == "completed") {
          Log.i(TAG, "onReceive Broadcastevent completed");
        } else if(broadcastmessage == "paused") {
          Log.i(TAG, "onReceive Broadcastevent paused");
          // Restarting the chain right away lets updatePlaystate see the paused state and simply
          // reschedule without pinging.
          playstateUpdateHandler.removeCallbacks( updatePlaystate );
          playstateUpdateHandler.post( updatePlaystate );
        } else if(broadcastmessage == "playing") {
          Log.i(TAG, "onReceive Broadcastevent playing item "
              + AudioPlayerApp.musicService.currentSongPosition);
          // called on play
          trackerEvent = TRACKER_EVENT_PLAY;
          // run updatePlaystate after delay
          playstateUpdateHandler.removeCallbacks( updatePlaystate );
          playstateUpdateHandler.postDelayed( updatePlaystate, playstateUpdateInterval);

          // Each playing broadcast sends a "tv-play" click ping and a Play analytics event.
          pingClick("tv-play");
          GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_PLAY, _trackableTitle, _trackableValue );


          // The player is attached and the fullscreen dialog opened here on every playing
          // broadcast. That is the path that opens it when playLinearTV received a non-null view.
          _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());

          openFullscreenDialog();

        } else if(broadcastmessage == "resumed") {

          Log.i(TAG, "onReceive Broadcastevent resume");
          // On resume, a segment ping goes out at once and the activity loop restarts with a full
          // countdown.
          trackerEvent = TRACKER_EVENT_RESUME;
          playstateUpdateHandler.removeCallbacks( updatePlaystate );
          playstateUpdateHandler.post( updatePlaystate );

          currPingActiveTimeout = pingActiveTimeout;
          pingActiveHandler.removeCallbacks( pingActive );
          pingActiveHandler.post( pingActive );

          GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_RESUME, _trackableTitle, _trackableValue );
        }
      }
    }
  };

  public void playLinearTV(View view) {

    // The device check runs only for a logged-in user with a redisid when the config enables it.
    // It is asynchronous, so playback starts anyway, and showDeviceLimitExceeded pauses it later
    // if the limit is hit.
    Log.i(TAG, "playLinearTV");

    if (KatapyChannelApplication.getInstance(getContext()).isLoggedIn()) {

      if (_user.getRedisid() != null) {

        // check device count, if login was successful and no logout occurred
        if (KatapyChannelApplication.getInstance(getContext()).getAppconfig().getDeviceLimitEnabled()) {
          checkDeviceLimit(_user.getKtyid(), _user.getRedisid());
        }
      }
    }

    // The one-item list must be set before playTrack, because playTrack plays index 0 of that
    // list.
    setupTracksInMusicService();
    playTrack();

    // A null view opens fullscreen at once. Otherwise fullscreen waits for the playing broadcast.
    if (view == null) {
      _exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
      openFullscreenDialog();
    }
  }

  public void showDeviceLimitExceeded() {

    // The alert text comes from the app config. Pressing Ok finishes the host activity, and the
    // player is paused as soon as the alert is shown.
    String alertTitle = "Device Limit Exceeded";
    String message = KatapyChannelApplication.getInstance(activity.getApplicationContext())
        .getAppconfig().getDeviceLimitAlert();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Chain together various setter methods to set the dialog characteristics

    builder.setMessage(message)
        .setTitle(alertTitle);

    // Add the buttons
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        Log.i(TAG, "exceeds=true close");
        activity.finish();
      }
    });

    // Get the AlertDialog from create()
    AlertDialog dialog = builder.create();

    dialog.show();

    PlayAudioService playAudioService = AudioPlayerApp.musicService;
    if (playAudioService != null) {
      playAudioService.pausePlayer();
    }
  }

  public void checkDeviceLimit(String ktyId, String redisId) {

    // Null ids are only logged; the request is still sent with whatever values are present.
    if (ktyId == null) {
      Log.e(TAG, "checkDeviceLimit no ktyid");
    }
    if (redisId == null) {
      Log.e(TAG, "checkDeviceLimit no redisid");
    }

    Log.i(TAG, "checkDeviceLimit for user " + ktyId);

    Map<String, String> params = new LinkedHashMap();
    params.put("ktyid", ktyId);
    // The redisid parameter is read from _user, not from the redisId argument.
    params.put("redisid", this._user.getRedisid());

    VideoAPIManager.loadStringData("/android/bin/check_device_limit.php", params, new VideoAPIManager.StringLoaderListener() {

      @Override
      public void onSuccess(String response) {
        Log.i(TAG, "checkDeviceLimit onSuccess" + response);

        // The body is HTML-unescaped, Base64-decoded and read as UTF-8. Only an exact "success"
        // counts as within the limit; any other decoded text, empty included, shows the alert.
        byte[] decodedString = Base64.decode(Html.fromHtml(response).toString(), Base64.DEFAULT);

        String newString = new String(decodedString, StandardCharsets.UTF_8);

        if (newString.equals("success")) {
          Log.i(TAG, "checkDeviceLimit exceeds=false");
        } else {
          Log.i(TAG, "checkDeviceLimit exceeds=true");
          // runOnUiThread posts the alert to the main thread, where dialogs must be shown.
          activity.runOnUiThread(new Runnable() {
            public void run() {
              showDeviceLimitExceeded();
            }
          });
        }
      }

      @Override
      public void onFailure(Error error) {
        Log.e(TAG, "checkDeviceLimit onFailure");
      }

    }, getContext());
  }

  public void loadTrack(MediaItem item) {
    if (item == null) {
      Log.e(TAG, "loadTrack, no track");
      return;
    }

    // Builds a channel from the item. For example, a name "News" with episode number "5" gives
    // channel id 5. Integer.parseInt throws NumberFormatException for an episode number that is
    // not an integer.
    channel = new VideoCategoryItem();
    channel.setNm(item.getNm());
    channel.setId(Integer.parseInt(item.getEpisodeNum()));

    Log.i(TAG, "loadTrack, channelNm = " + channel.getNm());

    if (channel == null) {
      Log.e(TAG, "loadTrack, channel = null");
      return;
    }

    // Html.fromHtml unescapes entities. For example, "A &amp; B" with id 5 becomes "A & B (5)".
    _trackableTitle = Html.fromHtml(channel.getNm()).toString() + " (" + channel.getId() + ")";
    _trackableValue = new Long(channel.getId()).toString();

    currentItem = item;
    // A live item gets a zero duration.
    currentItem.setDuration("00:00:00");
  }

  public void playTrack() {

    Log.i(TAG, "playTrack");

    // Playback restarts the activity loop with a full 15-round countdown, and the remove before
    // the post keeps it to one chain.
    currPingActiveTimeout = pingActiveTimeout;
    pingActiveHandler.removeCallbacks( pingActive );
    pingActiveHandler.post( pingActive );

    AudioPlayerApp.musicService.playSong(0, false);
    // This global flag makes onResume read the service's play state.
    AudioPlayerApp.mainMenuHasNowPlayingItem = true;
  }

  public void setAppConfig(Appconfig appconfig) {

    Log.i(TAG, "setAppConfig");
  }

  public void setupAlbumArtForNotifications() {

    // Only a missing bitmap triggers a fetch; when the cache already holds the art, nothing is
    // passed to the service here.
    if (currentItem.getPoster() != null) {

      String posterUrl = Html.fromHtml(currentItem.getPoster()).toString();

      // Fetch the album bitmap for the notification if it is not cached yet
      AlbumArtCache albumArtCache = AlbumArtCache.getInstance();
      Bitmap art = albumArtCache.getBigImage(posterUrl);
      if (art == null) {

        Log.i(TAG, "setupAlbumArtForNotifications art is null");

        // local file path for the image, named after the last url segment
        String filename = posterUrl.substring(posterUrl.lastIndexOf('/') + 1, posterUrl.length());
        String cacheFileName = getActivity().getFileStreamPath(filename).getAbsolutePath();

        albumArtCache.fetch(posterUrl, cacheFileName, new AlbumArtCache.FetchListener() {
          @Override
          public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
            Log.i(TAG, "setupAlbumArtForNotifications onFetched");
            // only use the artwork if it belongs to the requested poster
            if (getActivity() == null) {
              return;
            }
            if (artUrl.equals(posterUrl)) {
              getActivity().runOnUiThread(new Runnable() {
                public void run() {
                  Log.i(TAG, "setupAlbumArtForNotifications onFetched, setAlbumArt");
                  // The notification art is set on the main thread, and only when the fetched URL
                  // matches the requested poster.
                  AudioPlayerApp.musicService.setAlbumArt(bitmap);
                }
              });
            }
          }

          @Override
          public void onError(String artUrl, Exception e) {
            Log.e(TAG, "setupAlbumArtForNotifications onError");
            if (e != null) {
              e.printStackTrace();
            }
          }
        });
      } else {
        Log.i(TAG, "setupAlbumArtForNotifications art is not null");
      }
    }
  }

  public void setupTracksInMusicService() {

    ArrayList<MediaItem> songList;
    songList = new ArrayList<>();

    // Rewrites currentItem in place rather than a copy: the label, the channel name as series, the
    // season text, the channel id and the live flag. currentItem and channel must both be set by
    // loadTrack first.
    MediaItem mediaItem = currentItem;
    mediaItem.setNm(BUTTON_TITLE_WATCH_TV);
    mediaItem.setSeriesNm(channel.getNm());
    mediaItem.setSeasonNm("24/7 Broadcast");
    mediaItem.setId(channel.getId());
    mediaItem.setLive(true);
    songList.add(mediaItem);

    int songIndex = 0;

    Log.i(TAG, "setupTracksInMusicService, songIndex = " + songIndex);

    AudioPlayerApp.musicService.setList(songList);
    // The list always holds exactly one item, so the selected index is always 0.
    AudioPlayerApp.musicService.setSong(songIndex);
  }


  // ------------------
  // Fullscreen methods
  // ------------------


  private void initFullscreenDialog() {

    // On back press, an open player is closed first, which stops playback; super.onBackPressed
    // then dismisses the dialog.
    fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen){
      public void onBackPressed(){
        if (LinearTVPlayerFragment.this.isFullscreen) {
          closeFullscreenDialog();
        }
        super.onBackPressed();
      }
    };
  }

  /*
    Fullscreen button listener
   */
  private void initFullscreenButton() {

    // The button toggles fullscreen according to isFullscreen.
    _exoFullscreenButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        if(!isFullscreen) {
          openFullscreenDialog();
        } else {

          closeFullscreenDialog();

        }
      }
    });

    // The exit icon always closes, and closing stops playback.
    _exoExitIcon.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view) {

        closeFullscreenDialog();

      }
    });
  }


  /**
   * Opens dialog with full screen player.
   */
  public void openFullscreenDialog() {

    Log.i(TAG, "openFullscreenDialog");

    Appconfig appconfig = KatapyChannelApplication
        .getInstance(getContext()).getAppconfig();

    if (appconfig == null) {
      Log.e(TAG, "openFullscreenDialog, appconfig is null");
      return;
    }

    // The interval is refreshed from the config on every open, so a changed segment size applies
    // to the next ping cycle.
    playstateUpdateInterval = appconfig.getSegmentSize() * 1000; // convert to milliseconds

    ((ViewGroup)_exoPlayerView.getParent()).removeView(_exoPlayerView);
    // A view may have only one parent, so the player is detached from the fragment layout before
    // the dialog takes it.
    fullScreenVideoDialog.addContentView(_exoPlayerView,
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    _exoFullscreenButton.setVisibility(View.GONE);
    _exoTopControlbar.setVisibility(View.VISIBLE);
    _exoPlayerView.setVisibility(View.VISIBLE);

    // The title is the unescaped channel name. It needs channel to be set by loadTrack.
    String title = Html.fromHtml(channel.getNm()).toString();

    _exoVideoTitle.setText(title);

    isFullscreen = true;

    // The dialog is shown before the activity checks. If the fragment is already detached, the
    // method stops there and orientation and keep-screen-on are left unchanged.
    fullScreenVideoDialog.show();

    if (getActivity() == null) {
      return;
    }

    // Landscape is forced only when the requested orientation is neither landscape nor reverse
    // landscape, so a reverse-landscape request is kept.
    int requestedOrientation = getActivity().getRequestedOrientation();

    // do not set orientation if already in landscape
    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // The screen stays on while watching; closeFullscreenDialog clears this flag.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setupAlbumArtForNotifications();

  }

  /**
   * Closes the full screen dialog.
   */
  private void closeFullscreenDialog() {

    Log.i(TAG, "closeFullscreenDialog");

    // The player is hidden and moved back into _mainMediaFrame, so the inline frame shows no video
    // after closing.
    _exoPlayerView.setVisibility(View.GONE);
    ((ViewGroup)_exoPlayerView.getParent()).removeView(_exoPlayerView);
    _mainMediaFrame.addView(_exoPlayerView);
    isFullscreen = false;

    fullScreenVideoDialog.dismiss();
    // The fullscreen button stays hidden in both states, so after playback starts, reopening goes
    // through the broadcast or playLinearTV.
    _exoFullscreenButton.setVisibility(View.GONE);
    _exoTopControlbar.setVisibility(View.GONE);

    // Closing forces portrait, stops the service's player and removes its notification, so closing
    // ends playback instead of returning to an inline view.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    AudioPlayerApp.musicService.stopMusicPlayer();
    AudioPlayerApp.musicService.cancelNotification();

    // Both ping loops end here, so no ping follows a closed player.
    playstateUpdateHandler.removeCallbacks( updatePlaystate );
    pingActiveHandler.removeCallbacks( pingActive );

    if (getActivity() == null) {
      return;
    }

// The host is told only when it implements the listener interface.
if (linearTVClickListener != null) {
  linearTVClickListener.onClosePlayer();
}

    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Accepts a View, the shape of a click handler, and ignores it.
   */
  public void closeFullscreenPlayer(View view) {

    Log.i(TAG, "closeFullscreenPlayer");

    closeFullscreenDialog();
  }

  /**
   * Sends a click ping with the given action. Nothing is sent without a user, a current item or a
   * config.
   */
  private void pingClick(String action) {

    if (_user == null) {
      return;
    }

    if (currentItem == null) {
      return;
    }

    Appconfig appconfig = KatapyChannelApplication
        .getInstance(getContext()).getAppconfig();

    if (appconfig == null) {
      Log.e(TAG, "pingClick, appconfig is null");
      return;
    }

    Map params = new LinkedHashMap();

    params.put("device", "ANDRO");

    if (_user.getRedisid() != null) {
      params.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
    }
    if (_user.getChannels() != null) {
      params.put("channels", _user.getChannels());
    }

    params.put("id", new Long(channel.getId()).toString());
    params.put("action", action);
    // isauth is "1" only for a ktyid that is non-blank after trimming. For example, "  " gives
    // "0".
    params.put("isauth", (_user.getKtyid() != null && _user.getKtyid().trim().length() > 0) ? "1" : "0");
    params.put("appcd", appconfig.getAppcd());

    Log.i(TAG, "pingClick, id = " + channel.getId() + ", action = " + action);

    VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-click.php",
        params,
        new VideoAPIManager.StringLoaderListener() {
          @Override
          public void onSuccess(String response) {

            Log.i(TAG, "pingClick, response = " + response);
          }

          @Override
          public void onFailure(Error error) {
            Log.e(TAG, "pingClick, onFailure");
          }

        }, getContext());
  }

  /**
   * Repeats the user, item and pause checks that updatePlaystate already made, and also requires
   * channel and a non-null trackerEvent.
   */
  private void pingSegment(Integer segments) {

    if (_user == null) {
      return;
    }

    if (channel == null) {
      return;
    }

    if (currentItem == null) {
      return;
    }

    if (trackerEvent == null) {
      return;
    }

    // if media is paused, don't send segment ping
    if (AudioPlayerApp.musicService.isPaused()) {
      return;
    }

    Appconfig appconfig = KatapyChannelApplication
        .getInstance(getContext()).getAppconfig();

    if (appconfig == null) {
      Log.e(TAG, "pingSegment, appconfig is null");
      return;
    }

    Log.i(TAG, "pingSegment");

    Map params = new LinkedHashMap();

    params.put("device", "ANDRO");
    params.put("type", "tv");
    params.put("isauth", (_user.getKtyid() != null && _user.getKtyid().trim().length() > 0) ? "1" : "0");

    if (_user.getRedisid() != null) {
      params.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
    }
    if (_user.getKtyid() != null) {
      // The ktyid is Base64-encoded with DEFAULT flags, the same way as the redisid.
      params.put("ktyid", Base64.encodeToString(_user.getKtyid().getBytes(), Base64.DEFAULT));
    }

    params.put("id", new Long(channel.getId()).toString());
    params.put("segments", segments.toString());
    params.put("appcd", appconfig.getAppcd());
    // The config flags are sent as "1" or "0", where ps mirrors playstates and concurrency mirrors
    // the device limit.
    params.put("ps", (appconfig.getPlaystatesEnabled()) ? "1" : "0");
    params.put("concurrency", (appconfig.getDeviceLimitEnabled()) ? "1" : "0");

    Log.i(TAG, "pingSegment, id = " + new Long(channel.getId()).toString() + ", segments = " + segments);

    VideoAPIManager.capture(appconfig.getCaptureBase() + "/android/ping-segment.php",
        params,
        new VideoAPIManager.StringLoaderListener() {
          @Override
          public void onSuccess(String response) {
          }

          @Override
          public void onFailure(Error error) {
            Log.e(TAG, "pingSegment, onFailure");
          }

        }, getContext());
  }

  private void resizeFragment() {

    // Sizes the fragment's view to the screen width with a fixed aspect ratio. The cast requires
    // the view to sit in a LinearLayout.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getView().getLayoutParams();

    final int width;
    float height;

    WindowManager wm = activity.getWindowManager();
    Display display = wm.getDefaultDisplay();

    Point dim = new Point();
    display.getSize(dim);

    // For example, in portrait a width of 1080 gives 1080*9/14 = 694 after integer division.
    width = dim.x;
    // Integer math before widening.
    height = width * 9 / 14;

    // A width greater than the height means landscape. For example, 1920 wide gives 1920*9/20 =
    // 864.
    if (width > dim.y) {
      // Landscape uses a flatter ratio.
      height = width * 9 / 20;  // landscape mode

    }

    // Returns without setting layout params when the view already has that height, avoiding
    // another layout pass.
    if (height == this.getView().getHeight()) {
      return;
    }

    // explicitly set size
    params.width = width;
    params.height = (int) height;

    this.getView().setLayoutParams(params);

    final ViewTreeObserver observer= this.getView().getViewTreeObserver();
  }

  private void initFonts() {
  }
}
