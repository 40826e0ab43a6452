/*
 * A screen with a top and a bottom toolbar that offers two ways on: onContinue opens
 * MyStudyGroupActivity and onSkip opens ChannelActivity, and each of them finishes this screen.
 * onCreate binds the views with ButterKnife before setting up the toolbars. isVisible is true
 * between resume and pause, and each resume also resets the music service and clears the main
 * menu's now-playing flag.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;

public class MyChurchActivity extends BaseActivity {

    public static final String TAG = "MyChurchActivity";

    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;

    public Boolean isVisible = false;
    
    public void onContinue(View view) {
        Log.i(TAG, "onContinue");
        
        Intent mystudygroupIntent = new Intent(this, MyStudyGroupActivity.class);
        this.startActivity(mystudygroupIntent);
        this.finish();
    }

    public void onSkip(View view) {
        Log.i(TAG, "onSkip");
        
        Intent channelIntent = new Intent(this, ChannelActivity.class);
        this.startActivity(channelIntent);
        this.finish();
    }
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychurch);

        // setup butter knife
        ButterKnife.bind(this);

        setupToolbar(_toolbar, true, null);
        setupToolbar(_bottomToolbar);

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        isVisible = true;

        // The null check covers a music service that has not been created yet.
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
    }
}
