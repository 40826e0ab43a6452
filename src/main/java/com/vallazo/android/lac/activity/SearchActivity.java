/*
 * Runs a gallery search and shows the children of the first category returned in a
 * GalleriesGridFragment. Pressing the keyboard's search action, or calling search directly, reads
 * the query and calls loadResults. loadResults passes the stored user's acc value to
 * VideoAPIManager.searchGalleries and posts displayResults to the UI thread. isVisible is true
 * from onResume until onPause and limits when reloadPageContent acts. onResume also resets the
 * shared audio service and clears the now-playing flag.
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
import com.vallazo.android.lac.fragment.GalleriesGridFragment;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchActivity extends BaseActivity {
	private static final String TAG = "SearchActivity";
	private static final String page = "search";
	/**
	 * Looked up by fragment id after setContentView, so it exists before any search runs.
	 */
	private GalleriesGridFragment galleriesGridFragment;
	/**
	 * Holds the first category from the latest successful search; it is written in the callback
	 * and read by the runnable posted from there.
	 */
	private VideoCategoryItem _series = null;
	Boolean isVisible = false;

	@BindView(R.id.input_search)
	EditText _searchText;
	@BindView(R.id.navigation)
	BottomNavigationView _bottomToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ButterKnife.bind(this);
		setupToolbar(_bottomToolbar);

		isVisible = true;

		setPageName(page);

		galleriesGridFragment = (GalleriesGridFragment) getSupportFragmentManager().findFragmentById(R.id.galleriesgrid_fragment);

		_searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is consumed; any other action returns false, so the
				// default editor handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(null);
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		isVisible = true;
		// The static service may be null, and reset is called only when it is set.
		PlayAudioService musicService = AudioPlayerApp.musicService;
		if (musicService != null) {
			musicService.reset();
		}
		AudioPlayerApp.mainMenuHasNowPlayingItem = false;
		setPageName(page);
		_searchText.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onBackPressed() {
		home();
	}

	public void cancel(View view) {
		this.finish();
	}

	/**
	 * The view argument is not read, which is why the editor listener can pass null.
	 */
	public void search(View view) {
		String q = _searchText.getText().toString();
		Log.i(TAG, "search, q = " + q);

		loadResults(q);

		// The keyboard is hidden only when some view has focus, because the window token comes
		// from that focused view.
		if (getCurrentFocus() != null && getApplicationContext() != null) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void loadResults(String q) {
		// A null query stops here, but an empty string is still sent to the search call.
		if (q == null) {
			Log.e(TAG, "loadResults no q");
			return;
		}

		User user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
		// acc is null when no user is stored.
		String acc = (user != null) ? user.getAcc() : null;

		Log.i(TAG, "loadResults for q " + q);

		galleriesGridFragment.setLoading();

		VideoAPIManager.searchGalleries(q, acc, new VideoAPIManager.VideoCategoryLoaderListener() {
			@Override
			public void onSuccess(final ArrayList<VideoCategoryItem> videoCategories) {
				Log.i(TAG, "loadResults onSuccess");
				Log.i(TAG, "loadResults onSuccess, size " + videoCategories.size());

				// An empty or null list never reaches displayResults; when several categories
				// return, only index 0 is shown.
				if ((videoCategories != null) && (videoCategories.size() > 0)) {
					_series = videoCategories.get(0);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayResults(_series);
						}
					});
				}
			}

			@Override
			public void onFailure(final Error error) {
				Log.e(TAG, "loadResults onFailure");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Uses the error's message when an error is given, otherwise a fixed text.
						Toast.makeText(SearchActivity.this, (error != null) ? error.getMessage() : "Unable to load search results", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, this);
	}

	public void displayResults(VideoCategoryItem series) {
		Log.i(TAG, "displayResults for " + series.getNm());
		GoogleAnalyticsHelper.trackPageview(this, getResources().getString(R.string.analytics_page_name_search));
		// Copies the array of child categories into a new ArrayList and passes an empty string as
		// the first argument.
		galleriesGridFragment.setOnlineShowGrid("", new ArrayList<>(Arrays.asList(series.getVideoCategoryItems())));
	}

	public void reloadPageContent() {
		// While the activity is paused nothing is started; otherwise a fresh SearchActivity is
		// launched on top of this one.
		if(!isVisible)
			return;
		Intent intent = new Intent(this,SearchActivity.class);
		Log.i(TAG, "reloadPageContent");
		startActivity(intent);
	}
}
