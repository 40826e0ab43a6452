/*
 * Runs a background audio player service that holds a playlist of media items and an index into
 * it. For the current item it builds an ExoPlayer source (a local file, a remote MP3 or an HLS
 * stream) and plays it. Screens bind through MusicBinder and call methods directly, while media
 * buttons, headset events and in-app controls arrive as local broadcasts under BROADCAST_ORDER,
 * which serviceCommandReceiver turns into pause, play, toggle, skip or rewind calls. State changes
 * go back out on BROADCAST_ACTION with the current item's id. next() and previous() only move the
 * index, so playSong must follow to start the chosen item.
 */
package com.vallazo.android.lac.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.NotificationMusic;
import com.vallazo.android.lac.external.RemoteControlClientCompat;
import com.vallazo.android.lac.external.RemoteControlHelper;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as its own audio focus listener and its own player event listener, so focus changes and
 * track endings act on the same fields (player, serviceState, the focus flags) from both
 * callbacks.
 */
public class PlayAudioService extends Service implements AudioManager.OnAudioFocusChangeListener, Player.EventListener {
	
	/**
	 * Tag handed to createWifiLock in initMusicPlayer to name the lock.
	 */
	public static final String WIFI_LOCK = "com.vallazo.android.tlod.WIFI_LOCK";
	
	// buffer settings for the load control
	public static final boolean PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
	/**
	 * Passed to DefaultLoadControl as the minimum buffer duration, which that constructor takes in
	 * milliseconds: 30 * 1000 = 30000 ms, or 30 seconds.
	 */
	public static final int BUFFER_MIN = 30 * 1000;		// value in ms?
	/**
	 * Maximum buffer duration in milliseconds for DefaultLoadControl: 480 * 1000 = 480000 ms, or
	 * eight minutes.
	 */
	public static final int BUFFER_MAX = 480 * 1000;		// value in ms?
	/**
	 * Byte target for the load control: 240 * 1000 = 240000 bytes.
	 */
	public static final int TARGET_BUFFER_BYTES = 240 * 1000;
	
	/**
	 * One static meter shared by every instance; it feeds the adaptive track selector and the HTTP
	 * factory used for remote MP3s, so their downloads shape later bitrate choices.
	 */
	public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * Made the process-wide default cookie handler in onCreate, so HTTP requests made through
	 * java.net connections keep their cookies.
	 */
	public static final CookieManager DEFAULT_COOKIE_MANAGER;
	
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Accepts cookies only from the server that answered the request.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
	
	/**
	 * Action of the state broadcasts the service sends to screens through LocalBroadcastManager.
	 */
	public static final String BROADCAST_ACTION = "com.vallazo.android.tlod.MUSIC_SERVICE";
	/**
	 * Extra key holding the current item's id in every state broadcast.
	 */
	public static final String BROADCAST_EXTRA_SONG_ID = "tenacious_d";
	/**
	 * Extra key holding the state name; its value is one of the BROADCAST_EXTRA_* values that
	 * follow.
	 */
	public static final String BROADCAST_EXTRA_STATE = "x_japan";
	public static final String BROADCAST_EXTRA_PAUSED = "paused";
	public static final String BROADCAST_EXTRA_UNPAUSED = "resumed";
	public static final String BROADCAST_EXTRA_SKIP_NEXT = "skip_next";
	public static final String BROADCAST_EXTRA_SKIP_PREVIOUS = "skip_prev";
	public static final String BROADCAST_EXTRA_COMPLETED = "completed";
	public static final String BROADCAST_EXTRA_SEEKTO = "seek";
	public static final String BROADCAST_EXTRA_PLAYING = "playing";
	
	/**
	 * Orders to the service have their own action, so the state receivers of the screens
	 * (registered on BROADCAST_ACTION) do not get them.
	 */
	public static final String BROADCAST_ORDER = "com.vallazo.android.tlod.MUSIC_SERVICE_ORDER";
	/**
	 * Extra key holding the order name; its value is one of the six BROADCAST_ORDER_* actions
	 * below.
	 */
	public static final String BROADCAST_EXTRA_GET_ORDER = "com.vallazo.android.tlod.MUSIC_SERVICE_EXTRA";
	public static final String BROADCAST_ORDER_PLAY = "com.vallazo.android.tlod.action.PLAY";
	public static final String BROADCAST_ORDER_PAUSE = "com.vallazo.android.tlod.action.PAUSE";
	public static final String BROADCAST_ORDER_STOP = "com.vallazo.android.tlod.action.STOP";
	public static final String BROADCAST_ORDER_TOGGLE_PLAYBACK = "com.vallazo.android.tlod.action.TOGGLE";
	public static final String BROADCAST_ORDER_SKIP = "com.vallazo.android.tlod.action.SKIP";
	public static final String BROADCAST_ORDER_REWIND = "com.vallazo.android.tlod.action.REWIND";
	
	// The tag we put on debug messages
    final static String TAG = "PlayAudioService";
	
    /**
     * Index into mediaItems of the item playSong plays; next, previous and both setSong methods
     * move it, and onCreate resets it to 0.
     */
    public int currentSongPosition;
    /**
     * Null until setList is called; setList stores the caller's list itself, so items the caller
     * adds later appear here as well.
     */
    public ArrayList<MediaItem> mediaItems;
    /**
     * Single binder handed to every client by onBind.
     */
    public final IBinder musicBind = new MusicBinder();
 
    /**
     * Artwork sent to the lock screen controls; it stays null until setAlbumArt is called.
     */
    public Bitmap albumArt = null;
    
