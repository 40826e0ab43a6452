/*
 * Shows a subscription-activation screen whose whole view acts as one button. A tap stops the
 * shared music service, marks the main menu as having no now-playing item, and opens
 * WebviewActivity on the current user's URL with external_load set to true.
 */
package com.vallazo.android.lac.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.WebviewActivity;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;

public class ActivateSubscriptionFragment extends Fragment {
	
	public static final String TAG         = "ActivateSubscripFrag";

    public FragmentActivity         activity;

	public ActivateSubscriptionFragment() {
    }
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
      Log.i(TAG, "onCreate");
      super.onCreate(savedInstanceState);
      activity = this.getActivity();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  Log.i(TAG, "onCreateView");
	  View v = inflater.inflate(R.layout.fragment_activatesubscription, container, false);
      // The listener sits on the inflated root view, so a tap anywhere in the layout fires it
      // unless a child view consumes the click first.
      v.setOnClickListener(new OnClickListener() {
    	@Override
    	public void onClick(View v) {
    	  Log.i(TAG, "onClick");
    	  // The service is reset and the flag cleared together, so the main menu does not keep
    	  // showing a now-playing entry for the stopped track.
    	  AudioPlayerApp.musicService.reset();
          AudioPlayerApp.mainMenuHasNowPlayingItem = false;
          Intent intent = new Intent(getContext(), WebviewActivity.class);
    	  intent.putExtra("page", KatapyChannelApplication.getInstance(getContext()).getUser().getUrl());
          intent.putExtra("external_load", true);       
          startActivity(intent);
    	}
      });
      return v;
	}
	
  
}
