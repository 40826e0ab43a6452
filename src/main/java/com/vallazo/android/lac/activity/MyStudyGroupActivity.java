/*
 * Shows the study-group layout with top and bottom toolbars, and offers two exits through view
 * click handlers. isVisible records whether the screen is in the foreground: true after onCreate
 * and onResume, false after onPause. Every resume resets the shared music service and clears the
 * now-playing flag, so audio from earlier screens does not carry on here. onSkip goes to
 * ChannelActivity and onContinue goes to PricingActivity.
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

public class MyStudyGroupActivity extends BaseActivity {
    public static final String TAG = "MyStudyGroupActivity";

    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;

    public Boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mystudygroup);

        // Binding has to come before setupToolbar, because _toolbar and _bottomToolbar are null
        // until ButterKnife fills them.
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
        Log.i(TAG,"onResume");
        isVisible = true;

        // stop any music playing
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        // The flag is cleared even when no music service exists.
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
    }

    public void onSkip(View view) {
        Log.i(TAG, "onSkip");
        Intent newIntent = new Intent(this, ChannelActivity.class);
        startActivity(newIntent);
        // Finishing after each navigation keeps this screen out of the back stack, so Back from
        // the next screen does not return here.
        finish();
    }

    public void onContinue(View view) {
        Log.i(TAG, "onContinue");
        Intent newIntent = new Intent(this, PricingActivity.class);
        startActivity(newIntent);
        finish();
    }
}
