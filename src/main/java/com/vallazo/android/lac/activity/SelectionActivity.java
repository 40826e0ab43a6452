/*
 * Shows one selection page, chosen by the "cd" extra, as a grid of videos, and can play linear TV
 * in an embedded player fragment. onCreate looks up three fragments from the layout and hides the
 * galleries grid because isContent is fixed to true. It then calls loadSelection with the
 * signed-in user's ktyid and account, or with nulls. VideoAPIManager.loadSelection reports back
 * through a listener, and displayResults shows the first returned category on the main thread.
 * Lifecycle methods keep isVisible for reloadPageContent and stop or reset the shared music
 * service, while playLinearTV and closeFullscreenPlayer forward to the player fragment.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import com.vallazo.android.lac.fragment.LinearTVPlayerFragment;
import com.vallazo.android.lac.fragment.VideosGridFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;
import com.vallazo.android.lac.util.LinearTVClickListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity for Category Selection Screen
 */
public class SelectionActivity extends BaseActivity implements LinearTVClickListener {

  public static final String TAG = "SelectionActivity";
  /**
   * A constant choice between the videos grid (true) and the galleries grid; onCreate,
   * loadSelection and displayResults each branch on it.
   */
  public static final Boolean isContent = true;
  /**
   * Intent extra carrying the selection code; reloadPageContent passes it on so the new instance
   * loads the same page.
   */
  public static final String EXTRA_CD = "cd";
  public static final String page = "selection";

  @BindView(R.id.toolbar) public Toolbar _toolbar;
  @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;
  @BindView(R.id.topLogoView) public ImageView _topLogoView;
  @BindView(R.id.logoTitleView) public AppCompatTextView _logoTitleView;

  public GalleriesGridFragment galleriesGridFragment;
  public VideosGridFragment videosGridFragment;
  public VideoCategoryItem _series = null;
  public LinearTVPlayerFragment linearTVPlayerFragment;

  public Boolean isVisible = false;

  public String pageCd = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the activity_myhistory layout, which must contain the toolbar, the navigation, the
    // logo views and the three fragment ids looked up below.
    setContentView(R.layout.activity_myhistory);
    ButterKnife.bind(this);

