/*
 * Shows the signed-in user's watchlist as a grid. onCreate and every onResume request the list
 * through VideoAPIManager, using the user's ktyid. On success, the children of the first returned
 * category are handed to the GalleriesGridFragment on the UI thread; on failure, a toast is shown.
 * isVisible is true between resume and pause, and reloadPageContent restarts the activity only
 * while it is true. onResume also resets the shared music service and clears the now-playing flag.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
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
import com.vallazo.android.lac.fragment.GalleriesGridFragment;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class WatchlistActivity extends BaseActivity {
    @BindView(R.id.navigation)
    public BottomNavigationView _bottomToolbar;
    @BindView(R.id.toolbar)
    public Toolbar _toolbar;
    @BindView(R.id.topLogoView)
    public ImageView _topLogoView;
    @BindView(R.id.logoTitleView)
    public AppCompatTextView _logoTitleView;

    public static final String TAG = "WatchlistActivity";
    /**
     * Holds the first category from the latest successful load. It is written in the load callback
     * and read inside the runnable posted to the UI thread.
     */
    public VideoCategoryItem _series = null;
    public GalleriesGridFragment galleriesGridFragment;
    /**
     * Set true in onCreate and onResume and false in onPause; only reloadPageContent reads it.
     */
    public Boolean isVisible = false;

    public static final String page = "watchlist";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhistory);

        ButterKnife.bind(this);

        setupToolbar(_toolbar, true, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);
        setPageName(page);

        isVisible = true;

        // Looked up in the inflated layout; displayResults calls into it directly whenever results
        // arrive.
        galleriesGridFragment = (GalleriesGridFragment) getSupportFragmentManager().findFragmentById(R.id.galleriesgrid_fragment);

        loadWatchlist(KatapyChannelApplication.getInstance(getApplicationContext()).getUser().getKtyid());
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
        setPageName(page);
        // The shared music service is reset only if it exists, and the now-playing flag is cleared
        // either way.
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        loadWatchlist(KatapyChannelApplication.getInstance(getApplicationContext()).getUser().getKtyid());
    }

    public void reloadPageContent() {
        // Does nothing while the activity is not between onResume and onPause.
        if (isVisible == false) { return; }

        Intent reloadIntent = new Intent(this, WatchlistActivity.class);
        Log.i(TAG, "reloadPageContent");
        startActivity(reloadIntent);
    }

    public void loadWatchlist(String ktyid) {
        // A null ktyid logs an error and returns without making a request, leaving the grid as it
        // was.
        if (ktyid == null) {
            Log.e(TAG, "loadWatchlist no ktyid");
            return;
        }
        Log.i(TAG, "loadWatchlist for ktyid " + ktyid);
        // UI work in both callbacks goes through runOnUiThread.
        VideoAPIManager.loadWatchlist(ktyid, new VideoAPIManager.VideoCategoryLoaderListener() {
            @Override
            public void onSuccess(ArrayList<VideoCategoryItem> thumbnails) {
                Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadWatchlist onSuccess");
                if (thumbnails == null) { return; }
                // Only the first category is used. A null or empty list changes nothing and shows
                // no message, unlike a failure, which shows a toast.
                if (thumbnails.size() > 0) {
                    setSeries(thumbnails.get(0));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayResults(getSeries());
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Error error) {
                Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadHistory onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to a fixed message when the error is null.
                        Toast.makeText(WatchlistActivity.this, error != null ? error.getMessage() : "Unable to load Watchlist data", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, this);
    }

    public void displayResults(VideoCategoryItem series) {
        Log.i(TAG, "displayResults for "+series.getNm());
        GoogleAnalyticsHelper.trackPageview(this, this.getResources().getString(R.string.analytics_page_name_watchlist));
        // Copies the category's child array into a mutable list titled "My Watchlist".
        // getVideoCategoryItems must return a non-null array for Arrays.asList.
        galleriesGridFragment.setOnlineShowGrid("My Watchlist", new ArrayList<>(Arrays.asList(series.getVideoCategoryItems())));
    }

    private VideoCategoryItem getSeries() { return this._series; }
    /**
     * Returns the value it stores, so it can be used in an expression.
     */
    private VideoCategoryItem setSeries(VideoCategoryItem _series) { return this._series = _series;}
}
