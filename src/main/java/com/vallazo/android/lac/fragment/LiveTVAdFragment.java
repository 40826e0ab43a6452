/*
 * Shows the live channel's first scheduled item as a thumbnail overlay and, on play, hands it to
 * the shared music service as a single live track whose player view moves into a fullscreen
 * landscape dialog and back. The lifecycle methods and a local broadcast receiver drive two
 * Handler chains: updatePlaystate reports segments once per segment interval while the fragment is
 * visible, and pingActive sends activity pings once a minute until a countdown runs out.
 * loadSchedule fills bound views, so it must run after onCreateView, and it must succeed before
 * playLiveTV, which relies on currentItem and channel. Playback broadcasts from the music service
 * restart the chains, send click and analytics events and open fullscreen. If a logged-in user's
 * device limit check fails, a dialog pauses playback and finishes the host activity on OK.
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
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.ChannelActivity;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shares playback with other screens through the static AudioPlayerApp.musicService, so most
 * methods assume that service already exists.
 */
public class LiveTVAdFragment extends Fragment
{
	public static final String TAG= "LiveTVAdFrag";
	
	public static final String BUTTON_TITLE_WATCH_LIVE= "WATCH LIVE BROADCAST";
	public static final String STATUS_NOW_PLAYING= "Now Playing";
	
	@BindView(R.id.exo_buttons) public LinearLayout _exoButtons;		// Parent LinearLayout (contains overlay buttons)

	@BindView(R.id.exoplayer) public SimpleExoPlayerView _exoPlayerView;	// moved from the fragment into the fullscreen dialog and back
	@BindView(R.id.main_media_frame) public FrameLayout _mainMediaFrame;	// Frame the SimpleExoPlayerView is added back to  

	@BindView(R.id.exo_video_title) public TextView _exoVideoTitle;
	@BindView(R.id.exo_top_controlbar) public LinearLayout _exoTopControlbar;
	@BindView(R.id.exo_controller) public PlaybackControlView _exoControlView;
	@BindView(R.id.exo_duration) public TextView _exoDurationTextView;
	@BindView(R.id.exo_position) public TextView _exoPositionTextView;
	@BindView(R.id.exo_progress) public DefaultTimeBar _exoProgressBar;

	@BindView(R.id.overlayLayout) public LinearLayout overlayLayout;		// Contains text displayed at top of video
																			//  status, content, and series
	@BindView(R.id.statusTitle) public TextView statusTitleTextView;
	@BindView(R.id.contentTitle) public TextView contentTitleTextView;
	@BindView(R.id.seriesTitle) public TextView seriesTitleTextView;
	@BindView(R.id.playButtonLabel) public TextView playButtonTextView;
															
	@BindView(R.id.image_display) public ImageView imageView;			// Thumbnail
	@BindView(R.id.progress_spinner) public ProgressBar progressSpinner;
															
	@BindView(R.id.exo_fullscreen_button) public FrameLayout _exoFullscreenButton;
	@BindView(R.id.exo_fullscreen_icon) public ImageView _exoFullscreenIcon;				// Fullscreen icon
	@BindView(R.id.exo_fullscreen_exit_icon) public ImageView _exoFullscreenExitIcon;	// Fullscreen exit icon
	@BindView(R.id.exo_exit_icon) public TextView _exoExitIcon;							// Exit icon
	@BindView(R.id.exo_ffwd) public ImageButton _exoFfwdButton;							// Fast forward button
	/**
	 * Set to true only by openFullscreenDialog and to false only by closeFullscreenDialog; the
	 * fullscreen button and the dialog's back key use it to pick a direction.
	 */
	public boolean isFullscreen = false;												// Used to check fullscreen state
	
	public Unbinder unbinder;
	public FragmentActivity activity;		// Host activity
	public Dialog fullScreenVideoDialog;	// Fullscreen video dialog
	
	/**
	 * Stays null until loadSchedule finds at least one media item; a non-empty list makes later
	 * loadSchedule calls return at once.
	 */
	public ArrayList<MediaItem> schedule= null;
	/**
	 * The first schedule entry; setupTracksInMusicService rewrites this same object into the live
	 * track, and the receiver compares it by reference with the service's current item.
	 */
	public MediaItem currentItem= null;
	public VideoCategoryItem channel= null;

