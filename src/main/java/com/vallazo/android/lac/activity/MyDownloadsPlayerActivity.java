/*
 * Plays episodes stored on the device, or reopens the list the shared music service is already
 * playing, in either audio or video mode. onCreate picks the source. With a season code, it scans
 * that season's folder through the download service, orders the episodes, hands them to the music
 * service and shows them. Without one, it takes the service's current list. Saved positions come
 * from playstates.json, read once at start; the updatePlaystate loop on a Handler writes the
 * current position back, and music broadcasts restart that loop. Download broadcasts resize the
 * pending-downloads strip.
 */
package com.vallazo.android.lac.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.AudioListFragment;
import com.vallazo.android.lac.fragment.AudioPlayerFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.fragment.VideoPlayerFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.FileHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class MyDownloadsPlayerActivity extends BaseActivity {
	
	public static final String TAG = "MyDownloadsPlayerAct";

    @BindView(R.id.toolbar)
    public Toolbar _toolbar;

    public AudioListFragment audioListFragment;
    public AudioPlayerFragment audioPlayerFragment;
    public VideoPlayerFragment videoPlayerFragment;
    public PendingDownloadsFragment pendingDownloadsFragment;
    
    /**
     * The track shown and played; displayTracks, setupTracksInMusicService and loadTracksFromLocal
     * all reassign it, and updatePlaystate and audioOnly read its id.
     */
    public MediaItem _track = null;
    public VideoCategoryItem _series = null;
    public VideoCategoryItem _season = null;
    /**
     * The list handed to the fragments and, for local seasons, to the music service; the current
     * track is an element of it.
     */
    public ArrayList<MediaItem> _tracks = null;
    /**
     * Saved positions in seconds, keyed by track id, loaded from playstates.json in onCreate and
     * written back by updatePlaystate.
     */
    public ArrayList<Playstate> _playstates = null;
    public User _user = null;
    public Boolean _subscriptionsEnabled = false;
    
    public Boolean isVisible = false;	// true while the activity is resumed
    
    /**
     * Once set to true by displayTracks, it stays true until audioOnly toggles it. It chooses
     * which player fragment is visible and how the service plays.
     */
    public Boolean isAudio = false;
    
    public Handler playstateUpdateHandler = new Handler();
    
    public int playstateUpdateInterval = 10000;	// interval to update playstate (10 seconds)
    
    /**
     * Starts at -1 so the first updatePlaystate tick always differs from the reading and saves;
     * later ticks skip the write while the whole-second position is unchanged.
     */
    public int lastSavedPlaystate = -1;	// seconds
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        
        // Forces offline mode for the base activity, since every track here either comes from
        // local files or is already loaded in the service.
        _isOffline = true;
        isVisible = true;
        
        ButterKnife.bind(this);
        
        String galleryCd = getIntent().getStringExtra("gallerycd");
        String seasonCd = getIntent().getStringExtra("seasoncd");
        
        audioListFragment = (AudioListFragment) getSupportFragmentManager().findFragmentById(R.id.audiolist_fragment);
        audioPlayerFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.audioplayer_fragment);
        videoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videoplayer_fragment);
        pendingDownloadsFragment = (PendingDownloadsFragment) getSupportFragmentManager().findFragmentById(R.id.pendingdownloads_fragment);
        // The fragment view may not exist yet, in which case the height helper does nothing;
        // onResume repeats this call.
        updatePendingDownloadsFragment();
        
        _subscriptionsEnabled = KatapyChannelApplication.getInstance(getApplicationContext()).getSubscriptionsEnabled();
        _user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
        
        String playstatesJson = FileHelper.readFromFile("playstates.json", getApplicationContext());
        _playstates = Playstate.fromJSON(playstatesJson);
        // Playstates must be loaded before either branch below, because choosing the next track
        // and setting track positions both read _playstates.
        audioListFragment.setPlaystates(_playstates);
        
		// Without a season code the screen shows whatever the music service holds, indexed by its
		// current song position. If nothing is playing, it goes home instead.
		if (seasonCd == null) {	// displaying playing list
			if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
		        _series = AudioPlayerApp.musicService.getSeries();
		        _season = AudioPlayerApp.musicService.getSeason();
		        
		        _tracks = AudioPlayerApp.musicService.getList();
		        _track = _tracks.get(AudioPlayerApp.musicService.currentSongPosition); 
		        displayTracks(_tracks, AudioPlayerApp.musicService.currentSongPosition);
			} else {
				Log.e(TAG, "unable to load data for audio player activity");
				home();
			}
		} else {	
			// Series and season are built from the intent codes alone, with only their names set,
			// and are reused as folder keys when loading files.
			_series = new VideoCategoryItem();
			_series.setNm(galleryCd);
			
			_season = new VideoCategoryItem();
			_season.setNm(seasonCd);
	            
			// This already starts playback through setupTracksInMusicService, which returns
			// quietly when the service is missing; the null check below then closes the screen.
			loadTracksFromLocal(galleryCd, seasonCd);
			
			if (AudioPlayerApp.musicService == null) {
				Log.e(TAG, "musicService is not initialized");
				finish();
				return;
			} else {
				AudioPlayerApp.musicService.setSeries(_series);
				AudioPlayerApp.musicService.setSeason(_season);
			}
		}
		
        displaySeason();

		setupToolbar(_toolbar, true, null);
        
        // Removing first keeps a single pending copy of the runnable, so the loop never runs twice
        // in parallel.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
		playstateUpdateHandler.post(updatePlaystate);
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver,
	            new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));
		
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(musicReceiver,
	            new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));
							
	}
	 
        
	/**
	 * Passes the same series and season to both players, so either one can be shown later without
	 * setting it up again.
	 */
	public void displaySeason() {		
		// initialize sub-views
		audioPlayerFragment.setSeason(_series, _season);
		audioPlayerFragment.setActiveOveride();
		
		videoPlayerFragment.setSeason(_series, _season);
		videoPlayerFragment.setActiveOveride();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		// In video mode, turning to landscape opens the video fragment's fullscreen dialog.
		// Portrait is only logged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "onConfigurationChanged, newConfig.orientation = landscape");
			if (!isAudio) {
				videoPlayerFragment.openFullscreenDialog();
			}
	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG, "onConfigurationChanged, newConfig.orientation = portrait");
	    }
	}

	/**
	 * Picks the player mode, fills both players and the list, then marks the track at index as
	 * playing with its saved position. index must be valid for tracks.
	 */
	public void displayTracks(ArrayList<MediaItem> tracks, int index) {
		Log.i(TAG, "displayTracks count = " + tracks.size());
		
		// initialize the audio player
		_track = tracks.get(index);
			
		// Video is used only when the mode is not already audio and the current track's local path
		// marks it as video; otherwise the mode becomes audio.
		if (isAudio || hasVideoTrack() == false) {
			isAudio = true;
			hideVideoPlayer();
			displayAudioPlayer();
		} else {	// video
			hideAudioPlayer();
			displayVideoPlayer();
		}
		
		displayTrack();
		 
		_tracks = tracks;
		 
		// initialiaze the audio list
	    audioListFragment.setAudioList(tracks);
		audioListFragment.setIsAudio(isAudio);
	    
	    // set track as "playing"
	    _track.setPlaying(true);
		// getPlaystate returns -1 when the track has no saved entry, and that value is set as the
		// position too.
		Log.i(TAG, "displayTracks setPosition " + getPlaystate(_track.getId()) + " for track " + _track.getNm());
	   
	    _track.setPosition(getPlaystate(_track.getId()));
	    audioListFragment.setAudioTrack(index, _track);
	}
	 
	 /**
	  * Each show or hide commits its own fragment transaction; callers always pair one hide with
	  * one show.
	  */
	 private void displayAudioPlayer() {
	     getSupportFragmentManager().beginTransaction().show(audioPlayerFragment).commit();
	 }
	 
	 private void hideVideoPlayer() {
	     getSupportFragmentManager().beginTransaction().hide(videoPlayerFragment).commit();
	 }
	 private void displayVideoPlayer() {
	     getSupportFragmentManager().beginTransaction().show(videoPlayerFragment).commit();
	 }	 
	 private void hideAudioPlayer() {
	     getSupportFragmentManager().beginTransaction().hide(audioPlayerFragment).commit();
	 }
	
	 /**
	  * Both players get the track whichever is visible, so switching modes later needs no reload.
	  * The share link falls back to a base string plus the id.
	  */
	 private void displayTrack() {
	        audioPlayerFragment.setActiveOveride();
			audioPlayerFragment.setAudioTrack(_track);
			
			videoPlayerFragment.setActiveOveride();
			videoPlayerFragment.setAudioTrack(_track);
			

			// Only an exactly empty share value takes the fallback, e.g. id 42 gives the
			// share_url_episode string followed by "42".
			if ("".equals(_track.getShare())) {
				_shareUrl = getResources().getString(R.string.share_url_episode) + _track.getId();
			} else {
				_shareUrl = _track.getShare();
			}
	 }
	 
	/**
	 * Loads the list into the music service, selects songIndex and starts playback at the saved
	 * position in the current mode. It also marks that a now-playing item exists for the main
	 * menu.
	 */
	public void setupTracksInMusicService(ArrayList<MediaItem> tracks, int songIndex) {
		Log.i(TAG, "setupTracksInMusicService, songIndex " + songIndex);
		// Without the service nothing plays; onCreate then closes the screen.
		if (AudioPlayerApp.musicService == null) return;
		
        AudioPlayerApp.musicService.setList(tracks);
        AudioPlayerApp.musicService.setSong(songIndex);
    	_track = tracks.get(songIndex);
        
        // Playstates are kept in seconds and the service takes milliseconds.
        int track_position = getPlaystate(_track.getId()) * 1000;
		Log.i(TAG, "setupTracksInMusicService, before play");
		
	    AudioPlayerApp.musicService.playSong(track_position, isAudio);
	    
	    Log.i(TAG, "setupTracksInMusicService, after play");
	    
		AudioPlayerApp.mainMenuHasNowPlayingItem = true;

	}
	 
	/**
	 * Returns the index of the track that the earliest playstate entry refers to. For example,
	 * with playstates ordered [7, 3] and tracks [3, 5, 7], id 7 matches first, so the result is 2.
	 * It returns 0 when nothing matches or playstates are absent.
	 */
	public int getNextTrackIndex(ArrayList<MediaItem> allTracks) {
		Log.i(TAG, "getNextTrackIndex");
		
		long matchedId = 0;
		
		if (_playstates == null) {
			return 0;
		}
		
		for (Playstate p: _playstates) {
			Log.i(TAG, "getNextTrackIndex check playstate " + p.getId());
			for (MediaItem m: allTracks) {
				Log.i(TAG, "getNextTrackIndex check track " + m.getId());
				if (p.getId() == m.getId()) {
					Log.i(TAG, "getNextTrackIndex found match");
					matchedId = p.getId();
					break;
				}
			}
			// An id of 0 counts as no match, so a track with id 0 never leads to a resume.
			if (matchedId > 0) {
				break;
			}
		}
		
		if (matchedId == 0) {
			return 0;
		} else {
			int index = 0;
			for (MediaItem m: allTracks) {
				if (m.getId() == matchedId) {
					return index;
				} else {
					index = index + 1;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Finds a track's saved position in seconds by linear scan; -1 means there is no entry or no
	 * playstates loaded.
	 */
	public int getPlaystate(long trackId) {
		
		int playstate = -1;
		
		if (_playstates == null) {
			return playstate;
		}
		
		for (Playstate p: _playstates) {
			if (p.getId() == trackId) {
				playstate = p.getPosition();
				break;
			}
		}
		
		return playstate;
	}
	

	/**
	 * Builds MediaItems from the season folder, then starts and shows playback at the resume
	 * index. If the download service is missing, it returns before touching _tracks.
	 */
	public void loadTracksFromLocal(String galleryCd, String seasonCd) {
		
    	ArrayList<MediaItem> downloadedShows = new ArrayList<MediaItem>();
    	
    	if (AudioPlayerApp.downloadService == null) {
    		return;
    	}
    	
    	File seasonDir = AudioPlayerApp.downloadService.getInternalSeasonDir(seasonCd, galleryCd);
		
		File[] downloadedFiles = AudioPlayerApp.downloadService.scanAudioFilesForSeason(seasonDir);
		
	    ArrayList<String> nameList = new ArrayList<String>();
	    HashMap<String, String> mapName2Path = new HashMap<String, String>();
	    HashMap<String, Long> mapName2Id = new HashMap<String, Long>();
	    
		if (downloadedFiles != null) { 				
	        for (final File fileEntry : downloadedFiles) {
	            if (!fileEntry.isDirectory()) {
            		Log.i(TAG, "loadTracksFromLocal " + fileEntry.getName());
            		
            		// Decoded names are split as id, dash, name, dot, extension. For example,
            		// "42-AUDIO-Intro.mp3" gives id 42 and name "Intro" after the first "AUDIO-"
            		// or "VIDEO-" is removed.
            		String localDecodeFileName = AudioPlayerApp.downloadService.textDecode(fileEntry.getName());
            		
            		String fileNameOnly = localDecodeFileName.substring(0, localDecodeFileName.lastIndexOf("."));
                	String _idStr = fileNameOnly.substring(0, fileNameOnly.indexOf("-"));
     
            		String showNm = fileNameOnly.substring(fileNameOnly.indexOf("-") + 1, fileNameOnly.length());
        			showNm = showNm.replaceFirst("AUDIO-", "");
        			showNm = showNm.replaceFirst("VIDEO-", "");
        			
            		nameList.add(showNm);
        			// The maps are keyed by episode name, so two files with the same name share
        			// the last path and id seen, while nameList still holds both.
        			mapName2Path.put(showNm, fileEntry.getAbsolutePath());
        			mapName2Id.put(showNm, Long.valueOf(_idStr));
	            }
	        }
	        
		    // Sorting by an English collator puts episodes in alphabetical display order, not in
		    // file-system order.
		    Collections.sort(nameList, Collator.getInstance(new Locale("en")));
		    
	        for (String name: nameList) {
	        	MediaItem downloadItem = new MediaItem();
	        	downloadItem.setId(mapName2Id.get(name));
	        	downloadItem.setNm(name);
	        	downloadItem.setSeasonNm(seasonCd);
	        	downloadItem.setSeriesNm(galleryCd);
	        	downloadItem.setDownloaded(true);
	        	downloadItem.setLocalPath(mapName2Path.get(name));
	        	downloadedShows.add(downloadItem);
	        }
		}
		
		// _tracks is replaced even when the folder is empty, leaving an empty list with no track
		// chosen.
		_tracks = downloadedShows;
		
		// a season folder without episodes has nothing to play
		if (downloadedShows.isEmpty()) {
			return;
		}
		
		int nextTrackIndex = getNextTrackIndex(downloadedShows);
		
		Log.i(TAG, "next track index is " + nextTrackIndex);
		
		_track = downloadedShows.get(nextTrackIndex);
				        
		setupTracksInMusicService(downloadedShows, nextTrackIndex);
		
		displayTracks(downloadedShows, nextTrackIndex);

	}
	
	/**
	 * Decides video mode from the current track's local path: it is video only when the path
	 * contains "-VIDEO".
	 */
	public Boolean hasVideoTrack() {
		if (_track == null) {
			return false;
		}
		
        if (_track.getLocalPath().indexOf("-VIDEO") > -1) {
            return true;
        }
		
        return false;
	}
	
    /**
     * Click handlers bound from the layout; the transport buttons all go to the audio player
     * fragment.
     */
    public void backward(View view) {
    	audioPlayerFragment.backward(view);
     }
    
    public void play(View view) {
    	audioPlayerFragment.play(view);
    }
    
    public void pause(View view) {
    	audioPlayerFragment.pause(view);
    }
    
    public void forward(View view) {
    	audioPlayerFragment.forward(view);    
    }
    
	/**
	 * Toggles the mode and restarts the service at the current position. A service position of -1
	 * falls back to the saved seconds times 1000, and any negative result starts from 0; for
	 * example, no position and no playstate gives -1000, which becomes 0.
	 */
	public void audioOnly(View view) {	        
		isAudio = !isAudio;
		
		audioListFragment.setIsAudio(isAudio);
		
		int videoPlaybackMilliseconds = new Long(AudioPlayerApp.musicService.getPosition()).intValue();
		if (videoPlaybackMilliseconds == -1) {
			videoPlaybackMilliseconds = (getPlaystate(_track.getId()) * 1000);
		}
		int track_position = (videoPlaybackMilliseconds < 0) ? 0 : videoPlaybackMilliseconds;
		
        AudioPlayerApp.musicService.playSong(track_position, isAudio);
		
		if (!isAudio) {
			Log.i(TAG, "audioOnly clicked, isAudio false");
	        hideAudioPlayer();
			displayVideoPlayer();
		} else {
			Log.i(TAG, "audioOnly clicked, isAudio true");
	        hideVideoPlayer();
			displayAudioPlayer();
		}
	}

    /**
     * Reacts to download-service broadcasts by their action extra. Failures, new seasons and
     * pending items refresh the pending strip, and an out-of-space failure also shows a toast on
     * the UI thread.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");
        	if (action == null) {
        		return;
        	}
        	if (action.equals("com.vallazo.android.katapy.action.DOWNLOAD_SUCCESS")) {
        		String trackUrl = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
        		onItemDownloaded(trackUrl);
        	} else if (action.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
        		
        		String reason = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
        		
        		updatePendingDownloadsFragment();
        		
        		if ("com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE".equals(reason)) {
        			runOnUiThread(new Runnable() {
        				@Override
        				public void run() {
							Toast.makeText(getApplicationContext(), "Insufficient space, download failed.", Toast.LENGTH_SHORT).show();
        				}
        			});
        		}
        	} else if (action.equals("com.vallazo.android.katapy.action.SEASON_AVAILABLE")) {
        		updatePendingDownloadsFragment();
        	} else if (action.equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {
        		updatePendingDownloadsFragment();
        	}
        	Log.i(TAG, "local broadcast received " + action);
        }
    };
    
    private void onItemDownloaded(String trackUrl) {
    	
    }
    
    /**
     * Shows the pending-downloads strip at 56 dp while the download service reports episodes left,
     * and collapses it to 0 otherwise. It also collapses when the service is absent.
     */
    private void updatePendingDownloadsFragment() {
    	int totalToDownload = 0;
    	
    	if (AudioPlayerApp.downloadService != null) {
    		totalToDownload = AudioPlayerApp.downloadService.getTotalEpisodes();
    	}
    	if (totalToDownload == 0) {
    		updatePendingDownloadsFragmentHeight(0);
    	} else {
        	updatePendingDownloadsFragmentHeight(56);
    	}
    }
    
    /**
     * Sets the fragment view's height in pixels and does nothing until the fragment and its view
     * exist. For example, 56 dp at density 1.5 gives 84.5, stored as 84.
     */
    private void updatePendingDownloadsFragmentHeight(int height) {
    	if (pendingDownloadsFragment != null) { 
            if (pendingDownloadsFragment.getView() != null) {
				ViewGroup.LayoutParams params = pendingDownloadsFragment.getView().getLayoutParams();
		    	// Convert the dps to pixels
		    	final float scale = getResources().getDisplayMetrics().density;
		    	// Adding 0.5 before truncating rounds to the nearest pixel.
		    	int heightPixels = (int) (height * scale + 0.5f);
		    	params.height = heightPixels;
				pendingDownloadsFragment.getView().setLayoutParams(params);   
            }
    	}
    }
    
    public void undownload(View view) {
    	
    }
    
    /**
     * Saves the current position for premium users with subscriptions enabled, then reschedules
     * itself every playstateUpdateInterval. Any failed check, an unchanged second, or a track with
     * no playstate entry ends the loop until something posts it again.
     */
    public Runnable updatePlaystate = new Runnable() {
        
        @Override
        public void run() {
        	
        	if (_subscriptionsEnabled == false) {
        		return;
        	}
        	
			if (_user == null) {
				return;
			}
			
			if (_user.getPremium() < 1) {
				return;
			}
			
        	if (AudioPlayerApp.musicService == null) {
        		return;
        	}
        	
        	if (AudioPlayerApp.musicService.currentMediaItem == null) {
        		return;
        	}
			
			if (_playstates == null) {
				return;
			}
        			
			// getPosition() is in milliseconds and integer division truncates to whole seconds.
			int seconds = new Long(AudioPlayerApp.musicService.getPosition() / 1000).intValue();
			Log.i(TAG, "updatePlaystate, seconds = " + seconds);
			
			// Comparing whole seconds avoids rewriting the file while playback is paused.
			if (lastSavedPlaystate == seconds) { 
				return;
			}

			lastSavedPlaystate = seconds;
			
			Boolean found = false;
			for (Playstate p: _playstates) {
				// Only existing entries are updated; a track with no saved playstate gets no new
				// entry here.
				if (p.getId() == _track.getId()) {
					p.setPosition(seconds);
					found = true;
					break;
				}
			}
			
			if (found) {
                // The whole list is rewritten to the file on each change, then handed to the list
                // fragment; the on-screen row is refreshed only while the activity is resumed.
                FileHelper.writeToFile(Playstate.toJSON(_playstates), "playstates.json", getApplicationContext());
                audioListFragment.setPlaystates(_playstates);
                if (isVisible) {
                	audioListFragment.updateCurrentPlaystate();
                }

                playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
			}	
        }
    };
    
    /**
     * Restarts the playstate loop on any playback event, so a pause, seek or completion is saved
     * at once. Broadcasts that arrive while the activity is not resumed are dropped.
     */
    public BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The action is read from the extra named "x_japan"; a broadcast without it is
        	// ignored.
        	String action = intent.getStringExtra("x_japan");
        	if (action == null) {
        		return;
        	}
        	if (isVisible == false) {
        		return;
        	}
        	Log.i(TAG, "local broadcast received " + action);
        	
        	if (action.equals("playing")) {
        		playstateUpdateHandler.removeCallbacks(updatePlaystate);
        		playstateUpdateHandler.post(updatePlaystate);
        	} else if (action.equals("paused")) {
        		playstateUpdateHandler.removeCallbacks(updatePlaystate);
        		playstateUpdateHandler.post(updatePlaystate);
        	} else if (action.equals("resumed")) {
        		playstateUpdateHandler.removeCallbacks(updatePlaystate);
        		playstateUpdateHandler.post(updatePlaystate);
        	} else if (action.equals("completed")) {
        		playstateUpdateHandler.removeCallbacks(updatePlaystate);
        		playstateUpdateHandler.post(updatePlaystate);
        	} else if (action.equals("seek")) {
        		playstateUpdateHandler.removeCallbacks(updatePlaystate);
        		playstateUpdateHandler.post(updatePlaystate);
        	}
        }
    };
    
    @Override
    public void onPause() {
    	super.onPause();
        // Stops music broadcasts from restarting the save loop and stops list rows from refreshing
        // while hidden.
        isVisible = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	Log.i(TAG, "onResume");
        isVisible = true;
        // Brings the pending strip up to date, since download broadcasts may have changed the
        // count while the screen was away.
        updatePendingDownloadsFragment();
    }
    
    @Override
    public void onDestroy() {
    	Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Stops the save loop and both receivers so nothing runs against a destroyed activity.
        // Video playback is paused, but audio keeps playing in the service.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(musicReceiver);
        if (!isAudio && AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.pausePlayer();
        }
    }
}