    setupToolbar(_toolbar, true, null);
    // Two base-class setup calls: one for the top toolbar, one for the bottom navigation together
    // with the logo image and title.
    setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);

    setPageName(page);
    isVisible = true;

    Intent intent = getIntent();
    pageCd = intent.getStringExtra(EXTRA_CD);
    // Comparing from the constant side also handles a missing extra, where pageCd is null.
    if ("livetv".equals(pageCd)) {
      Log.i(TAG, "onCreate, disableBackButton");
      disableBackButton();
    }

    galleriesGridFragment =
        (GalleriesGridFragment) getSupportFragmentManager().findFragmentById(R.id.galleriesgrid_fragment);
    videosGridFragment =
        (VideosGridFragment) getSupportFragmentManager().findFragmentById(R.id.videosgrid_fragment);
    linearTVPlayerFragment = (LinearTVPlayerFragment) getSupportFragmentManager().findFragmentById(
        R.id.lineartvplayer_fragment);

    if (isContent) {
      // Only one grid is visible at a time; the other fragment stays in place but hidden.
      getSupportFragmentManager().beginTransaction().hide(galleriesGridFragment).commit();
    }
    else {
      getSupportFragmentManager().beginTransaction().hide(videosGridFragment).commit();
    }

    KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
    User user = app.getUser();
    String ktyid = null;
    String acc = null;
    // Without a signed-in user both ids stay null and are sent as null.
    if(user != null){
      ktyid = user.getKtyid();
      acc = user.getAcc();
    }
    loadSelection(ktyid, acc, pageCd);
  }

  @Override public void onResume() {
    super.onResume();
    Log.i(TAG, "onResume");
    isVisible = true;
    setPageName(page);

    if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
    AudioPlayerApp.mainMenuHasNowPlayingItem = false;
  }

  @Override public void onPause() {
    super.onPause();
    isVisible = false;
    // Playback from this screen is stopped whenever it leaves the foreground; onStop repeats the
    // same stop.
    if (AudioPlayerApp.musicService != null) {
      AudioPlayerApp.musicService.stopMusicPlayer();
    }
  }

  @Override public void onStop() {
    super.onStop();
    Log.i(TAG, "onStop");
    isVisible = false;
    if (AudioPlayerApp.musicService != null) {
      AudioPlayerApp.musicService.stopMusicPlayer();
    }
  }

  /**
   * A new intent to the running instance only stops playback; its cd is not read, so the page
   * keeps its current selection.
   */
  @Override public void onNewIntent(Intent intent) {
    Log.i(TAG, "onNewIntent ");
    if (AudioPlayerApp.musicService != null) {
      AudioPlayerApp.musicService.stopMusicPlayer();
    }
  }

  /**
   * @name Load dynamic data
   */
  //region Load dynamic data

  public void reloadPageContent() {
    if (!isVisible)
      return;
    Intent intent = new Intent(this, SelectionActivity.class);
    intent.putExtra(EXTRA_CD, pageCd);
    Log.i(TAG, "reloadPageContent");
    startActivity(intent);
  }

  //endregion Load dynamic data

  /**
   * @name Button Actions
   */
  //region Button Actions
  public void closeFullscreenPlayer(View view) {
    Log.i(TAG, "closeFullscreenPlayer");
    // Forwards the clicked view to the player fragment, which does the closing.
    linearTVPlayerFragment.closeFullscreenPlayer(view);
  }

  //endregion Button Actions

  /**
   * @name Load data
   */
  //region Load data
  public void loadSelection(final String ktyId, final String acc, final String cd) {

    Log.i(TAG, "loadSelection for ktyid " + ktyId);
    // The same isContent switch picks which grid shows its loading state, matching the one left
    // visible in onCreate.
    if (isContent) {
      videosGridFragment.setLoading();
    }
    else {
      galleriesGridFragment.setLoading();
    }
    VideoAPIManager.loadSelection(ktyId, acc, cd, new VideoAPIManager.VideoCategoryLoaderListener() {
      @Override public void onFailure(final Error error) {
        Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadSelection onFailure");
        runOnUiThread(new Runnable() {
          @Override public void run() {
            Toast.makeText(SelectionActivity.this, (error != null ? error.getMessage() : "Unable to load selection data"),
                Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override public void onSuccess(ArrayList<VideoCategoryItem> results) {
        Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadSelection onSuccess");
        // Only the first category is displayed; null or empty results leave the grid in its
        // loading state.
        if (results != null && results.size() > 0) {
          _series = results.get(0);
          runOnUiThread(new Runnable() {
            @Override public void run() {
              displayResults(_series);
            }
          });
        }
      }
    }, this);
  }

  //endregion Load data

  /**
   * @name Display Data
   */
  //region Display Data
  public void displayResults(VideoCategoryItem series) {
    Log.i(TAG, "displayResults, series name = " + series.getNm());
    String pageName = getResources().getString(R.string.analytics_page_name_selection);
    GoogleAnalyticsHelper.trackPageview(this, pageName);
    // The category name may contain HTML entities; fromHtml turns it into plain text for the grid
    // title.
    String title = Html.fromHtml(series.getNm()).toString();
    if (isContent) {
      // A category without media items still gets its title, shown over an empty grid.
      if (series.getMediaItems() == null) {
        Log.e(TAG, "displayResults, no results");
        videosGridFragment.setOnlineShowGrid(title, new ArrayList<MediaItem>());
      }
      else {
        videosGridFragment.setOnlineShowGrid(title, new ArrayList<MediaItem>(Arrays.asList(series.getMediaItems())));
      }
    }
    else {
      galleriesGridFragment.setOnlineShowGrid(title, new ArrayList<VideoCategoryItem>(Arrays.asList(series.getVideoCategoryItems())));
    }
  }

  //endregion Display Data

  @Override public void playLinearTV(MediaItem mediaItem) {
    // The track has to be loaded into the player fragment before playLinearTV starts it; null is
    // passed because no clicked view is involved.
    linearTVPlayerFragment.loadTrack(mediaItem);
    linearTVPlayerFragment.playLinearTV(null);
  }

  @Override public void onClosePlayer() {
    // Closing the player needs no work here beyond logging.
    Log.i(TAG, "onClosePlayer");
  }
}