	/**
	 * Read once in onCreate; a null user turns off the playstate tick, segment, click and active
	 * pings.
	 */
	public User _user= null;
	public Boolean _subscriptionsEnabled = false;
	
	/**
	 * Built in loadSchedule and sent as the label and value of every analytics event.
	 */
	public String _trackableValue= null;
	public String _trackableTitle= null;
	
	// special handler with the sole purpose of sending playstate commands to the server every segment interval
	// ticks as long as fragment is visible
	public Handler playstateUpdateHandler= new Handler();
	public int playstateUpdateInterval= 10000;	// 10 seconds
	/**
	 * Null until a playing or resumed broadcast or the first sending playstate tick; pingSegment
	 * sends nothing while it is null.
	 */
	public String trackerEvent= null;
	public int lastSavedPlaystate = -1;

	// special handler with the sole purpose of sending ping active requests to the server every minute
	// ticks after play and after a resume
	public Handler pingActiveHandler= new Handler();
	public int pingActiveInterval= 60000;	// 1 minute
	public int pingActiveTimeout= 15;	// 15 pings (-1 every ping, stop sending on 0)
	/**
	 * Counts down once per active ping; playTrack, onResume, the resumed broadcast and every
	 * sending playstate tick put it back to the full limit.
	 */
	public int currPingActiveTimeout= pingActiveTimeout;

	/**
	 * Fragment-level visibility set in onCreate and onResume and cleared in onPause and onDestroy;
	 * it gates the playstate tick and the broadcast receiver.
	 */
	public Boolean visible = false;

	public static final String TRACKER_EVENT_PLAY = "Play";
	public static final String TRACKER_EVENT_PAUSE = "Pause";
	public static final String TRACKER_EVENT_RESUME = "Resume";
	public static final String TRACKER_EVENT_COMPLETE = "Ended";
	public static final String TRACKER_EVENT_SEEK = "Seek";
	public static final String TRACKER_EVENT_PING = "Ping";

	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Cached here because onDestroy, the device limit dialog and the font and resize code use
		// it when getActivity() may no longer be wanted.
		activity= getActivity();

		// Both values are read once here, so a later login or logout in the app is not seen until
		// the fragment is recreated.
		_subscriptionsEnabled= KatapyChannelApplication.getInstance(activity.getApplicationContext()).getSubscriptionsEnabled();
		_user= KatapyChannelApplication.getInstance(activity.getApplicationContext()).getUser();

		// Converts seconds to milliseconds. This replaces the field default and is refreshed again
		// in openFullscreenDialog.
		playstateUpdateInterval= (KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize()) * 1000;
		
