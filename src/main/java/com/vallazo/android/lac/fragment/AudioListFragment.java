/*
 * Displays media items in an expandable list view and starts playback through the shared music
 * service when an item is tapped. Callers pass the items through setAudioList and the saved
 * positions through setPlaystates. updatePlaystates copies those positions and the parsed
 * durations onto the stored items, then rebuilds the list. A local broadcast, registered in
 * onCreate and removed in onDestroy, triggers that rebuild while the fragment is visible.
 * updateCurrentPlaystate pushes the service's live position into a single row.
 */
package com.vallazo.android.lac.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.adapter.AudioListViewAdapter;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.view.ExpandableHeightListView;

import java.util.ArrayList;

public class AudioListFragment extends Fragment {
	
	public static final String TAG         = "AudioListFragment";
	
	public ExpandableHeightListView listView;
	public FragmentActivity         activity;

    public ArrayList<Playstate>	    _playstates = null;
	public ArrayList<MediaItem>     _mediaItems = null;
	
	public AudioListViewAdapter 	listAdapter;
	
	public Boolean                  isAudio      = true;
	public Boolean                  isMovie      = true;
    public Boolean                  isAuthorized = true;
	
	public int                      currPosition = 0;
		
	public AudioListFragment() {
    }
	
	public AudioListViewAdapter getListAdapter(){
		return this.listAdapter;
	}
	
	// returns the saved playback position of the media item with this id
	public int getPlaystate(long mediaItemId, boolean idForMedia) {
		// Scans the list and returns the first matching position. A result of -1 means there is no
		// list or no match, and a tap treats that as start from the beginning.
		if (_playstates == null) return -1;		
		for (Playstate ps:_playstates)	
	      if (ps.getId() == mediaItemId)  return ps.getPosition();
        return -1;
	}
 
