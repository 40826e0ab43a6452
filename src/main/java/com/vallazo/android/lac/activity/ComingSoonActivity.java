/*
 * Shows the coming-soon layout, sets up its top toolbar and bottom navigation through
 * BaseActivity, and records the page name "comingsoon". Each resume resets the shared music
 * service, if it exists, and clears the main-menu now-playing flag. isVisible is true after
 * onCreate and onResume and false after onPause.
 */
package com.vallazo.android.lac.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;

public class ComingSoonActivity extends BaseActivity {

    public final static String TAG = "ComingSoonActivity";

    @BindView(R.id.toolbar)
    public Toolbar _toolbar;
    @BindView(R.id.navigation)
    public BottomNavigationView _bottomToolbar;
    @BindView(R.id.topLogoView)
    public ImageView _topLogoView;
    @BindView(R.id.logoTitleView)
    public AppCompatTextView _logoTitleView;

    /**
     * True after onCreate or onResume and false after onPause; this file itself sets it but never
     * reads it.
     */
    public Boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comingsoon);
        ButterKnife.bind(this);
        // Both setupToolbar overloads run. The top Toolbar is passed with false and null, and the
        // bottom navigation with the logo views.
        setupToolbar(_toolbar, false, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);

        setPageName("comingsoon");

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
        // The reset runs only when the shared music service exists. The flag is cleared
        // unconditionally, and ChannelActivity.onCreate reads the same flag.
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
    }
}
