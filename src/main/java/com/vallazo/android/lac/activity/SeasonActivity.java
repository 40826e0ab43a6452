/*
 * Shows one season of the show held by the application: the show's header image and the season's
 * list of audio tracks. onCreate takes the season code from the "seasoncd" extra and finds that
 * season among the current show's child categories. It draws the show's thumbnail and asks
 * VideoAPIManager.loadVideos for the season's feed, whose tracks go to the audio list fragment. A
 * global layout listener sizes the header image to the full screen width and 7/25 of that width in
 * height.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.AudioListFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

/**
 * Activity for Season Screen
 */
public class SeasonActivity extends BaseActivity {

  public static final String TAG = "SeasonActivity";

  @BindView(R.id.linearLayout) public LinearLayout _linearLayout;
  @BindView(R.id.image_display) public ImageView imageView;
  @BindView(R.id.toolbar) public Toolbar _toolbar;

  public AudioListFragment audioListFragment;

  public VideoCategoryItem _series = null;
  public VideoCategoryItem _season = null;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_season);
    ButterKnife.bind(this);
    setupToolbar(_toolbar, true, null);

    Intent intent = getIntent();
    String seasonCd = intent.getStringExtra("seasoncd");
    KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
    // The show must already be stored in the application before this screen opens, since
    // getCurrentSeason reads its seasons straight away.
    _series = app.getCurrentShow();
    _season = getCurrentSeason(_series, seasonCd);

    audioListFragment = (AudioListFragment) getSupportFragmentManager().findFragmentById(
        R.id.audiolist_fragment);

    // Image and track loading start together; the image does not wait for the tracks.
    displaySeries(_series);
    loadTracks(seasonCd);

    // This listener fires on every layout pass of the tree; the early return in resizeImageView
    // keeps its own layout change from repeating.
    imageView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            resizeImageView();
          }
        });
  }

  /**
   * @name Load data
   */
  //region Load data
  public void loadTracks(final String seasonCd) {

    // Without a code, or with one of no season of the show, there is nothing to load.
    if (seasonCd == null || _season == null) {
      Log.e(TAG, "loadTracks no season " + seasonCd);
      return;
    }

    Log.i(TAG, "loadTracks seasonCd " + seasonCd);

    // The season's feed names what to fetch; seasonCd itself is used only for the guard, the log
    // and the error toast.
    VideoAPIManager.loadVideos(_season.getFeed(), new VideoAPIManager.VideoLoaderListener() {
      @Override public void onFailure(final Error error) {
        Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadTracks onFailure");
        runOnUiThread(new Runnable() {
          @Override public void run() {
            Toast.makeText(SeasonActivity.this, (error != null ? error.getMessage() : "Unable to load tracks for season " + seasonCd),
                Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override public void onSuccess(ArrayList<MediaItem> tracks) {
        Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadTracks onSuccess");
        // A null or empty track list leaves the audio list untouched.
        if (tracks != null && tracks.size() > 0) {
          displayTracks(tracks);
        }
      }
    }, this);
  }
  //endregion Load data

  /**
   * @name Display Data
   */
  //region Display Data
  public void displaySeries(VideoCategoryItem series) {
    Log.i(TAG, "displaySeries " + series.getNm());
    // Html.fromHtml decodes HTML entities in the stored URL, for example &amp; back to &, before
    // Glide loads it.
    String imageURL = Html.fromHtml(series.getImgthumb()).toString();
    // Loaded as a bitmap into a plain target and set on the image view by hand once it is ready.
    Glide.with(this).load(imageURL).asBitmap().into(new SimpleTarget<Bitmap>() {
      @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        imageView.setImageBitmap(resource);
      }
    });
  }

  public void displayTracks(ArrayList<MediaItem> tracks) {
    Log.i(TAG, "displayTracks count = " + tracks.size());
    audioListFragment.setAudioList(tracks);
  }

  /**
   * Linear scan that returns the first child category whose code equals seasonCdParam; a null code
   * or no match returns null, which loadTracks treats as nothing to load.
   */
  private VideoCategoryItem getCurrentSeason(VideoCategoryItem series, String seasonCdParam) {
    for (VideoCategoryItem season : series.getVideoCategoryItems()) {
      if (season.getCd().equals(seasonCdParam)) {
        return season;
      }
    }
    return null;
  }

  private void resizeImageView() {
    Log.i(TAG, "resizeImageView");
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int screenWidth = size.x;
    // The integer arithmetic happens before the float conversion: a 1080-pixel screen gives 1080 *
    // 7 = 7560, then 7560 / 25 = 302, stored as 302.0.
    float desiredHeightFloat = screenWidth * 7 / 25;
    // Once the height already matches, nothing is set, so the layout request from setLayoutParams
    // does not set off this method again and again.
    if (desiredHeightFloat == imageView.getHeight()) {
      return;
    }
    params.width = screenWidth;
    params.height = (int) desiredHeightFloat;
    imageView.setLayoutParams(params);
  }
  //endregion Display Data
}
