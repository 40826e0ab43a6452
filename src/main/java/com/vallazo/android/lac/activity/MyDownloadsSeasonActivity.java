/*
 * Shows the downloaded seasons of one series, as read from local storage, and a pending-downloads
 * bar whose height depends on whether DownloadService still has episodes queued. The series name
 * and edit flag come from the launching intent. onResume rebuilds the season list and reapplies
 * edit mode. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reacts to download events by restarting this activity with the same extras. The isVisible flag,
 * true between onResume and onPause, keeps those restarts from firing while the page is in the
 * background.
 */
package com.vallazo.android.lac.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.fragment.OfflineSeasonListFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.DownloadService;
import com.vallazo.android.lac.services.PlayAudioService;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

// Downloads list activity

public class MyDownloadsSeasonActivity extends BaseActivity {
  public static final String TAG = "MyDownloadsSeasonAct";

  @BindView(R.id.toolbar) public Toolbar _toolbar;
  /**
   * The series name from the "gallerycd" extra. It is passed to the download scan and carried into
   * the intent when the page restarts.
   */
  public String _seriesNm;
  public Boolean isEdit = false;
  public OfflineSeasonListFragment offlineSeasonListFragment;
  public PendingDownloadsFragment pendingDownloadsFragment;

  /**
   * Set in onCreate and onResume and cleared in onPause. reloadPageContent does nothing while it
   * is false.
   */
  public Boolean isVisible = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.i(TAG, "onCreate");
    setContentView(R.layout.activity_mydownloadsseason);
    ButterKnife.bind(this);

    _isOffline = true;
    isVisible = true;

    setupToolbar(_toolbar, true,
        null);

    _seriesNm = getIntent().getStringExtra("gallerycd");
    isEdit = getIntent().getBooleanExtra("isedit", false);

    FragmentManager fragMgr = getSupportFragmentManager();
    offlineSeasonListFragment = (OfflineSeasonListFragment) fragMgr.findFragmentById(R.id.offlineseasonlist_fragment);
    pendingDownloadsFragment = (PendingDownloadsFragment) fragMgr.findFragmentById(R.id.pendingdownloads_fragment);

    // Sizes the pending bar once the fragments are found. onResume repeats this, so the bar
    // follows the queue state whenever the page returns.
    updatePendingDownloadsFragment();

