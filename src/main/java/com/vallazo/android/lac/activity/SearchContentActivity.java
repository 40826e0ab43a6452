/*
 * Lets the user type a query and shows the matching videos in a grid fragment. Pressing the
 * keyboard's search action, or a view wired to search, reads the text field. It then asks
 * VideoAPIManager.searchContents for results, using the signed-in account if there is one. On
 * success the media items of the first returned category go to the grid, and a failure shows a
 * toast. The isVisible flag is set in onCreate and onResume, cleared in onPause, and gates
 * reloadPageContent. Resuming also resets the shared music service, clears the now-playing flag
 * and focuses the search field.
 */
package com.vallazo.android.lac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Activity for Search Content
 */
public class SearchContentActivity extends BaseActivity {

  public static final String TAG = "SearchContentActivity";
  public static final String page = "search";

  public VideosGridFragment videosGridFragment;
  public VideoCategoryItem _series = null;

  public Boolean isVisible = false;

  @BindView(R.id.input_search) public EditText _searchText;
  @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_searchcontent);
    ButterKnife.bind(this);
    setupToolbar(_bottomToolbar);

    isVisible = true;
    setPageName(page);

    // The fragment is looked up from the layout, not created here, so activity_searchcontent must
    // declare it with this id; every loading and display call goes through it.
    videosGridFragment =
        (VideosGridFragment) getSupportFragmentManager().findFragmentById(R.id.videosgrid_fragment);

    // run the search when the keyboard's search action is pressed
    _searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false so the text view's default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          search(null);
          return true;
        }
        return false;
      }
    });
  }

  @Override public void onPause() {
    super.onPause();
    isVisible = false;
  }

  @Override public void onResume() {
    super.onResume();
    Log.i(TAG, "onResume");
    isVisible = true;
    setPageName(page);

    // musicService is a static that may not exist yet, hence the null check; the shared service is
    // reset each time this screen returns to the foreground.
    if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
    AudioPlayerApp.mainMenuHasNowPlayingItem = false;

    // Focusing the field on every resume sends typing straight to the search box.
    _searchText.requestFocus();
  }

  /**
   * @name Load dynamic data
   */
  //region Load dynamic data

  public void reloadPageContent() {
    // A reload request while paused is dropped instead of starting a new screen in the background.
    if (!isVisible)
      return;
    // Starts a fresh instance of this activity with no extras; nothing from the current query is
    // passed on.
    Intent intent = new Intent(this, SearchContentActivity.class);
    Log.i(TAG, "reloadPageContent");
    startActivity(intent);
  }

  //endregion Load dynamic data

  @Override public void onBackPressed() {
    home();
  }

  /**
   * @name Button Actions
   */
  //region Button Actions
  public void search(View view) {

    // The view argument is not read, so the editor listener's search(null) behaves like a button
    // tap.
    String q = _searchText.getText().toString();
    Log.i(TAG, "search, q = " + q);
    loadResults(q);

    InputMethodManager imm =
        (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the keyboard after the request has started; the window token comes from whichever view
    // has focus, normally the search field.
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public void cancel(View view) {
    finish();
  }
  //endregion Button Actions

  /**
   * @name Load data
   */
  //region Load data
  public void loadResults(final String q) {

    // getText().toString() on the field does not give null, so this guard matters only for direct
    // callers; an empty string is still sent as a query.
    if (q == null) {
      Log.e(TAG, "loadResults no q");
      return;
    }

    KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
    User user = app.getUser();
    // With no signed-in user, acc stays null and the search is sent without an account.
    String acc = (user != null ? user.getAcc() : null);

    Log.i(TAG, "loadResults for q " + q);
    // The grid shows its loading state before the request; only displayResults replaces it, so
    // after a failure the toast appears over the loading grid.
    videosGridFragment.setLoading();

    VideoAPIManager.searchContents(q, acc, new VideoAPIManager.VideoCategoryLoaderListener() {
      @Override public void onFailure(final Error error) {
        Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadHistory onFailure");
        // Listener callbacks may arrive off the main thread, so the toast is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            Toast.makeText(SearchContentActivity.this, (error != null ? error.getMessage() : "Unable to load search results"),
                Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override public void onSuccess(ArrayList<VideoCategoryItem> results) {
        Log.i(TAG, "loadResults onSuccess");
        Log.i(TAG, "loadResults onSuccess " + (results != null ? results.size() : 0));
        // Only the first category of the response is displayed; a null or empty list leaves the
        // screen as it is.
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
    Log.i(TAG,
        "displayResults for " + series.getNm() + " with " + series.getMediaItems().length + " results");
    // The search page view is recorded each time results are shown, not when the screen opens.
    String pageName = getResources().getString(R.string.analytics_page_name_search);
    GoogleAnalyticsHelper.trackPageview(this, pageName);
    // The grid gets an empty title; the category's item array is wrapped by Arrays.asList and
    // copied into a new ArrayList, so the category has to carry a non-null item array.
    videosGridFragment.setOnlineShowGrid("", new ArrayList<MediaItem>(Arrays.asList(series.getMediaItems())));
  }

  //endregion Display Data
}