		// Registered for the whole fragment lifetime and unregistered in onDestroy; the receiver
		// filters out events for items this fragment did not set up.
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				mMessageReceiver, 
				new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));  

		visible = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_livetvad, container, false);
		// Binding must come before any access to the annotated views; onDestroyView unbinds them.
		unbinder = ButterKnife.bind(this, root);
				
		// Icon font for the exit icon
		_exoExitIcon.setTypeface(FontHelper.getTypeface(activity, "fonts/fontawesome-webfont.ttf"));

		// Hide some of the onscreen buttons
		_exoProgressBar.setVisibility(View.INVISIBLE);
		// The live track carries a zero duration from setupTracksInMusicService, so the time bar,
		// duration and position are hidden.
		_exoDurationTextView.setVisibility(View.INVISIBLE);
		_exoPositionTextView.setVisibility(View.INVISIBLE);
		// Top padding of 80 pixels pushes the overlay buttons down inside the player.
		_exoButtons.setPadding(0, 80, 0, 0);
				
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout(){
		    }
		});
		
		// The dialog is built before the buttons that open it, and onDestroy dismisses it, so it
		// must exist from here on.
		initFullscreenDialog();
		initFullscreenButton();

		return root;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		
		// Pairs with the registration in onCreate; the Handler chains are also cancelled so no
		// callback runs against a destroyed fragment.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
		playstateUpdateHandler.removeCallbacks(updatePlaystate);
		pingActiveHandler.removeCallbacks(pingActive);
		visible = false;
		
		fullScreenVideoDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onPause(){
		Log.i(TAG, "onPause");
		super.onPause();
		
		// Stops both chains while the fragment is not in front; onResume restarts only the
		// playstate chain.
		playstateUpdateHandler.removeCallbacks(updatePlaystate);
		pingActiveHandler.removeCallbacks(pingActive);
		visible = false;
	}

	@Override
	public void onResume(){
		Log.i(TAG, "onResume");
		super.onResume();

		if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
			boolean isPlaying = AudioPlayerApp.musicService.serviceState == PlayAudioService.ServiceState.Playing;
		}
		
		// Each resume restarts the playstate chain from one immediate tick; the pending callback
		// is removed first so two chains never run at once.
		lastSavedPlaystate = -1;
		playstateUpdateHandler.removeCallbacks(updatePlaystate);
		playstateUpdateHandler.post(updatePlaystate);
		
		// The countdown is refilled but pingActive is not posted here; playTrack or a resumed
		// broadcast restarts that chain.
		currPingActiveTimeout = pingActiveTimeout;

		visible = true;
	}

	public void setAppConfig (Appconfig appconfig) {
		Log.i(TAG, "setAppConfig");
	}

	public void loadSchedule() {
		
		// Makes repeated calls cheap once items are loaded; an empty or null list lets the load be
		// tried again.
		if(schedule != null && schedule.size() != 0) return; // already loaded.
		
		// The live channel is taken from the application singleton, not from a request made here.
		channel = KatapyChannelApplication.getInstance(getContext()).getLiveTVGallery();
		
		if(channel == null) {
			Log.e(TAG, "loadSchedule, channel = null");
			return;
		} else {
			Log.i(TAG, "loadSchedule, channelNm = " + channel.getNm());			
		}
				
		// The title drops HTML markup and appends the id, so a channel named News with id 42 is
		// tracked as "News (42)".
		_trackableTitle = Html.fromHtml(channel.getNm()).toString() + " (" + channel.getId() + ")";
		_trackableValue = new Long(channel.getId()).toString();
		
		if(channel.getMediaItems() == null || channel.getMediaItems().length == 0) {
			Log.e(TAG, "loadSchedule, no events");
			return;
		}

		// Copied into a new ArrayList so the schedule can be kept and changed apart from the
		// channel's array.
		schedule = new ArrayList<MediaItem>(Arrays.asList(channel.getMediaItems()));

		currentItem = schedule.get(0);
		
		if(currentItem != null) {
			// The overlay, thumbnail and resize are only done for an item with an episode number;
			// otherwise currentItem is still set but the view stays empty.
			if (currentItem.getEpisodeNum() != null) {
				Log.i(TAG, "loadSchedule, currentItem = " + currentItem.getNm());
				statusTitleTextView.setText(STATUS_NOW_PLAYING);
				
				final String seriesTitle = Html.fromHtml(currentItem.getSeriesNm()).toString();
				seriesTitleTextView.setText(seriesTitle);

				final String contentTitle = Html.fromHtml(currentItem.getNm()).toString();
				contentTitleTextView.setText(contentTitle);		// Episode name
				
				playButtonTextView.setText(BUTTON_TITLE_WATCH_LIVE);
				
				// Thumbnail URLs may contain HTML entities, so they are unescaped before Glide
				// loads them.
				String url = Html.fromHtml(currentItem.getImgthumb()).toString();
				Glide.with(getContext()).
					load(url).
					asBitmap().
					into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
							// The spinner stays visible until the bitmap arrives; a failed load
							// leaves it spinning.
							imageView.setImageBitmap(resource);
							progressSpinner.setVisibility(View.GONE);
					}
				});
				
				// Sized after the text is set, so the overlay padding follows the new height.
				resizeFragment();

			}
		}
	}

	private void initFonts() {
		Log.i(TAG, "initFonts");

		// Picks overlay text sizes from the display width in pixels; for example a 1080-pixel-wide
		// screen falls into the 768 band and gets 14, 20 and 12 sp.
		Display display= activity.getWindowManager().getDefaultDisplay();
		Point size= new Point();
		display.getSize(size);
		int screenWidth= size.x;

		// scale the overlay text with the screen width
		if(screenWidth >= 1920) {
			statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f);
			seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		} else if(screenWidth >= 1280) {
			statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
			seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
		} else if(screenWidth >= 768) {
			statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		} else if(screenWidth >= 480) {
			statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
			contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
			seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		} else {
			statusTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
			contentTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
		}
	}
	
	private void resizeFragment() {

		// The cast requires the fragment's view to sit in a LinearLayout.
		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) getView().getLayoutParams();
		
		Display display= activity.getWindowManager().getDefaultDisplay();
        Point size= new Point();
        display.getSize(size);
        int newWidth= size.x;
        int newHeight= 0;
        
        // 16:9, 1080p res = 1920, 1080
        if(newWidth <= size.y) {
            // Portrait uses half the width: 1080 by 1920 gives a height of 1080 * 9 / 18 = 540.
            newHeight= newWidth * 9 / 18; // lower res portrait
        } else {
            // Landscape uses 45 percent: 1920 by 1080 gives 1920 * 9 / 20 = 864, with 192 side
            // padding and 129 bottom padding.
            newHeight= newWidth * 9 / 20; // lower res landscape
        }
		
		// Side padding is 10% of the width and bottom padding is 15% of the height. Both are
		// applied on every call, before the early return below.
		Float sidePadding = new Float(newWidth * 10 / 100);
		overlayLayout.setPadding(sidePadding.intValue(), 0, sidePadding.intValue(), Float.valueOf(15.0f * newHeight / 100.0f).intValue());	// left, top, right, bottom
		
        // Skips re-applying layout params when the height already matches, which avoids an extra
        // layout pass on every call.
        if (newHeight == getView().getHeight()) return;
        params.width= newWidth;
        params.height= newHeight;
        getView().setLayoutParams(params);
        ViewTreeObserver vto = getView().getViewTreeObserver();
              
	}
	
	/**
	 * Asks the server whether this user is over the device limit; the result comes back
	 * asynchronously, so playback has already started when it arrives.
	 */
	public void checkDeviceLimit(String ktyId, String redisId) {
		
		if(ktyId == null) Log.e(TAG, "checkDeviceLimit no ktyid");
		if(redisId == null) Log.e(TAG, "checkDeviceLimit no redisid");

		Log.i(TAG, "checkDeviceLimit for user " + ktyId + " redisid " + redisId);

		String apiPath= "/android/bin/check_device_limit.php";
		Map<String,String> map = new LinkedHashMap<String, String>();
		map.put("ktyid", ktyId);
		// The redis id is read from the current user, while the ktyid comes from the parameter.
		map.put("redisid", _user.getRedisid());

		VideoAPIManager.loadStringData(apiPath, map, new VideoAPIManager.StringLoaderListener() {		

			@Override
			public void onSuccess(String response) {

				Log.i(TAG, "checkDeviceLimit onSuccess" + response);

				// response is valid
				Spanned result = Html.fromHtml(response); //should be a Base64 encoded status, "success" when within the limit
				
				// The response is first HTML-unescaped and then Base64-decoded as UTF-8; a body
				// that is not valid Base64 makes decode throw inside the callback.
				byte[] data = Base64.decode(result.toString(), Base64.DEFAULT);
				String text = new String(data, StandardCharsets.UTF_8);
								
				// Only an exact "success" counts as within the limit; any other decoded text,
				// including an empty one, shows the limit dialog.
				if(text.equals("success")) {
					Log.i(TAG, "checkDeviceLimit exceeds=false");
				} else {
					Log.i(TAG, "checkDeviceLimit exceeds=true");
					// The listener may run off the main thread, so the dialog is posted to the UI
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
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


	/**
	 * Sends one segment report for the live channel; it returns silently unless a user, channel,
	 * current item and tracker event are all set and the player is not paused.
	 */
	private void pingSegment(Integer segment) {
		if(_user == null) return;
		if(channel == null) return;
		if(currentItem == null) return;
		if(trackerEvent == null) return;
		if(AudioPlayerApp.musicService.isPaused()) return;

		Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
		if(appconfig == null) { Log.e(TAG, "pingSegment, appconfig is null"); return; }

		Log.i(TAG, "pingSegment");

		String urlString= "/android/ping-segment.php";

		Map<String,String> map = new LinkedHashMap<String, String>();
		map.put("device", "ANDRO");
		map.put("type", "live");
		// A user counts as authenticated only when the ktyid has non-blank text: null or spaces
		// send "0".
		map.put("isauth", (_user.getKtyid() != null) && (_user.getKtyid().trim().length() > 0) ? "1" : "0");
		// Both ids are sent Base64-encoded and are left out entirely when null.
		if(_user.getRedisid() != null) map.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
		if(_user.getKtyid() != null) map.put("ktyid", Base64.encodeToString(_user.getKtyid().getBytes(), Base64.DEFAULT));
		map.put("id", new Long(channel.getId()).toString());
		map.put("segments", segment.toString());
		map.put("appcd", appconfig.getAppcd());
		map.put("ps", appconfig.getPlaystatesEnabled() ? "1" : "0" );
		map.put("concurrency", appconfig.getDeviceLimitEnabled() ? "1" : "0" );

		Log.i(TAG, "pingSegment, id = " + new Long(channel.getId()).toString()  + ", segments = " + segment );

		// Reports go to the capture base from app config, not the regular API host; the response
		// body is ignored.
		VideoAPIManager.capture(appconfig.getCaptureBase() + urlString, map, new VideoAPIManager.StringLoaderListener() {		

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onFailure(Error error) {
				Log.e(TAG, "pingSegment, onFailure");
			}

		}, getContext());	
		
	}


	/**
	 * Reports a user action such as "live-play" for the channel; it is sent from the playing
	 * broadcast.
	 */
	private void pingClick(String clickAction) {
		if(_user == null) return;
		if(currentItem == null) return;
		
		Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
		if(appconfig == null) { Log.e(TAG, "pingClick, appconfig is null"); return; }
		
		String urlString = "/android/ping-click.php";
		
		Map<String,String> map = new LinkedHashMap<String, String>();
		map.put("device", "ANDRO");
		if(_user.getRedisid() != null) map.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
		if(_user.getChannels() != null) map.put("channels", _user.getChannels());
		// The channel id is read without a null check here, so this must only run after
		// loadSchedule set channel.
		map.put("id", new Long(channel.getId()).toString());
		map.put("action", clickAction);
		map.put("isauth", (_user.getKtyid() != null) && (_user.getKtyid().trim().length() > 0) ? "1" : "0"); // authenticated
		map.put("appcd", appconfig.getAppcd());

		Log.i(TAG, "pingClick, id = " + channel.getId() + ", action = " + clickAction);

		VideoAPIManager.capture(appconfig.getCaptureBase() + urlString, map, new VideoAPIManager.StringLoaderListener() {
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
	
	public void playLiveTV(View view) {
		Log.i(TAG, "playLiveTV");

		// if device limit is enabled and user's redis id is set
		if(KatapyChannelApplication.getInstance(getContext()).isLoggedIn()) {
			// The check runs only for a logged-in user with a redis id when device limits are
			// enabled in app config.
			if((_user.getRedisid() != null) && (KatapyChannelApplication.getInstance(getContext()).getAppconfig().getDeviceLimitEnabled())) {
				checkDeviceLimit(_user.getKtyid(), _user.getRedisid());
			}
		}

		// The track list must be set before playTrack starts index 0.
		setupTracksInMusicService();
		playTrack();
		
		// A null view means the call did not come from a click, so the player is attached and
		// fullscreen opened right away; a click waits for the playing broadcast to do it.
		if (view == null) {
			_exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
			openFullscreenDialog();
		}
	}

	/**
	 * Starts the live track and restarts the active ping chain from its full count.
	 */
	public void playTrack() {		
		Log.i(TAG, "playTrack");
		
		// restart the ping active timer
		currPingActiveTimeout = pingActiveTimeout;
		// Removing the pending callback before posting keeps a single chain; without it each play
		// would add another chain and multiply the pings.
		pingActiveHandler.removeCallbacks(pingActive);
		pingActiveHandler.post(pingActive);
		
		// Index 0 is the only entry in the list built by setupTracksInMusicService.
		AudioPlayerApp.musicService.playSong(0, false);
		AudioPlayerApp.mainMenuHasNowPlayingItem = true;
	}
	
	/**
	 * Sends an active ping and reschedules itself every minute until the countdown reaches zero.
	 */
	public Runnable pingActive = new Runnable() {
	    public void run() {		

			if(_user == null) return;
			if(channel == null) return;

			Appconfig appconfig = KatapyChannelApplication.getInstance(getContext()).getAppconfig();
			if(appconfig == null) { Log.e(TAG, "pingActive, appconfig is null"); return; }

			Log.i(TAG, "pingActive, send");
			
			String urlString = "/android/ping-active.php";
			Map<String,String> map = new LinkedHashMap<String, String>();
			map.put("device", "ANDRO");
			if(_user.getRedisid() != null) map.put("redisid", Base64.encodeToString(_user.getRedisid().getBytes(), Base64.DEFAULT));
			map.put("country", _user.getCountry());
			map.put("appcd", appconfig.getAppcd());
			
			VideoAPIManager.capture(appconfig.getCaptureBase() + urlString, map, new VideoAPIManager.StringLoaderListener() {
				@Override
				public void onSuccess(String response) {
				}

				@Override
				public void onFailure(Error error) {
					Log.e(TAG, "pingActive, onFailure");
				}
			}, getContext());

	        // With a limit of 15 the first ping goes out at once and the fifteenth about 14
	        // minutes later, when the count hits 0 and the chain ends.
	        currPingActiveTimeout--;	// per timeout limit
	        
	        // The chain only stops on exactly 0; anything that refills the count while a ping is
	        // pending keeps it going.
	        if(currPingActiveTimeout == 0) return;		//disable if reached
	        
	        pingActiveHandler.postDelayed(this, pingActiveInterval);
	    }
	};

	/**
	 * Playstate tick: while playing, sends one segment report and reschedules itself every
	 * playstateUpdateInterval milliseconds.
	 */
	public Runnable updatePlaystate = new Runnable() {
	    public void run() {

	    	// disable for non-logged in users
	    	if(_user == null) return;
	    	// Each early return here ends the chain without rescheduling; onResume or a broadcast
	    	// has to post it again.
	    	if(!visible) return;
	    	
	    	if(AudioPlayerApp.musicService == null) return;
	    	if(AudioPlayerApp.musicService.currentMediaItem == null) return;

	    	// While paused the tick keeps rescheduling without sending, so reports resume by
	    	// themselves once playback continues.
	    	if (AudioPlayerApp.musicService.isPaused()) {
				playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
				return;
	    	}
	    	
			Log.i(TAG, "updatePlaystate -> pingSegment"); 
						
			// The segment count sent equals the configured segment size, which also sets the tick
			// length.
			int segmentSize = KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize();
			pingSegment(segmentSize);
			
			// Set after the call, so on a first tick with no earlier play event pingSegment
			// returns at once and reporting starts one interval later.
			trackerEvent = TRACKER_EVENT_PING;			
			// Each sent report refills the active ping countdown, so active pings keep going as
			// long as segments are reported.
			currPingActiveTimeout = pingActiveTimeout;
			
			// For a segment size of 10 the interval is 10000 ms, so a report goes out every 10
			// seconds.
			playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
	    }

	};

    /**
     * Creates one fullscreen dialog that is reused for every open and close.
     */
    private void initFullscreenDialog() {
    	
    	fullScreenVideoDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        {
        	//In fullscreen mode:  If back is pressed, exit fullscreen mode
            @Override
            public void onBackPressed()
            {
                // Moves the player view back into the fragment before the dialog's own back
                // handling dismisses it.
                if (isFullscreen)
                	closeFullscreenDialog();
                super.onBackPressed();
            }
        };
        
    }

    private void initFullscreenButton(){

        //Overlay fullscreen/minimize exit button
    	_exoFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// One button toggles both ways by the current fullscreen state.
				if (!isFullscreen)
					openFullscreenDialog();
            	else
					closeFullscreenDialog();
            }

        });

        //Embedded exit button 
    	_exoExitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	closeFullscreenDialog();
            }

        });
    	
    }

    /**
     * Public entry for a layout or activity click; the view argument is not used.
     */
    public void closeFullscreenPlayer(View view) {
    	Log.i(TAG, "closeFullscreenPlayer");
		closeFullscreenDialog();

    }

    /**
     * Moves the player view into the fullscreen dialog, forces landscape and keeps the screen on.
     */
    public void openFullscreenDialog() {
    	Log.i(TAG, "openFullscreenDialog");

    	// The interval is re-read from app config so a changed segment size takes effect on each
    	// fullscreen open.
    	playstateUpdateInterval= (KatapyChannelApplication.getInstance(getContext()).getAppconfig().getSegmentSize()) * 1000;

    	((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
        // The view was detached on the line above because a View can only have one parent; adding
        // it while still attached would throw.
        fullScreenVideoDialog.addContentView(_exoPlayerView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // The fullscreen button is hidden in fullscreen; leaving it is done by the exit icon or
        // the back key.
        _exoFullscreenButton.setVisibility(View.GONE);
        
        _exoTopControlbar.setVisibility(View.VISIBLE);
        _exoPlayerView.setVisibility(View.VISIBLE);
		String itemName = Html.fromHtml(channel.getNm()).toString();
		_exoVideoTitle.setText(itemName);
        isFullscreen = true;
        fullScreenVideoDialog.show();

		// The dialog is already showing; only the orientation and screen flags need a live
		// activity.
		if(getActivity() == null) return; //activity destroyed

		int orientation= getActivity().getRequestedOrientation();
		
		// Either landscape direction is kept as is; any other request is switched to landscape.
		if(orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		//Prevent screen from locking when in fullscreen (prevent sleep)
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    	// Needs currentItem to be set, since its poster is read without a null check.
    	setupAlbumArtForNotifications();

    }

	/**
	 * Undoes openFullscreenDialog and also ends playback: the view goes back to the main frame,
	 * the player stops and both Handler chains are cancelled.
	 */
	private void closeFullscreenDialog() {
		Log.i(TAG, "closeFullscreenDialog");

    	// Hidden before moving so the view does not flash in the fragment frame.
    	_exoPlayerView.setVisibility(View.GONE);

		((ViewGroup) _exoPlayerView.getParent()).removeView(_exoPlayerView);
		// The frame gets the same view instance back, so the player set on it stays attached.
		_mainMediaFrame.addView(_exoPlayerView);		//add the exoplayerview to the frame

        isFullscreen = false;
        fullScreenVideoDialog.dismiss();

        _exoFullscreenButton.setVisibility(View.GONE);
        _exoTopControlbar.setVisibility(View.GONE);
        	
		// Closing always returns the activity to portrait, whatever orientation it had before.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    // Closing fullscreen stops the live stream and removes its notification rather than
	    // continuing in the embedded view.
	    AudioPlayerApp.musicService.stopMusicPlayer();
	    AudioPlayerApp.musicService.cancelNotification();

		// Without these the tick would keep reporting segments and active pings after the player
		// stopped.
		playstateUpdateHandler.removeCallbacks(updatePlaystate);
		pingActiveHandler.removeCallbacks(pingActive);
		
		if(getActivity() == null) return;
		
		((ChannelActivity)getActivity()).onClosePlayer();
		// The host is cast to ChannelActivity, so this fragment must live in that activity.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    }

	/**
	 * Gives the music service notification the item's poster, fetched into the cache when it is
	 * not there yet.
	 */
	public void setupAlbumArtForNotifications() {
		if(currentItem.getPoster() != null) {
			
			String artUrl = Html.fromHtml(currentItem.getPoster()).toString();
			AlbumArtCache artCache = AlbumArtCache.getInstance();
			
			// A cache hit only logs; the album art is set on the service only after a fetch.
			Bitmap art = artCache.getBigImage(artUrl);
			if(art == null) {
				Log.i(TAG,	"setupAlbumArtForNotifications art is null");
				// The file name is the text after the last slash, stored in app-private storage; a
				// URL ending in a slash gives an empty name.
				String fileName= artUrl.substring(artUrl.lastIndexOf('/')+1, artUrl.length());
				artCache.fetch(artUrl, getActivity().getFileStreamPath(fileName).getAbsolutePath(), new AlbumArtCache.FetchListener() {
					@Override
					public void onFetched(String url, Bitmap bigImage, Bitmap iconImage) {
						Log.i(TAG,	"setupAlbumArtForNotifications onFetched");
						if(getActivity() == null) return; //activity destroyed
						// Ignores a fetch that finished for a different URL than the one asked
						// for.
						if(url.equals(artUrl)) {
							getActivity().runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	Log.i(TAG,	"setupAlbumArtForNotifications onFetched, setAlbumArt");
									AudioPlayerApp.musicService.setAlbumArt(bigImage);
							    }
							});
						}
					}
					@Override
					public void onError(String url, Exception e) {
						Log.e(TAG,	"setupAlbumArtForNotifications onError");
						if(e != null) e.printStackTrace();
					}
				});
			} else {
				Log.i(TAG,	"setupAlbumArtForNotifications art is not null");
			}
		} 	
	}

	/**
	 * Builds a one-item playlist for the music service from the current item, marked live with a
	 * zero duration.
	 */
	public void setupTracksInMusicService() {

        ArrayList<MediaItem> list= new ArrayList<MediaItem>();
        MediaItem item = currentItem;
        // item is currentItem itself, not a copy, so these setters rewrite the schedule's first
        // entry as the live track; the episode name becomes the season name before it is replaced.
        item.setSeasonNm(currentItem.getNm());
        item.setNm(BUTTON_TITLE_WATCH_LIVE);
        item.setSeriesNm(channel.getNm());
        item.setId(channel.getId());

		item.setLive(true);
		item.setDuration("00:00:00");

        // Only one entry is added, which is why the song index is always 0.
        list.add(item);

        Log.i(TAG, "setupTracksInMusicService, songIndex = 0");
        AudioPlayerApp.musicService.setList(list);
        AudioPlayerApp.musicService.setSong(0);
	}

	/**
	 * Shows the server-provided limit message; playback is paused right after the dialog is shown,
	 * without waiting for OK.
	 */
	public void showDeviceLimitExceeded() {
		final String deviceLimitExceedErrorMessage = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getAppconfig().getDeviceLimitAlert();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(deviceLimitExceedErrorMessage).setTitle("Device Limit Exceeded");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            // User clicked OK button
				        	Log.i(TAG, "exceeds=true close");
				        	activity.finish();	// finish the entire activity
				        }
				    });
		// Create the AlertDialog object and show it
		builder.create().show();
		
		// The null check lets the dialog show even if the service is gone.
		if(AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.pausePlayer();	// pause playback
	}
	
	/**
	 * Handles music service events for this fragment's live item only, driving the tick chains,
	 * tracking and fullscreen.
	 */
	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Both the Fragment's own isVisible and the visible flag must hold, so hidden or
	    	// paused fragments ignore events.
	    	if(intent == null) return;
	    	if(!isVisible()) return;
	    	if(!visible) return;
	    	// The other TV fragments of the screen get the same broadcasts; only the item this one
	    	// set up in the music service is its own.
	    	if(AudioPlayerApp.musicService.currentMediaItem != currentItem) return;
	    	
	    	Log.i(TAG, "onReceive Broadcastevent");

	    	// The event name arrives as a string extra and selects one of the four branches below;
	    	// other values do nothing.
	    	String event = intent.getStringExtra("x_japan");
	    	
	        if(event == "completed") {
	        	Log.i(TAG, "onReceive Broadcastevent completed");
	        	
	        } else if(event == "paused") {
	        	Log.i(TAG, "onReceive Broadcastevent paused");

	        	// A paused event restarts the tick at once; while paused it only reschedules
	        	// without sending.
	        	playstateUpdateHandler.removeCallbacks(updatePlaystate);
	    		playstateUpdateHandler.post(updatePlaystate);
	    		
	        } else if(event == "playing") {
	        	Log.i(TAG, "onReceive Broadcastevent playing item " + AudioPlayerApp.musicService.currentSongPosition);
	        	
	    		// Setting the event lets the next tick's pingSegment send.
	    		trackerEvent = TRACKER_EVENT_PLAY; //reset trackerEvent before play
	    		
	        	playstateUpdateHandler.removeCallbacks(updatePlaystate);
	    		// The first report after play waits one full interval instead of running at once.
	    		playstateUpdateHandler.postDelayed(updatePlaystate, playstateUpdateInterval);
	    		
	    		pingClick("live-play");

	    		GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_PLAY, _trackableTitle, _trackableValue);

				// The player is attached and fullscreen opened here for playback started by a
				// click.
				_exoPlayerView.setPlayer(AudioPlayerApp.musicService.getExoPlayer());
				openFullscreenDialog();

	        } else if(event == "resumed") {

	        	Log.i(TAG, "onReceive Broadcastevent resume");
	        	
	    		// The tick runs at once and the active ping chain restarts from a full count, so a
	    		// resumed stream reports right away.
	    		trackerEvent = TRACKER_EVENT_RESUME;	// restart playstate tracking tick on resume

	        	playstateUpdateHandler.removeCallbacks(updatePlaystate);
	    		playstateUpdateHandler.post(updatePlaystate);		// send a playstate ping on resume
	    		
	    		// restart the ping active timer
	    		currPingActiveTimeout = pingActiveTimeout;
	    		pingActiveHandler.removeCallbacks(pingActive);
	    		pingActiveHandler.post(pingActive);

	    		GoogleAnalyticsHelper.trackEvent(getActivity(), TRACKER_EVENT_RESUME, _trackableTitle, _trackableValue);
	        }
	    }
	};

}