    LocalBroadcastManager
        .getInstance(getApplicationContext())
        .registerReceiver(downloadReceiver, new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));
  }

  @Override public void onResume() {
    super.onResume();

    Log.i(TAG, "onResume");
    isVisible = true;

    // Reset music service
    PlayAudioService ps = AudioPlayerApp.musicService;
    if (ps != null) {
      ps.reset();
    }
    AudioPlayerApp.mainMenuHasNowPlayingItem = false;

    loadSeasonsFromLocal(_seriesNm);

    // The intent built by reloadPageContent carries the current isEdit, so edit mode survives a
    // restart of the page.
    isEdit = getIntent().getBooleanExtra("isedit", false);
    Log.i(TAG, "onResume, isEdit " + isEdit);
    if (isEdit) {
      offlineSeasonListFragment.edit(null);
    }

    updatePendingDownloadsFragment();
  }

  @Override public void onPause() {
    super.onPause();

    isVisible = false;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
  }

  /**
   * The action name arrives in an extra, not as the intent action. A missing extra is ignored.
   * Season, series and pending events all restart the page. A failure only resizes the pending
   * bar, and shows a toast when the reason extra is the out-of-space value.
   */
  public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");
      if (action == null) return;

      if (action.equals("com.vallazo.android.katapy.action.SEASON_UNAVAILABLE")) {
        reloadPageContent();
      }
      else if (action
          .equals("com.vallazo.android.katapy.action.SEASON_AVAILABLE")) {
        reloadPageContent();
      }
      else if (action
          .equals("com.vallazo.android.katapy.action.SEASON_UNAVAILABLE")) {
        reloadPageContent();
      }
      else if (action
          .equals("com.vallazo.android.katapy.action.SERIES_AVAILABLE")) {
        reloadPageContent();
      }
      else if (action
          .equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {
        reloadPageContent();
      }
      else if (action
          .equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
        String failureReason = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
        refreshPendingDownloads(MyDownloadsSeasonActivity.this);

        if ("com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE".equals(failureReason)) {
          // The toast is posted to the UI thread rather than shown directly from the receiver.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              Toast.makeText(getApplicationContext(), "Insufficient space, download failed.", Toast.LENGTH_SHORT).show();
            }
          });
        }
      }

      Log.i(TAG, "local broadcast received " + action);
    }
  };

  public static void refreshPendingDownloads(final MyDownloadsSeasonActivity activity) {
    activity.updatePendingDownloadsFragment();
  }

  /**
   * Collapses the bar to 0 dp when there is no DownloadService or it reports zero episodes.
   * Otherwise it shows the bar at 56 dp.
   */
  private void updatePendingDownloadsFragment() {
    DownloadService downloadService = AudioPlayerApp.downloadService;
    if (downloadService == null || downloadService.getTotalEpisodes() == 0) {
      updatePendingDownloadsFragmentHeight(0);
    } else {
      updatePendingDownloadsFragmentHeight(56);
    }
  }

  private void updatePendingDownloadsFragmentHeight(int height) { // dp

    // Does nothing before the fragment has created its view.
    if (pendingDownloadsFragment != null && pendingDownloadsFragment.getView()!=null) {
      ViewGroup.LayoutParams params = pendingDownloadsFragment.getView().getLayoutParams();
      // Converts the height from dp to pixels
      params.height = (int) (height * getResources().getDisplayMetrics().density + 0.5f);
      pendingDownloadsFragment.getView().setLayoutParams(params);
    }
  }

  public void edit(View v) {
    offlineSeasonListFragment.edit(v);
    isEdit = true;
  }

  public void cancel(View v) {
    offlineSeasonListFragment.cancel(v);
    isEdit = false;
  }

  public void showAll(View v) {
    offlineSeasonListFragment.showAll(v);
  }

  /**
   * Loads data from local
   */

  public void loadSeasonsFromLocal(String seriesNm) {

    DownloadService downloadService = AudioPlayerApp.downloadService;

    if (downloadService==null) return;

    ArrayList<VideoCategoryItem> list = new ArrayList<VideoCategoryItem>();

    File[] fileList = downloadService.scanDownloadedSeasons(seriesNm);

    if (fileList == null) {
      // The title is the series name upper-cased after a slash, so "abc" becomes "/ ABC".
      String title = "/ " + seriesNm.toUpperCase();
      offlineSeasonListFragment.setSeasonList(title, seriesNm, list);
      return;
    }

    // Sort
    ArrayList<String> listOfValues = new ArrayList<String>();

    for (File seasonDir : fileList) {
      // Season directories have encoded names
      if (seasonDir.isDirectory()) {
        Log.i(TAG, "loadSeasonsFromLocal " + seasonDir.getName());
        listOfValues.add(AudioPlayerApp.downloadService.textDecode(seasonDir.getName()));
      }
    }

    Collections.sort(listOfValues, Collator.getInstance(new Locale("en")));
    Collections.reverse(listOfValues);

    for (String seasonNm : listOfValues) {
      Log.i(TAG, "loadSeasonsFromLocal " + seasonNm);
      VideoCategoryItem videoCategoryItem = new VideoCategoryItem();
      videoCategoryItem.setNm(seasonNm);
      videoCategoryItem.setSeriesNm(seriesNm);
      list.add(videoCategoryItem);
    }

    String title = "/ " + seriesNm.toUpperCase();
    offlineSeasonListFragment.setSeasonList(title, seriesNm, list);
  }

  // Handles user back press
  @Override public void onBackPressed() {
    Log.i(TAG, "onBackPressed");
    offlineSeasonListFragment.cancel(null);
  }

  /**
   * Restarts the page by launching a fresh copy with the same series and edit flag, then finishing
   * this one. It is skipped when the page is not visible or has no series name.
   */
  public void reloadPageContent() {

    if (!isVisible) {
      return;
    }

    if (_seriesNm == null) return;

    // Open list activity
    Intent i = new Intent(this, MyDownloadsSeasonActivity.class);
    i.putExtra("gallerycd", _seriesNm);
    i.putExtra("isedit", isEdit);
    startActivity(i);
    finish();

    updatePendingDownloadsFragment();
  }
}