    /**
     * Item loaded by the last playSong. It is null before the first play and after destroySelf,
     * reset or onDestroy, and while it is null broadcastState and notifyCurrentSong send nothing.
     */
    public MediaItem currentMediaItem = null;
 
    /**
     * When true, next() picks a random other index instead of the following one.
     */
    public boolean shuffleMode = false;
    /**
     * When true, a finished track is played again instead of moving on.
     */
    public boolean repeatMode = false;
    
    public Random randomNumberGenerator;
    
    /**
     * Created lazily by notifyCurrentSong and dropped by cancelNotification.
     */
    public NotificationMusic notification = null;
    
    /**
     * Created with the player in initMusicPlayer, acquired when a track starts or resumes, and
     * released on pause or stop.
     */
    public WifiManager.WifiLock wifiLock = null;
    
    
    /**
     * pausePlayer, unpausePlayer, next and previous act only in the Paused or Playing states.
     */
    public enum ServiceState {
    	Stopped,
    	Preparing,
    	Playing,
    	Paused
    }
    
    /**
     * Starts as Preparing, so pause, resume and skip requests are ignored until the first playSong
     * sets Playing.
     */
    public ServiceState serviceState = ServiceState.Preparing;
    
    public VideoCategoryItem season;	// not cleared when destroying service - used by caller to remember stuff
	public VideoCategoryItem getSeason() { return season; }
	public void setSeason(VideoCategoryItem season) { this.season = season; }
	
	public VideoCategoryItem series;	// not cleared when destroying service - used by caller to remember stuff
	public VideoCategoryItem getSeries() { return series; }
	public void setSeries(VideoCategoryItem series) { this.series = series; }
	
	/**
	 * Bound to the thread that runs onCreate and passed to the extractor media sources as their
	 * event handler.
	 */
	public Handler mainHandler;
	
	// "should only be instantiated or used on the main application thread."
	public SimpleExoPlayer player;	
	
	/**
	 * Built on the first updateLockScreenWidget and cleared by destroyLockScreenWidget, which
	 * forces a fresh one on the next track.
	 */
	public RemoteControlClientCompat remoteControlClient = null;
	public ComponentName mediaButtonReceiverComponent;		// used to register and unregister media button events
	public AudioManager audioManager;
    
    /**
     * Sends the given state and the current item's id to local receivers; with no current item it
     * only logs, so screens never get a state without an id.
     */
    private void broadcastState(String state) {
    	
    	if(currentMediaItem == null) {
    		Log.i(PlayAudioService.class.getName(), "broadcastState currentMediaItem is null");
    		return;
    	}
    	
    	Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(BROADCAST_EXTRA_STATE, state);
        intent.putExtra(BROADCAST_EXTRA_SONG_ID, currentMediaItem.getId());
        
        // A local broadcast reaches only receivers registered in this process, never other apps.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        
        Log.i(TAG, "sentBroadcast");
    }

  
    /**
     * Clearing the item after stopSelf makes every later broadcast in the same call chain a no-op.
     * For example, playSong's error path still sets Playing and calls broadcastState, and that
     * broadcast is dropped.
     */
    private void destroySelf() {
    	stopSelf();
    	
    	currentMediaItem = null;	// clear for broadcast state
    }
    
    /**
     * true uses the shared meter so the download feeds the bandwidth estimate; false builds a
     * factory with no meter.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
    
    /**
     * The user agent is built from the app name resource, so HTTP requests identify the app.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
    	String appName = getApplicationContext().getString(R.string.app_name);
    	String userAgent = Util.getUserAgent(this, appName);
    	
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * DefaultDataSourceFactory reads file, asset and content URIs itself and hands http and https
     * URIs to the HTTP factory built here.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {

    	return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
        
    }
    
    /**
     * Appends to the list set by setList; before setList, mediaItems is null and this throws
     * NullPointerException.
     */
    public void add(MediaItem item) {
    	mediaItems.add(item);
    }
    
    /**
     * Cancels the shown notification and drops it; a second call finds null and returns.
     */
    public void cancelNotification() {
    	if(notification == null) return;
    	
    	notification.cancel();
    	notification = null;
    }
    