	public int getTotal(String duration){
	  if (duration == null) return -1;
	  // Expects exactly hh:mm:ss with integer fields, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723
	  // seconds. Fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-numeric
	  // field throws NumberFormatException.
	  String[] hhmmss = duration.split(":");
	  return(Integer.parseInt(hhmmss[0])*3600 + Integer.parseInt(hhmmss[1])*60 + Integer.parseInt(hhmmss[2]));
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
      Log.i(TAG, "onCreate");
      super.onCreate(savedInstanceState);
      activity = this.getActivity();
	  // The receiver is registered against the activity here and unregistered against the same
	  // activity in onDestroy, so it lives for the fragment's whole lifetime, not only while its
	  // view exists.
	  LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));
    }
    
    // our handler for received Intent. This will be called whenever an Intent
 	// with an action named "com.vallazo.android.tlod.MUSIC_SERVICE" is broadcasted.
 	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
 		@Override
 			public void onReceive(Context context, Intent intent) {
 				if (intent != null) {
 					Log.i(TAG, "onReceive Broadcastevent");
 					// if this fragment is not visible quit
 					if (!isVisible()) return;
 					// re-bind the list view, expand it and refresh the playstates
 					listView = (ExpandableHeightListView)getView().findViewById(R.id.listView);
 					listView.setExpanded(true);
 					// updatePlaystates ends by calling setAudioList, so each broadcast replaces
 					// the adapter and the click listener.
 					updatePlaystates();
 				}
 			}
 	  };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  Log.i(TAG, "onCreateView");
	  View v = inflater.inflate(R.layout.fragment_audiolist, container, false);
      listView = (ExpandableHeightListView)v.findViewById(R.id.listView);
      listView.setExpanded(true);
      return v;
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
	} 
	
	public void setAudioList(ArrayList<MediaItem> mediaItems){
      // A hidden fragment ignores the call entirely: the items are not stored, and a later
      // updatePlaystates works on the previous list.
      if (isHidden()) return;

	  Log.i(TAG, "setAudioList");
	  // saved so updatePlaystates can refresh it later
	  this._mediaItems = mediaItems;
	  // A new adapter is built on every call. It relies on activity from onCreate and listView
	  // from onCreateView, so this must run after the view has been created.
	  listAdapter = new AudioListViewAdapter(activity, R.layout.item_audiolist, mediaItems, isAudio, isMovie, getResources());
	  listView.setAdapter(listAdapter);
	  listView.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          final MediaItem mediaItem = (MediaItem) parent.getItemAtPosition(position);
          Log.i(TAG, "onItemClick "+mediaItem.getNm());       
          // Unauthorized users can still scroll the list, but a tap never reaches the music
          // service.
          if (!isAuthorized) {
            Log.i(TAG, "onItemClick, not authorized");
        	return;
          }  
          // is the music service completely initialized
          if (AudioPlayerApp.musicService.getList() == null) return;

          AudioPlayerApp.musicService.setSong(mediaItem);
          int  savedPosition = mediaItem.getPosition();
          // Positions in the first or last 2% restart, and so does a total of -1 or 0.
          double normPos = (double)savedPosition / (double)mediaItem.getTotal();
          // Example: 30 saved seconds of a 1000-second total gives 0.03 and resumes at 30000 ms,
          // while 10 seconds gives 0.01 and restarts. The multiplication turns the stored seconds
          // into the milliseconds the service takes.
          if (savedPosition < 1 || normPos < 0.02 || normPos > 0.98)  
        	  AudioPlayerApp.musicService.playSong(-1);  // run from beginning
          else
        	  AudioPlayerApp.musicService.playSong(savedPosition*1000);  // resume from saved position
        }
	  });
	}
	
	// update a single item in the list
	public void setAudioTrack(int position, MediaItem mediaItem){
	  Log.i(TAG, "setAudioTrack "+mediaItem.getNm());
	  // This does nothing until setAudioList has created an adapter.
	  if (listAdapter != null) this.listAdapter.setDataAt(position, mediaItem);
    }
    
	// passed to the adapter for each list item
	public void setIsAudio(Boolean isAudio) {
	  Log.i(TAG, "isAudio "+isAudio);
      this.isAudio = isAudio;
	}

    public void setIsMovie(Boolean isMovie) {
      Log.i(TAG, "isMovie "+isMovie);
      this.isMovie = isMovie;
    }
	
    public void setIsAuthorized(Boolean isAuthorized) {
      Log.i(TAG, "isAuthorized "+isAuthorized);
      this.isAuthorized = isAuthorized;
    }
    
    public void setPlaystates(ArrayList<Playstate> _playstates){
	  this._playstates = _playstates;
    }
    
    public void updateCurrentPlaystate(){
      // find the current
      MediaItem currMediaItem = AudioPlayerApp.musicService.currentMediaItem;
      Integer currMediaItemPosition = AudioPlayerApp.musicService.currentSongPosition;
      if (currMediaItem == null) return;
      currMediaItem.setPlaying(true);

      // The service position is in milliseconds and is stored in whole seconds. A reading under
      // one second leaves the item's earlier saved position unchanged.
      if (new Long(AudioPlayerApp.musicService.getPosition()/1000).intValue() > 0)
        currMediaItem.setPosition(new Long(AudioPlayerApp.musicService.getPosition()/1000).intValue());
      // currentSongPosition is used as the adapter row index, so it must match the order of the
      // list passed to setAudioList.
      this.setAudioTrack(currMediaItemPosition, currMediaItem);  
    }
    
    public void updatePlaystates(){
      Log.i(TAG, "updatePlaystates");
      if (this._mediaItems == null) return;
      for (MediaItem mi:_mediaItems) {
        // Items without a playstate get position -1, and items without a duration get total -1.
        // Either value makes a tap start from the beginning.
        mi.setPosition(getPlaystate(mi.getId(), false));
        mi.setTotal(getTotal(mi.getDuration()));
      }
      // set the list
      this.setAudioList(_mediaItems); 
    }
  
}
