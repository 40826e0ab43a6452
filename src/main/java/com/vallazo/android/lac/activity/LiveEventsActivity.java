/*
 * Shows the current live events in a video grid fragment. Each resume resets the shared audio
 * player and requests live events, using the signed-in user's acc value as the key. On success,
 * the first returned category is passed to displayResults on the UI thread, which tracks a page
 * view and, when there are items, hides the no-events message and fills the grid. A failure shows
 * a short toast. isVisible follows resume and pause, so reloadPageContent only starts a new
 * instance while this screen is in front.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.VideosGridFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveEventsActivity extends BaseActivity {
    public static final String TAG = "LiveEventsActivity";

    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;
    @BindView(R.id.topLogoView) public ImageView _topLogoView;
    @BindView(R.id.logoTitleView) public AppCompatTextView _logoTitleView;
    /**
     * First category from the latest successful load; it is null until one arrives.
     */
    public VideoCategoryItem _series = null;
    public VideosGridFragment videosGridFragment;

    @BindView(R.id.noEvents) public LinearLayout _noEventsLayout;

    /**
     * True between resume and pause, and checked by reloadPageContent.
     */
    public Boolean isVisible = false;

    /**
     * A page view is tracked on every call, even when the category has no items. Only a non-empty
     * item array hides the no-events layout and fills the grid; otherwise the screen keeps what it
     * already showed. The grid fragment must already be found, which holds because loads start in
     * onResume, after onCreate.
     */
    public void displayResults(VideoCategoryItem series) {
        Log.i(TAG, "displayResults for " + series.getNm());
        String pageName = getResources().getString(R.string.analytics_page_name_liveevents);
        GoogleAnalyticsHelper.trackPageview(this, pageName);
        if (series.getMediaItems() != null && series.getMediaItems().length > 0) {
            // hide no content message
            _noEventsLayout.setVisibility(View.GONE);
            // update grid view
            String title = "Live Schedule";
            ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>(Arrays.asList(series.getMediaItems()));
            videosGridFragment.setOnlineShowGrid(title, mediaItems, true);
        }
    }

    /**
     * The API key is null when no user is stored. An empty or null result changes nothing on
     * screen. Both callbacks post their UI work through runOnUiThread.
     */
    public void loadLiveEvents() {
        Log.i(TAG, "loadLiveEvents");
        // try to get user
        User user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
        String apiKey = null;
        if (user != null) {
            apiKey = user.getAcc();
        }
        VideoAPIManager.loadLiveEvents(apiKey, new VideoAPIManager.VideoCategoryLoaderListener() {
            @Override
            public void onSuccess(ArrayList<VideoCategoryItem> _videoCategories) {
                Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadLiveEvents onSuccess");
                if (_videoCategories != null && _videoCategories.size() > 0) {
                    _series = _videoCategories.get(0);
                    LiveEventsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayResults(_series);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadLiveEvents onFailure");
                LiveEventsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "Unable to load live events";
                        Toast.makeText(
                                LiveEventsActivity.this,
                                message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_liveevents);
        // bind views
        ButterKnife.bind(this);
        setupToolbar(_toolbar, true, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);
        isVisible = true;
        // init grid
        Log.i(TAG, "onCreate, before init grid");
        // The grid is a fragment declared in the layout and is looked up by id once here.
        videosGridFragment = (VideosGridFragment) getSupportFragmentManager().findFragmentById(R.id.videosgrid_fragment);
        Log.i(TAG, "onCreate, after init grid");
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
        // reset selections
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        // refresh content in-case it was not available during first load, or bad internet connection
        this.loadLiveEvents();
    }

    /**
     * Does nothing unless the screen is between resume and pause. Otherwise it starts a new
     * LiveEventsActivity, which loads the events again on its own resume.
     */
    public void reloadPageContent() {
        // check if visible and perform query
        if (!isVisible) {
            return;
        }
        // assuming is visible, perform reload by starting a new instance of this activity
        Intent intent = new Intent(LiveEventsActivity.this, LiveEventsActivity.class);
        Log.i(TAG, "reloadPageContent");
        startActivity(intent);
    }
}