    /**
     * Drops the remote control client so updateLockScreenWidget builds and registers a new one,
     * and unregisters the media button receiver. Both steps need audioManager, which onCreate
     * sets.
     */
    public void destroyLockScreenWidget() {
    	
    	if (audioManager != null && remoteControlClient != null) {
    		remoteControlClient = null;			// set null so it will be initialized new next time
    	}
    	
    	if (audioManager != null && mediaButtonReceiverComponent != null) {
    		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiverComponent);
    		mediaButtonReceiverComponent = null;
    	}
    	
	}
    
    public Bitmap getAlbumArt() {
        return albumArt;
    }
    
    /**
     * Has no null check, unlike getPosition, so it may only be called while the player exists,
     * between initMusicPlayer and stopMusicPlayer.
     */
    public long getDuration() {
    	return player.getDuration();
    }
 
	public SimpleExoPlayer getExoPlayer() {
        return player;
    }
	
	public ArrayList<MediaItem> getList() {
    	return mediaItems;
    }
	
	/**
	 * Returns -1 while no player exists; otherwise the position in milliseconds.
	 */
	public long getPosition() {
    	if(player == null) return -1;		// rather than null pointer exception
    	
    	return player.getCurrentPosition();
    }
    
	/**
	 * No bounds check: an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public MediaItem getSong(int songIndex) {
    	return mediaItems.get(songIndex);
    }
    
    /**
     * Builds the track selector, load control and player, registers this service as listener so
     * STATE_ENDED reaches onPlayerStateChanged, and creates the Wi-Fi lock. It returns at once
     * while a player exists, so playSong can call it on every track, and after stopMusicPlayer
     * nulls the player the next call builds a fresh one.
     */
    public void initMusicPlayer() {
    	
    	if(player != null)	// already initted?
    		return;
    	
    	/**
		 * (re?)initialize - initialize here (rather than in onCreate) to allow settings to change
		 */
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        // Adaptive selection picks track variants from the shared meter's bandwidth estimate.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        
        // true trims the allocator's memory on reset; segments use the library's default size.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // With PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS true, the time limits win over the byte
        // target. The player keeps at least BUFFER_MIN and at most BUFFER_MAX buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl(
                allocator, BUFFER_MIN, BUFFER_MAX, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, TARGET_BUFFER_BYTES,
                PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS);
        
        //Create a player instance.
        player = ExoPlayerFactory.newSimpleInstance(this, 
        		new DefaultRenderersFactory(this),
        		trackSelector,
        		loadControl);
        // Without this listener the end of a track would never reach onTrackCompleted.
        player.addListener(this);
        
        // wifi lock keeps wifi radio running while phone is asleep
    	WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the Wi-Fi radio fully on while the lock is held.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK);
        // Each track and resume acquires it while one pause or stop releases it, so it is held
        // once, not counted.
        wifiLock.setReferenceCounted(false);
        
        Log.i(TAG, "initMusicPlayer");
    }
    
    /**
     * Also true when no player exists, because isPlaying then returns false.
     */
    public boolean isPaused() {
    	return !this.isPlaying();
	}
 
    public boolean isPlaying() {
    	if(player == null) return false;

    	// Reads the play-when-ready flag, so a player that is buffering but set to play counts as
    	// playing.
    	return player.getPlayWhenReady();
    }
    
    public boolean isRepeat() {
    	return repeatMode;
    }
    
    public boolean isShuffle() {
    	return shuffleMode;
    }
    
    /**
     * Moves currentSongPosition only; the caller must call playSong to start the new item. In
     * shuffle with 3 items and index 1, draws of 1, 1 and 2 end the loop at 2. Without shuffle,
     * index 2 of 3 becomes 3 and wraps to 0.
     */
    public void next(boolean fromCommand) {
    	
    	if (serviceState == null) return;
    	
    	if (
    		serviceState == ServiceState.Paused ||
    	    serviceState == ServiceState.Playing
    	) {
    		// proceed
    	} else {
    		return;
    	}
    	
    	// Only a user skip broadcasts SKIP_NEXT; onTrackCompleted passes false because it has
    	// already broadcast COMPLETED.
    	if(fromCommand) {
    		broadcastState(BROADCAST_EXTRA_SKIP_NEXT);
    	}
    	
    	if (remoteControlClient != null) {
    		remoteControlClient.setPlaybackState(RemoteControlClientCompat.PLAYSTATE_SKIPPING_FORWARDS);
    	}
    	
    	if(shuffleMode) {
    		int newSong = currentSongPosition;
    		// a single item list has no other song to pick
    		while(newSong == currentSongPosition && mediaItems.size() > 1) {
    			// nextInt(size) returns a value from 0 to size-1, so the pick is always a valid
    			// index.
    			newSong = randomNumberGenerator.nextInt(mediaItems.size());
    		}
    		currentSongPosition = newSong;
    	} else {
	    	currentSongPosition++;
	    	// Also resets to 0 when no list is set.
	    	if(mediaItems == null || currentSongPosition >= mediaItems.size()) currentSongPosition=0;
    	}
    }
    
    /**
     * Does nothing when the show_notification setting (default true) is off or no item is loaded;
     * otherwise it creates the notification on first use and shows the current item.
     */
    public void notifyCurrentSong() {
    	
    	if(AudioPlayerApp.settings.get("show_notification", true) == false) return;
    	
    	if(currentMediaItem == null) {
    		Log.i(PlayAudioService.class.getName(), "notifyCurrentSong currentMediaItem is null");
    		return;
    	}
    	
    	if(notification == null) {
    		notification = new NotificationMusic(getApplicationContext());
    	}
    	
    	notification.notifySong(this, this, currentMediaItem);
    }
    
    // callback per AudioManager.OnAudioFocusChangeListener interface
    @Override
    public void onAudioFocusChange(int focusChange) {
    	// Focus changes arrive here after requestAudioFocus registered this service as the
    	// listener.
    	switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
        	Log.w(TAG, "audiofocus gain");
        	
        	// A permanent loss released the player, so it is rebuilt here; the new player has no
        	// source until playSong runs.
        	if(player == null) initMusicPlayer();
        	
        	// Resumes only if the transient loss paused playback, not if the user paused.
        	if (pausedTemporarilyDueToAudioFocus) {
        		pausedTemporarilyDueToAudioFocus = false;
                unpausePlayer();
            }
        	
            if (loweredVolumeDueToAudioFocus) {
            	loweredVolumeDueToAudioFocus = false;
            	// Restores full volume after a duck lowered it to 0.1.
            	player.setVolume(1.0f);
            }
            break;

    	// The player and Wi-Fi lock are released, but serviceState is left as it was and no
    	// broadcast is sent.
    	case AudioManager.AUDIOFOCUS_LOSS:
    		Log.w(TAG, "audiofocus loss");

    		// Lost focus for an unbounded amount of time: stop playback and release media player
    		stopMusicPlayer();
    		
    		break;

    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
    		Log.w(TAG, "audiofocus loss transient");

    		// lose focus for short period of time
    		if (!isPaused()) {
    			// pausePlayer sets Paused and broadcasts it; the flag tells a later gain that this
    			// pause came from focus and may be undone.
    			pausePlayer();
    			pausedTemporarilyDueToAudioFocus = true;
    		}
    	
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	Log.w(TAG, "audiofocus loss transient can duck");

        	// Lost focus for a short time, but it's ok to keep playing
	        // at an attenuated level
	        player.setVolume(0.1f);
	        // Marks the duck so a later gain restores the volume to 1.0.
	        loweredVolumeDueToAudioFocus = true;
            break;
    	}
    }
 
    @Override
    public void onCreate() {
    	
        super.onCreate();
        
        // Created in onCreate so it is tied to the main thread's looper.
        mainHandler = new Handler();
        
        CookieHandler cookieHandler = CookieHandler.getDefault();
        // Installs the shared cookie manager as the JVM default unless it already is.
        if (cookieHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
		
		/**
		 * initialize
		 */
        
		this.currentSongPosition = 0;
		// Used by next() for shuffle picks.
		this.randomNumberGenerator = new Random();

		// Needed for focus requests and for registering the media button receiver.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// this listens to local broadcasts, so the broadcasts don't go to other apps on the system
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(serviceCommandReceiver, new IntentFilter(BROADCAST_ORDER));
		
		// headset plug handler
		//
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the current plug
		// state straight away.
		registerReceiver(headsetPlugReceiver, receiverFilter);
		
		Log.w(TAG, "onCreate");
	}
    
    @Override
    public void onDestroy() {
    	
		// Teardown runs in this order: notification, current item, audio focus, player and Wi-Fi
		// lock, then the lock screen controls, before the framework's own cleanup.
		cancelNotification();
    	 
        currentMediaItem = null;
        
        if (audioManager != null) {
        	audioManager.abandonAudioFocus(this);
        }
        
    	// Releases the player and Wi-Fi lock; it returns early if they were already released.
    	stopMusicPlayer();
		destroyLockScreenWidget();

		Log.w(TAG, "onDestroy");
		
    	super.onDestroy();
	}
    
    @Override
    public void onLoadingChanged(boolean isLoading) {
    	
    	Log.v(TAG, "Listener-onLoadingChanged...");
    	
    	return;
    }
    
 // on state change
 	@Override
 	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
 		
 		Log.v(TAG, "Listener-onPlaybackParametersChanged...");
 		
 		return;
 	}
 	
 	// on error
 	@Override
 	public void onPlayerError(ExoPlaybackException error) {
 		
 		Log.v(TAG, "Listener-onPlayerError...");
 		
 		// Stops the failed playback and leaves play-when-ready on; serviceState is not changed and
 		// nothing is broadcast, so screens keep the last state they received.
 		player.stop();
 		player.setPlayWhenReady(true);
 		
 		return;
 	}
 	
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		
		Log.v(TAG, "onPlayerStateChanged " + playbackState);
		
		// Only STATE_ENDED leads to any action; the other states are ignored.
		switch(playbackState) {
			
			case Player.STATE_IDLE:
				break;
				
			case Player.STATE_BUFFERING:
				break;
				
			case Player.STATE_READY:
				break;
				
			case Player.STATE_ENDED:
				// The end of a track drives the playlist forward through onTrackCompleted.
				onTrackCompleted();
				break;
		}
		
		return;
	}
 	
    @Override
	public void onPositionDiscontinuity(int reason) {
		
		Log.v(TAG, "Listener-onPositionDiscontinuity...");
		
		return;
	}
	
	@Override
	public void onRepeatModeChanged(int repeatMode) {
		
		Log.v(TAG, "Listener-onRepeatModeChanged...");
		
		return;
	}
	
	@Override
	public void onSeekProcessed() {
	}
	
	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
	}

	@Override
	public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, @Player.TimelineChangeReason int reason) {
		
		// Defers to the interface's default handling.
		Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
	
		Log.v(TAG, "Listener-onTracksChanged...");
		
		return;
	}
    
    
    /**
     * Unregisters both receivers that onCreate registered. Returning true asks the system to call
     * onRebind for later clients; if unregistering throws, for example because a receiver is
     * already gone, the superclass result is returned instead.
     */
    @Override
	public boolean onUnbind(Intent intent) {
    	
    	Log.i(PlayAudioService.class.getName(), "onUnbind");
    	
    	try {
    		// unregister
    		unregisterReceiver(headsetPlugReceiver);
    		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serviceCommandReceiver);
    		
    		return true;
    	} catch (Exception e) {
    		return super.onUnbind(intent);
    	}
	}
    
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		
		Log.i(PlayAudioService.class.getName(), "onTaskRemoved");
		
		super.onTaskRemoved(rootIntent);
	}
	
 	/**
 	 * Broadcasts COMPLETED and then picks what plays next. With 3 items, no shuffle and repeat
 	 * off, index 1 moves to 2 and plays; at index 2, next() wraps to 0, which counts as the end,
 	 * so the list restarts only when repeat_list is on and otherwise the service stops.
 	 */
 	public void onTrackCompleted() {
 		
        /**
         * on complete
         */
        serviceState = ServiceState.Playing;	// set this (probably?) so broadcastState propogates correctly
        broadcastState(BROADCAST_EXTRA_COMPLETED);
        if(repeatMode == true) {
        	// The index is unchanged, so the same item plays again; -1 means start from the
        	// beginning.
        	playSong(-1);
        } else {
        	next(false);
        	
        	// next() wraps the index back to 0 after the last item, so 0 here is read as the end
        	// of the list, unless shuffle picked it. The list then restarts only if the
        	// repeat_list setting is on; otherwise the service stops.
        	if (!shuffleMode && this.currentSongPosition == 0) {	// reached end
        		
        		// repeat playlist?
        		if(AudioPlayerApp.settings.get("repeat_list", false)) {
        			playSong(-1);
        		}
        		
        		// otherwise, destroy service
            	else {
	        		// stopSelf takes effect only once no client is bound; clearing the item makes
	        		// the later broadcasts no-ops.
	        		destroySelf();
            	}
        		
        	} else {
        		playSong(-1);
        	}
        }
        
        return;
 	}
	
	/**
	 * Pauses without releasing the player, marks Paused, updates the notification and lock screen,
	 * broadcasts PAUSED and releases the Wi-Fi lock. Calling it while already paused sends PAUSED
	 * again.
	 */
	public void pausePlayer() {
    	if(player == null) return;

    	if (serviceState == null) return;
    	
    	if (
    		serviceState == ServiceState.Paused ||
    	    serviceState == ServiceState.Playing
    	   ) {
    		// proceed
    	} else {
    		return;
    	}
    	
    	Log.i(TAG, "pausePlayer");
    	
    	// false holds the current position and buffer, so unpausePlayer resumes from the same
    	// point.
    	player.setPlayWhenReady(false);
        
    	serviceState = ServiceState.Paused;
        if(notification != null)
        	notification.notifyPaused(true);
        if(remoteControlClient != null)
        	remoteControlClient.setPlaybackState(RemoteControlClientCompat.PLAYSTATE_PAUSED);
        
        broadcastState(BROADCAST_EXTRA_PAUSED);
        
    	try{
    		// Any error is swallowed so pausing never fails because of the lock.
    		if(wifiLock != null) wifiLock.release();
    	} catch(Throwable ignore) {}
    }
    
    /**
     * play
     */
    
    public void playSong(int position, boolean playManually) {
    	
    	// Plays mediaItems[currentSongPosition]; position is a start offset in milliseconds, not
    	// an index. It stops any current playback, chooses a local, MP3 or HLS source, prepares
    	// it, seeks if needed and starts. It then marks Playing, broadcasts PLAYING, takes the
    	// Wi-Fi lock, updates the lock screen (which also requests focus) and refreshes the
    	// notification.
    	if(player == null) initMusicPlayer();
		
    	// Stops the previous item before a new source is prepared on the same player.
    	player.stop();
		
    	Log.i(TAG, "playSong, currentSongPosition = " + currentSongPosition);
        // Lies outside the try, so an empty list or an out-of-range index throws
        // IndexOutOfBoundsException to the caller.
        currentMediaItem = mediaItems.get(currentSongPosition);
        
		String appName = getApplicationContext().getString(R.string.app_name);
		String userAgent = Util.getUserAgent(this, appName);
		
		// This factory has no bandwidth meter and is used for local files and HLS.
		DefaultDataSourceFactory dataSourceFactory = 
		    new DefaultDataSourceFactory(this, userAgent, null);
		
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		
    	Boolean localMedia = false;
    	// Plays locally only when the item is flagged as downloaded and the download service
    	// reports that its season's download succeeded.
    	if(currentMediaItem.getDownloaded() == true) {
    		if(AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(currentMediaItem.getSeasonNm(), currentMediaItem.getSeriesNm()) == true) {
    			localMedia = true;
    		}
    	}
    	
		Boolean fileFound = currentMediaItem.getLocalPath() != null;
		// Without a local path the item is streamed, even if it is flagged as downloaded.
		if(!fileFound) localMedia = false;
		
        try {
        	BaseMediaSource mediaSource;
        	
        	if(localMedia == true) {
        	
        		Log.i(TAG, "playSong play local " + currentMediaItem.getLocalPath());
			
        		mediaSource = new ExtractorMediaSource(
					Uri.fromFile(new File(currentMediaItem.getLocalPath())),
					dataSourceFactory, extractorsFactory, mainHandler, null);

				
			} else {			
				// audio
				if(currentMediaItem.getHlsurl().toUpperCase().indexOf(".MP3") > -1) {
					
					// This branch is taken when the URL contains ".MP3" in either case. MP3s use
					// the bandwidth-metered HTTP factory; HLS and local files use a factory
					// without a meter.
					Log.i(TAG, "playSong play remote from position " + position + " " + currentMediaItem.getHlsurl());
					
					// Mp3Extractor.FACTORY limits parsing to MP3, so a URL ending in "/track.Mp3"
					// is read as an MP3 stream.
					mediaSource = new ExtractorMediaSource(
							Uri.parse(currentMediaItem.getHlsurl()),
							buildDataSourceFactory(true), Mp3Extractor.FACTORY, mainHandler, null);	
					
				} else {
				
						Log.i(TAG, "playSong play remote from position " + position + " " + currentMediaItem.getHlsurl());
						
						// Any remote URL without ".MP3" is treated as an HLS playlist.
						mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
							.createMediaSource(Uri.parse(currentMediaItem.getHlsurl()));
				}
			}
			
				/**
				 * prepare and play
				 */
				player.prepare(mediaSource);

				Log.i(TAG, "playSong, position = " + position);
				// Positions of 0 or below, such as the -1 used by skip and repeat, start from the
				// beginning.
				if (position > 0) {
					player.seekTo(position);
				}

				// start playback immediate
				player.setPlayWhenReady(true);
			
        } catch (IllegalArgumentException e) {
        	// Each failure stops the service and clears the item; execution then continues below,
        	// where the PLAYING broadcast, the lock screen update and the notification all see the
        	// null item and do nothing.
        	Log.e(TAG, "bad url - illegal argument");
        	destroySelf();
        } catch (SecurityException e) {
        	Log.e(TAG, "bad url - security problem");
        	destroySelf();
        } catch (IllegalStateException e) {
        	Log.e(TAG, "bad url - illegal state");
        	destroySelf();
        }
        
       	// Set after preparing so pause, next and previous accept requests from now on.
       	serviceState = ServiceState.Playing;
        broadcastState(BROADCAST_EXTRA_PLAYING);
 
    	try{
    		// The lock is not reference counted, so acquiring it again on each track keeps one
    		// hold.
    		if(wifiLock != null) wifiLock.acquire();
    	} catch(Throwable ignore) {}

    	// This also requests audio focus, and a denied request stops the service.
    	updateLockScreenWidget(currentMediaItem, RemoteControlClientCompat.PLAYSTATE_PLAYING);
    	
    	notifyCurrentSong();
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY;
    }
    
    /**
     * 
     * @param startPosition
     */
    public void playSong(int startPosition) {
    	// Same as playSong(startPosition, false).
    	playSong(startPosition, false);
    }
    
	/**
	 * Moves currentSongPosition back one with wraparound and ignores shuffle; as with next(),
	 * playSong must follow. With 4 items, index 0 becomes 3.
	 */
	public void previous(boolean fromCommand) {
    	
    	if (serviceState == null) return;
    	
    	if (
    		serviceState == ServiceState.Paused ||
    	    serviceState == ServiceState.Playing
    	) {
    		// proceed
    	} else {
    		return;
    	}

    	if(fromCommand) {
    		broadcastState(BROADCAST_EXTRA_SKIP_PREVIOUS);
    	}

    	if (remoteControlClient != null) {
    		remoteControlClient.setPlaybackState(RemoteControlClientCompat.PLAYSTATE_SKIPPING_BACKWARDS);
    	}
    	
        currentSongPosition--;
        if(currentSongPosition < 0) currentSongPosition = mediaItems.size()-1;
    }

    /**
     * Runs the same teardown as onDestroy but keeps the service alive; the list, index, shuffle
     * and repeat modes, season and series are all kept.
     */
    public void reset() {
    	
    	stopMusicPlayer();
		 
		cancelNotification();
		 
        currentMediaItem = null;
        
        if (audioManager != null) {
        	audioManager.abandonAudioFocus(this);
        }
        
        destroyLockScreenWidget();
 	}

    /**
     * position is in milliseconds; nothing happens without a player, and SEEKTO is broadcast only
     * when a seek was issued.
     */
    public void seekTo(int position){
        
    	Log.i(TAG, "seekTo " + position);
    	
    	if(player == null) return;

        // this seeks to an actual position
    	player.seekTo(position); 
    	
        broadcastState(BROADCAST_EXTRA_SEEKTO);
    }
    
    public void setAlbumArt(Bitmap bitmap) {    	
    	albumArt = bitmap;
    }

    /**
     * A null list throws at the size call before anything is stored.
     */
    public void setList(ArrayList<MediaItem> theMediaItems){
    	Log.i(TAG, "setList count = " + theMediaItems.size());
        mediaItems=theMediaItems;
    }
    
    /**
     * The first item whose id matches wins; with no match currentSongPosition stays as it was.
     */
    public void setSong(MediaItem mediaItem) {
    	int i = 0;
    	for( MediaItem testItem : mediaItems) {
    		if(testItem.getId() == mediaItem.getId()) {
    			currentSongPosition = i;
    			break;
    		}
    		i++;
    	}
    }

    /**
     * Any out-of-range index falls back to 0: with 5 items, 7 or -1 both select index 0.
     */
    public void setSong(int songIndex){
    	if (songIndex < 0 || songIndex >= mediaItems.size()) {
    		currentSongPosition=0;
    	} else {
    		currentSongPosition=songIndex;
    	}
    }
    /**
     * Releases the player and nulls it so the next initMusicPlayer builds a new one, then releases
     * the Wi-Fi lock. serviceState is not changed and nothing is broadcast.
     */
    public void stopMusicPlayer() {
    	
    	if(player == null) return;
    	 
    	player.stop();
    	 
    	player.release();
    	 
    	player = null;
    	
    	try{
    		if(wifiLock != null) wifiLock.release();
    	} catch(Throwable ignore) {}
    	 
		Log.i(TAG, "stopMusicPlayer");
    }

    /**
     * Requests permanent focus on the music stream and returns true only when it is granted; later
     * changes arrive in onAudioFocusChange.
     */
    private boolean requestAudioFocus() {
    	// Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
            // Use the music stream.
            AudioManager.STREAM_MUSIC,
            // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED; 
    }
    
    /**
     * Set on a duck and cleared on the following gain, when full volume is restored.
     */
    public boolean loweredVolumeDueToAudioFocus = false;
	/**
	 * Set only when a transient loss paused playback, so a gain resumes only that kind of pause.
	 */
	public boolean pausedTemporarilyDueToAudioFocus = false;

	public boolean musicBound=false;
	 
	/**
	 * Any state other than Paused goes to pausePlayer, which itself ignores states other than
	 * Playing.
	 */
	public void togglePlayback() {
    	if(serviceState == ServiceState.Paused) {
    		unpausePlayer();
    	} else {
    		pausePlayer();
    	}
    }
 
    public void toggleRepeat() {
    	repeatMode = !repeatMode;
    }
    
    public void toggleShuffle() {
    	shuffleMode = !shuffleMode;
    }
    
    /**
     * Resumes the prepared player, marks Playing, updates the notification and lock screen,
     * broadcasts UNPAUSED and takes the Wi-Fi lock; it returns early without a player or outside
     * Paused and Playing.
     */
    public void unpausePlayer() {
    	if(player == null) return;

    	if (serviceState == null) return;
    	
    	if (
    		serviceState == ServiceState.Paused ||
    	    serviceState == ServiceState.Playing
    	   ) {
    		// proceed
    	} else {
    		return;
    	}

    	player.setPlayWhenReady(true);

    	serviceState = ServiceState.Playing;
        if(notification != null)
        	notification.notifyPaused(false);
        if(remoteControlClient != null)
        	remoteControlClient.setPlaybackState(RemoteControlClientCompat.PLAYSTATE_PLAYING);
        
        broadcastState(BROADCAST_EXTRA_UNPAUSED);
    	
    	try{
    		if(wifiLock != null) wifiLock.acquire();
    	} catch(Throwable ignore) {}
    }

	/**
	 * Returns early when the show_lock_widget setting (default true) is off or there is no item.
	 * Otherwise it requests focus, builds the remote control client and media button registration
	 * once, then sets the state, transport keys and metadata. A duration of "1:02:03" gives (3600
	 * + 120 + 3) * 1000 = 3723000 ms.
	 */
	public void updateLockScreenWidget(MediaItem mediaItem, int playstate) {
    	
    	if(AudioPlayerApp.settings.get("show_lock_widget", true) == false) return;
    	
    	if(mediaItem == null) return;
    	
		// Request audio focus on each track change
		if (!requestAudioFocus()) {
			// Without focus the service asks to stop and the controls are not updated.
			stopSelf();
			Log.e(TAG, "requestAudioFocus failed");
		    return;
		}
		
		Log.w("service", "audio_focus_granted");
		
		if(mediaButtonReceiverComponent == null) {
			mediaButtonReceiverComponent = new ComponentName(this, ExternalBroadcastReceiver.class);
		}

		// Use the remote control APIs (if available) to set the playback state
		if(remoteControlClient == null) {
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(mediaButtonReceiverComponent);
			// The pending broadcast sends media button presses to ExternalBroadcastReceiver.
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
		   	remoteControlClient = new RemoteControlClientCompat(mediaPendingIntent);
		    RemoteControlHelper.registerRemoteControlClient(audioManager,remoteControlClient);
		    // Routes hardware media buttons to the same component as the pending intent.
		    audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverComponent);
            Log.w("service", "created control compat");
		}
		
		remoteControlClient.setPlaybackState(playstate);
        remoteControlClient.setTransportControlFlags(
        RemoteControlClientCompat.FLAG_KEY_MEDIA_PREVIOUS |
        RemoteControlClientCompat.FLAG_KEY_MEDIA_PLAY |
        RemoteControlClientCompat.FLAG_KEY_MEDIA_PAUSE |
        RemoteControlClientCompat.FLAG_KEY_MEDIA_NEXT);
        
        // Update the remote controls
       
        int durationMs = 0;
        // The duration is read as "H:M:S" and needs at least three numeric fields; fewer fields or
        // non-numeric text throw.
        if(mediaItem.getDuration() != null) {
        	String[] split = mediaItem.getDuration().split(":");
        	durationMs =
        	(Integer.parseInt(split[0]) * 3600 +
        	 Integer.parseInt(split[1]) * 60 +
        	 Integer.parseInt(split[2])) * 1000;
        }
        
        // Artist carries the season name and title the series name; artwork is albumArt, which may
        // be null.
        remoteControlClient.editMetadata(true)
	        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mediaItem.getSeasonNm())
	        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "SampleRadioApp")
	        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mediaItem.getSeriesNm())
	        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs)
	        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt)
	        
	        .apply();
	    
	    Log.w("service", "remote control client applied");
    }
    
    /**
     * Bound clients call getService to reach this running instance and its public methods.
     */
    public class MusicBinder extends Binder {
        public PlayAudioService getService() {
            return PlayAudioService.this;
        }
    }
    
    /**
     * This gets events from the System via the AndroidManifest.xml - 
     * for lock screen widget and earphone unplug events
     */
	static public class ExternalBroadcastReceiver extends BroadcastReceiver {
		

		/**
		 * Being static, the receiver has no service instance, so it forwards each recognised event
		 * as a BROADCAST_ORDER local broadcast that serviceCommandReceiver handles while
		 * registered.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.w("PlayAudioService", "external broadcast");
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			
			String broadcastOrder = null;
			
		    String action = intent.getAction();
		    
		    Log.i(TAG, "external broadcast action = " + action);

		    if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
		    	
		    	Log.i(TAG, "AudioManager.ACTION_AUDIO_BECOMING_NOISY");
		    	
		    	// With pause_headphone_off off, losing the audio route sends nothing.
		    	if(AudioPlayerApp.settings.get("pause_headphone_off", true) != true) return;
		    
		    	String mediaPlayText = context.getString(R.string.service_music_play_headphone_off);
		    	
		    	// pause
		    	Intent broadcastIntent = new Intent(BROADCAST_ORDER);
				broadcastIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, BROADCAST_ORDER_PAUSE);
				broadcastManager.sendBroadcast(broadcastIntent);
		        
		        Log.w(TAG, "becoming noisy");
		        
		    } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {	// external system, this came from a media button
		    	
		    	Log.i(TAG, "Intent.ACTION_MEDIA_BUTTON");
		    	
	            // Only key-down is handled, so one press yields one order rather than two.
	            final KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
	            if(event.getAction() != KeyEvent.ACTION_DOWN) {
	            	return;
	            }
	           
	            // Other key codes leave broadcastOrder null and nothing is sent.
	            switch (event.getKeyCode()) {
	                case KeyEvent.KEYCODE_HEADSETHOOK:
	                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	                	Log.w(TAG, "media play pause");
	                	broadcastOrder = BROADCAST_ORDER_TOGGLE_PLAYBACK;
	                    break;
	                case KeyEvent.KEYCODE_MEDIA_PLAY:
	                	Log.w(TAG, "media play");
	                	broadcastOrder = BROADCAST_ORDER_PLAY;
	                    break;
	                case KeyEvent.KEYCODE_MEDIA_PAUSE:
	                	Log.w(TAG, "media pause");
	                	broadcastOrder = BROADCAST_ORDER_PAUSE;
	                    break;
	                case KeyEvent.KEYCODE_MEDIA_NEXT:
	                	Log.w(TAG, "media next");
	                	broadcastOrder = BROADCAST_ORDER_SKIP;
	                	break;
	                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	                	Log.w(TAG, "media previous");
	                	broadcastOrder = BROADCAST_ORDER_REWIND;
	                	break;
	            }
	            
	            /**
				 * broadcast as local intent
				 */
	    		if(broadcastOrder != null) {	    			
					Intent broadcastIntent = new Intent(BROADCAST_ORDER);
					broadcastIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, broadcastOrder);
					broadcastManager.sendBroadcast(broadcastIntent);
	    		}
		    }
				
		}
	}
		
	/**
	 * Sends a play order only when a headset with a microphone is plugged in, the service is
	 * Paused and play_headphone_on (default true) is on; headphones without a microphone and
	 * unplug events are only logged.
	 */
	public BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		    public void onReceive(Context context, Intent intent) {
		    	 
		    	String action = intent.getAction();
		    	 Log.i(TAG, "headsetBroadcastReceiver action = " + action);
		    	 if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
		    		 
		    	        Log.i(TAG, "headset plug");
		    	        
		
		    	        // A missing state extra reads as 0, so the event counts as an unplug.
		    	        int state = intent.getIntExtra("state", 0);
		    	        int microphone = intent.getIntExtra("microphone", 0); // Microphone
		
		    	        boolean connectedHeadphones = state == 1;
		    	        boolean connectedMicrophone = microphone == 1 && connectedHeadphones;
		    	        
		    	        Log.i(TAG, "headset plug connectedHeadphones " + connectedHeadphones);
		    	        Log.i(TAG, "headset plug connectedMicrophone " + connectedMicrophone);
		    	        
		    	        String message = null;
		
		    	        if( connectedMicrophone ) {
		    	           message = getString(R.string.service_music_play_headphone_on);
		    	           
		    	           if(serviceState == ServiceState.Paused) {
							   
		    	               Log.i(TAG, "headset plug connectedMicrophone true and service state is paused ");
		    	               
		    	               if(AudioPlayerApp.settings.get("play_headphone_on", true)) {
		    	                   Log.i(TAG, "headset plug settings play_headphone_on true ");

		    	                   LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		    	                   Intent broadcastIntent = new Intent(BROADCAST_ORDER);
		    	                   broadcastIntent.putExtra(BROADCAST_EXTRA_GET_ORDER, BROADCAST_ORDER_PLAY);
		    	                   broadcastManager.sendBroadcast(broadcastIntent);
		    	               }

		    	           }
		    	        }
		    	        else if( connectedHeadphones ) {
		    	           message = getString(R.string.service_music_play_headphone_on);
		    	        }

		    	        if(message != null) {
		    	        
		    	        	Log.i(TAG, message);
		    	        }
		    	    }
		    }
	};
	
	/**
	 * This gets events from the main application via local intent - for in-app UI
	 */
	public BroadcastReceiver serviceCommandReceiver = new BroadcastReceiver() {
		// Maps each order to a service call; skip and rewind move the index and then play from the
		// start. If next or previous returns early because of the state, playSong(-1) replays the
		// item at the unchanged index.
		@Override
	    public void onReceive(Context context, Intent intent) {
	       	
			String command = intent.getStringExtra(BROADCAST_EXTRA_GET_ORDER);
			
			if(command == null) return;
			
			if (command.equals(BROADCAST_ORDER_PAUSE)) {
				PlayAudioService.this.pausePlayer();
			} else if (command.equals(BROADCAST_ORDER_PLAY)) {
				PlayAudioService.this.unpausePlayer();
			} else if (command.equals(BROADCAST_ORDER_TOGGLE_PLAYBACK)) {
				PlayAudioService.this.togglePlayback();
			} else if(command.equals(BROADCAST_ORDER_SKIP)) {
				PlayAudioService.this.next(true);
				PlayAudioService.this.playSong(-1);
			} else if(command.equals(BROADCAST_ORDER_REWIND)) {
				PlayAudioService.this.previous(true);
				PlayAudioService.this.playSong(-1);
			}
			Log.w(TAG, "local broadcast received");
		}
	};
}
