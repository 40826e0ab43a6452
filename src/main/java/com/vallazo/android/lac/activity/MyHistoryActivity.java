/*
 * Shows the signed-in user's "Continue Watching" categories, fetched from the remote play history.
 * The user id comes from the application's current user. VideoAPIManager.loadPlayhistory calls
 * back, after which the first returned item is kept in _series and its child categories are pushed
 * into the galleries grid on the UI thread. Loading happens in onCreate and again in each
 * onResume, so the grid is refreshed whenever the page returns.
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

public class MyHistoryActivity extends BaseActivity {
  public static final String TAG = "MyHistoryActivity";
  /**
   * Page name passed to setPageName in both onCreate and onResume.
   */
  public static final String page = "history";

  // Variables
  public VideoCategoryItem _series = null;
  @BindView(R.id.logoTitleView) public AppCompatTextView _logoTitleView;
  @BindView(R.id.toolbar) public Toolbar _toolbar;
  @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;
  @BindView(R.id.topLogoView) public ImageView _topLogoView;

  /**
   * True between onResume and onPause. reloadPageContent is a no-op while it is false.
   */
  public Boolean isVisible = false;
  public GalleriesGridFragment galleriesGridFragment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_myhistory);
    ButterKnife.bind(this);

    // Setup toolbar
    setupToolbar(_toolbar, true,
        null);
    // The second setupToolbar overload wires the bottom navigation together with the top logo and
    // title views.
    setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);
    isVisible = true;

    setPageName(page);

    galleriesGridFragment = (GalleriesGridFragment) getSupportFragmentManager().findFragmentById(R.id.galleriesgrid_fragment);

    // Load history data
    loadHistory(KatapyChannelApplication.getInstance(getApplicationContext()).getUser().getKtyid());
  }

  @Override public void onResume() {
    super.onResume();
    Log.i(TAG, "onResume");
    isVisible = true;
    setPageName(page);

    // Resets any audio playback and clears the now-playing flag each time the page is shown.
    if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
    AudioPlayerApp.mainMenuHasNowPlayingItem = false;

    loadHistory(KatapyChannelApplication.getInstance(getApplicationContext()).getUser().getKtyid());
  }

  @Override public void onPause() {
    super.onPause();

    isVisible = false;
  }

  /**
   * Starts a new instance of this activity when the page is visible. It does not finish the
   * current one.
   */
  public void reloadPageContent() {

    if (!isVisible) {
      return;
    }

    // Open list activity
    Intent i = new Intent(this, MyHistoryActivity.class);
    Log.i(TAG, "reloadPageContent");
    startActivity(i);
  }

  /**
   * Loads data from remote
   */

  public void loadHistory(String ktyid) {

    if (ktyid == null) {
      Log.e(TAG, "loadHistory no ktyid");
      return;
    }

    Log.i(TAG, "loadHistory for ktyid " + ktyid);

    VideoAPIManager.loadPlayhistory(ktyid, new VideoAPIManager.VideoCategoryLoaderListener() {
      @Override public void onFailure(final Error error) {

        Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadHistory onFailure");

        // alert user of error
        runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(MyHistoryActivity.this,
                (error != null) ? error.getMessage() : "Unable to load Continue Watching data",
                Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override public void onSuccess(ArrayList<VideoCategoryItem> arrayList) {

        Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadHistory onSuccess");

        if (arrayList != null && arrayList.size() > 0) {

          // Only the first returned item is used. Its child categories become the grid content.
          setSeries(MyHistoryActivity.this, arrayList.get(0));

          //Inform main thread to process View data!
          runOnUiThread(new Runnable() {
            @Override public void run() {
              displayResults(getSeries(MyHistoryActivity.this));
            }
          });
        }
      }
    }, this);
  }

  /**
   * Records a page view, then copies the series' category array into a new ArrayList for the grid
   * titled "Continue Watching".
   */
  public void displayResults(VideoCategoryItem series) {

    Log.i(TAG, "displayResults for " + series.getNm());

    GoogleAnalyticsHelper.trackPageview(this, this.getResources().getString(R.string.analytics_page_name_history));

    galleriesGridFragment.setOnlineShowGrid("Continue Watching", new ArrayList<VideoCategoryItem>(Arrays.asList(series.getVideoCategoryItems())));
  }

  public static VideoCategoryItem getSeries(MyHistoryActivity activity) {
    return activity._series;
  }

  /**
   * Stores the series on the activity and returns the stored value.
   */
  public static VideoCategoryItem setSeries(MyHistoryActivity activity, VideoCategoryItem series) {
    return activity._series = series;
  }
}
