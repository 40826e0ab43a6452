/*
 * Runs the offline downloads screen. onCreate binds the views, finds the grid, slider and
 * pending-download fragments in the layout, sizes the pending strip and fills the grid (and maybe
 * the slider) from files found by the download service. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, reacts to download-service messages by rebuilding the screen
 * or resizing the strip. isVisible and isEdit are shared state: the first gates rebuilds, and the
 * second is passed to the rebuilt instance as the "isedit" extra.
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
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.GalleriesGridFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.fragment.ViewPagerFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MyDownloadsActivity extends BaseActivity {

    public static final String TAG = "MyDownloadsActivity";

    @BindView(R.id.toolbar)
    public Toolbar _toolbar;

    @BindView(R.id.scrollView)
    public ScrollView _scrollView;

    /**
     * Set true in onCreate and onResume and false in onPause; reloadPageContent returns early
     * while it is false, so broadcasts that arrive while the screen is in the background do not
     * restart it.
     */
    public Boolean isVisible = false;
    /**
     * Follows the grid's edit mode through edit and cancel, so that a rebuild through
     * reloadPageContent reopens in the same mode.
     */
    public Boolean isEdit = false;

    public GalleriesGridFragment galleriesGridFragment;
    public ViewPagerFragment viewPagerFragment;
    public PendingDownloadsFragment pendingDownloadsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.activity_mydownloads);
        ButterKnife.bind(this);
        isVisible = true;
        _isOffline = true;
        setupToolbar(_toolbar, false, null);

        isEdit = getIntent().getBooleanExtra("isedit", false);

        // The fragments come from the layout set above and must be found before the next two
        // calls, which use them.
        galleriesGridFragment = (GalleriesGridFragment) getSupportFragmentManager().findFragmentById(R.id.galleriesgrid_fragment);
        viewPagerFragment = (ViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.viewpager_fragment);
        pendingDownloadsFragment = (PendingDownloadsFragment) getSupportFragmentManager().findFragmentById(R.id.pendingdownloads_fragment);

        updatePendingDownloadsFragment();
        loadSeriesFromLocal();
        _scrollView.fullScroll(View.FOCUS_UP);
        _scrollView.smoothScrollTo(0, -100);

        // The receiver stays registered while paused because it is removed only in onDestroy;
        // isVisible is what stops rebuilds in that state.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                downloadServiceReceiver, new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadServiceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        isVisible = true;
        // The player is reset every time this screen comes to the front.
        if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        // Read again here so that an instance started by reloadPageContent with isedit true puts
        // the grid back into edit mode; the grid's edit gets a null view in that case.
        isEdit = getIntent().getBooleanExtra("isedit", false);
        Log.i(TAG, "onResume, isEdit " + isEdit);
        if (isEdit)
        {
            galleriesGridFragment.edit(null);
        }

        // Done on each return because the number of pending episodes may have changed while the
        // screen was hidden.
        updatePendingDownloadsFragment();
    }


    /**
     * Refreshes by starting a new instance of this activity, carrying the current edit state, in
     * place of this one.
     */
    public void reloadPageContent(){
        if (!isVisible) return;
        Intent intent = new Intent(MyDownloadsActivity.this, MyDownloadsActivity.class);
        Log.i(TAG, "reloadPageContent, isEdit = " + isEdit);
        intent.putExtra("isedit", isEdit);
        // Starting the new instance and then finishing this one leaves a single copy of the
        // screen, rebuilt from scratch by onCreate.
        startActivity(intent);
        finish();
    }

    /**
     * Clears isEdit after the grid leaves edit mode, so a later rebuild starts outside edit mode.
     */
    public void cancel(View v) {
        galleriesGridFragment.cancel(v);
        isEdit = false;
    }

    /**
     * Sets isEdit after the grid enters edit mode, so a later rebuild keeps it.
     */
    public void edit(View v) {
        galleriesGridFragment.edit(v);
        isEdit = true;
    }

    public BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");
            // Broadcasts without the message extra are ignored.
            if (message == null) return;

            // Season, series and pending messages rebuild the whole screen; a download failure
            // only resizes the pending strip.
            if (message.equals("com.vallazo.android.katapy.action.SEASON_UNAVAILABLE")) {
                reloadPageContent();
            }
            else if (message.equals("com.vallazo.android.katapy.action.SEASON_AVAILABLE")) {
                reloadPageContent();
            }
            else if (message.equals("com.vallazo.android.katapy.action.SEASON_UNAVAILABLE")) {
                reloadPageContent();
            }
            else if (message.equals("com.vallazo.android.katapy.action.SERIES_AVAILABLE")) {
                reloadPageContent();
            }
            else if (message.equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {
                reloadPageContent();
            }
            else if (message.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
                // The second extra holds the failure reason; only the out-of-space reason shows a
                // toast.
                String failureReason = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
                refreshPendingDownloadsFragment(MyDownloadsActivity.this);

                if ("com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE".equals(failureReason)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Insufficient space, download failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            Log.i(TAG, "local broadcast received " + message);
        }

    };

    /**
     * Static entry point that lets the receiver's code, or other code holding the activity, resize
     * the pending strip.
     */
    public static void refreshPendingDownloadsFragment(MyDownloadsActivity activity) {
        activity.updatePendingDownloadsFragment();
    }

    /**
     * The strip is 56 dp high while the service reports a non-zero episode total, and 0 dp, which
     * hides it, when there are none or the service is null.
     */
    private void updatePendingDownloadsFragment() {
        if (AudioPlayerApp.downloadService != null) {
            int total = AudioPlayerApp.downloadService.getTotalEpisodes();

            if (total != 0) {
                updatePendingDownloadsFragmentHeight(56);
            }
            else {
                updatePendingDownloadsFragmentHeight(0);
            }
        }
        else {
            updatePendingDownloadsFragmentHeight(0);
        }
    }

    /**
     * Takes dp. The +0.5f rounds to the nearest pixel.
     * Skipped until the fragment has a view.
     */
    private void updatePendingDownloadsFragmentHeight(int height) {
        // Nothing happens until the fragment exists and has a view.
        if (pendingDownloadsFragment != null) {
            if (pendingDownloadsFragment.getView() != null) {
                // The view's own params object is changed and set back so the new height is
                // applied. For example, 56 dp at density 1.33 gives 74.48, and adding 0.5 and
                // truncating gives 74 px.
                ViewGroup.LayoutParams params = pendingDownloadsFragment.getView().getLayoutParams();
                // Converts the height from dp to pixels
                params.height = (int) (height * getResources().getDisplayMetrics().density + 0.5f);
                pendingDownloadsFragment.getView().setLayoutParams(params);
            }
        }
    }

    public void loadSeriesFromLocal() {

        // Without the download service nothing is loaded, and the grid is left as it was.
        if (AudioPlayerApp.downloadService == null) return;

        ArrayList<VideoCategoryItem> galleryItems = new ArrayList<VideoCategoryItem>();
        File[] seriesDirs = AudioPlayerApp.downloadService.scanDownloadedSeries();
        // Arrays.asList is backed by the array, so reversing the list reorders seriesDirs itself,
        // and the loop below walks the directories in reverse scan order.
        java.util.List seriesDirsList = Arrays.asList(seriesDirs);
        Collections.reverse(seriesDirsList);

        // populate from local
        for (File dir : seriesDirs) {

            // directory will contain other subdirectories which we want to ignore
            if (!dir.isDirectory() || dir.getName().equals("instant-run") || dir.getName().equals("posters") || dir.getName().equals("imageslider"))
                continue;

            Log.i(TAG, dir.getName());
            // Directory names are stored encoded; textDecode gives the series name, the only field
            // set on each grid item.
            String seriesName = AudioPlayerApp.downloadService.textDecode(dir.getName());
            VideoCategoryItem galleryItem = new VideoCategoryItem();
            galleryItem.setNm(seriesName);
            galleryItems.add(galleryItem);
        }

        // Called even when the list is empty, so the grid always gets the offline title.
        galleriesGridFragment.setOfflineShowGrid("/ AVAILABLE OFFLINE", galleryItems);

        // The slider is filled from local posters only when no recommended gallery is loaded.
        if (viewPagerFragment != null && KatapyChannelApplication.getInstance(this).getRecommendedGallery() == null) {
            File[] sliderPosters = AudioPlayerApp.downloadService.scanSliderPosterFiles();
            if (sliderPosters.length > 0) {

                VideoCategoryItem tempRecommendedGallery = new VideoCategoryItem();
                ArrayList<MediaItem> mediaItems = new ArrayList<>();

                for (File file : sliderPosters) {
                    MediaItem mediaItem = new MediaItem();
                    String id = file.getName();
                    // The name left after removing the case-sensitive ".PNG" must be a number. For
                    // example, "123.PNG" gives id 123, while any other name makes new Long throw
                    // NumberFormatException and stops the load.
                    id = id.replace(".PNG","");

                    mediaItem.setId(new Long(id));
                    mediaItems.add(mediaItem);
                }

                tempRecommendedGallery.setVideocount(mediaItems.size());
                tempRecommendedGallery.setMediaItems(mediaItems.toArray(new MediaItem[0]));
                // Once stored, the gallery is no longer null, so later calls skip this block.
                KatapyChannelApplication.getInstance(this).setRecommendedGallery(tempRecommendedGallery);
                viewPagerFragment.loadData();
            }
        }
    }

}
