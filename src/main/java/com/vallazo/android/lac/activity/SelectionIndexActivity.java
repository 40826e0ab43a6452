/*
 * Shows a selection index screen. On creation it reads the signed-in user's ktyid and acc and the
 * page code from the launching intent, then asks VideoAPIManager for the list of top-level
 * galleries. That list goes to the galleries fragment, and the first two galleries with a feed are
 * then fetched at once. Each gallery is fetched either as a video list or, for any other feed
 * type, as a list of sub-galleries, and results are shown through the fragment on the main thread.
 * Music from AudioPlayerApp.musicService is stopped whenever the screen pauses, stops or receives
 * a new intent.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.vallazo.android.lac.fragment.GalleriesListFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.ScrollViewCustom;

import java.util.ArrayList;

public class SelectionIndexActivity extends BaseActivity {

    /**
     * Intent extra key for the page code passed to loadSelectionIndex; if the extra is absent,
     * pageCd is null and is sent as such.
     */
    public static final String EXTRA_CD = "cd";

    public static final String TAG = "SelectionIndexActivity";
    /**
     * Page name reported through setPageName in onCreate and again on every resume.
     */
    public static final String page = "selectionIndex";

    @BindView(R.id.toolbar)
    public Toolbar _toolbar;

    @BindView(R.id.navigation)
    public BottomNavigationView _bottomToolbar;

    @BindView(R.id.topLogoView)
    public ImageView _topLogoView;

    @BindView(R.id.logoTitleView)
    public AppCompatTextView _logoTitleView;

    @BindView(R.id.progress_spinner)
    public ProgressBar progressSpinner;

    @BindView(R.id.scrollView)
    public ScrollViewCustom _scrollView;

    /**
     * Looked up from the layout in onCreate, not created here; every row display in this class
     * goes through it.
     */
    public GalleriesListFragment galleriesListFragment;

    /**
     * Holds the top-level galleries from the last successful non-empty load and stays null until
     * then; loadGalleries iterates this field, which is the same list it is handed.
     */
    public ArrayList<VideoCategoryItem> _videoCategoryItems = null;

    /**
     * True from onCreate or onResume until the next onPause or onStop.
     */
    public Boolean isVisible = false;
    public String pageCd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.activity_selectionindex);
        // Binding must come after setContentView so the annotated views exist; both setupToolbar
        // calls below read bound fields.
        ButterKnife.bind(this);

        setupToolbar(_toolbar, true, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);

        isVisible = true;
        setPageName(page);

        Intent intent = getIntent();
        pageCd = intent.getStringExtra(EXTRA_CD);

        galleriesListFragment = (GalleriesListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.gallerieslist_fragment);
        // Without a signed-in user, ktyid stays null and loadSelectionIndex returns without a
        // request, leaving the screen empty.
        String ktyid = null;
        String acc = null;
        User user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
        if (user != null) {
            ktyid = user.getKtyid();
            acc = user.getAcc();
        }
        loadSelectionIndex(ktyid, acc, pageCd);
    }

    /**
     * Extras of the new intent are not read, so pageCd keeps its onCreate value and the index is
     * not reloaded; only music is stopped.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent ");

        if (AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.stopMusicPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isVisible = false;
        if (AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.stopMusicPlayer();
        }
    }

    /**
     * Music is stopped here and again in onStop, so playback ends as soon as the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        isVisible = false;
        if (AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.stopMusicPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        isVisible = true;
        setPageName(page);
    }

    /**
     * Empty and without a super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Fetches at most two galleries up front, the first ones in list order with a non-empty feed.
     */
    private void loadGalleries(ArrayList<VideoCategoryItem> feeds) {
        // The loaded < 2 test skips later galleries but the loop still runs to the end; e.g. [A
        // feed, B empty, C feed, D feed] loads A and C, and only those two are marked loaded.
        int loaded = 0;
        for (VideoCategoryItem gallery : _videoCategoryItems) {
            if (gallery.getFeed() != null && !gallery.getFeed().equals("") && loaded < 2) {
                loadGallery(gallery);
                // Marked loaded as soon as the request starts, not when it completes or succeeds.
                gallery.setLoaded(true);
                loaded++;
            }
        }
    }

    /**
     * Fills one gallery row. A null or "videos" feed type fetches MediaItems, and any other type
     * fetches sub-galleries. An empty feed makes no request and shows what the gallery already
     * holds. Listener callbacks can arrive off the main thread, so all fragment calls are moved
     * onto it.
     */
    public void loadGallery(VideoCategoryItem gallery) {
        if (gallery == null) {
            Log.e(TAG, "loadGallery, no gallery");
            return;
        }

        if (gallery.getFeedtype() == null || "videos".equals(gallery.getFeedtype())) {
            // gallery is video list --> retrieve feed with videos

            if (gallery.getFeed().equals("")) {
                // Empty feed: the row is drawn from the media items already set on the gallery,
                // without a network call.
                galleriesListFragment.displayVideoThumbnailsForGalleryRow(gallery);
                return;
            }
            VideoAPIManager.loadVideos(gallery.getFeed(), new VideoAPIManager.VideoLoaderListener() {
                @Override
                public void onFailure(Error error) {
                    Log.e(TAG, "loadGallery, onFailure");
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SelectionIndexActivity.this,
                                            ((error != null) ? error.getMessage() : "Unable to load videos for gallery " + gallery.getNm()),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void onSuccess(ArrayList<MediaItem> videos) {
                    Log.i(TAG, "loadGallery, onSuccess");
                    // videocount becomes the number of returned items, e.g. 12 videos gives 12,
                    // and the list is copied into an array of exactly that size.
                    gallery.setVideocount(videos.size());
                    gallery.setMediaItems(videos.toArray(new MediaItem[videos.size()]));

                    // Posted to the main looper because the fragment changes views; the failure
                    // path uses runOnUiThread for the same reason.
                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SelectionIndexActivity.this.galleriesListFragment.displayVideoThumbnailsForGalleryRow(gallery);
                        }
                    });
                }

            }, this);
        } else {
            // gallery is category feed --> retrieve list of categories to drill down further
            // before showing videos

            if (gallery.getFeed().equals("")) {
                // With an empty feed and no sub-galleries there is nothing to draw, so the row is
                // left unchanged.
                if (gallery.getVideoCategoryItems() == null) return;
                galleriesListFragment.displayGalleryThumbnailsForGalleryRow(gallery);
                return;
            }

            VideoAPIManager.loadGalleries(gallery.getFeed(), new VideoAPIManager.VideoCategoryLoaderListener() {
                @Override
                public void onFailure(Error error) {
                    Log.e(TAG, "loadGalleries, onFailure");
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SelectionIndexActivity.this,
                                            (error != null) ? error.getMessage() : "Unable to load galleries for gallery " + gallery.getNm(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void onSuccess(ArrayList<VideoCategoryItem> galleries) {
                    Log.i(TAG, "loadGalleries, onSuccess");
                    // For category feeds, videocount holds the number of sub-galleries returned,
                    // not a number of videos.
                    gallery.setVideocount(galleries.size());

                    gallery.setVideoCategoryItems(galleries.toArray(new VideoCategoryItem[galleries.size()]));

                    new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SelectionIndexActivity.this.galleriesListFragment.displayGalleryThumbnailsForGalleryRow(gallery);
                        }
                    });


                }
            }, this);
        }
    }

    public void loadSelectionIndex(String ktyid, String acc, String pageCd) {

        // A null ktyid means no request and no spinner.
        if (ktyid == null) {
            Log.e(TAG, "loadSelectionIndex no ktyid");
            return;
        }
        Log.i(TAG, "loadSelectionIndex for ktyid " + ktyid);

        // The spinner is shown here and hidden in both the success and failure callbacks.
        setLoading(true);
        VideoAPIManager.loadSelectionIndex(ktyid, acc, pageCd,
                new VideoAPIManager.VideoCategoryLoaderListener() {

                    @Override
                    public void onFailure(Error error) {
                        Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadSelection onFailure");
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        Toast.makeText(SelectionIndexActivity.this, (error != null) ? error.getMessage() : "Unable to load selection index data", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(final ArrayList<VideoCategoryItem> feeds) {
                        Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadSelection onSuccess");

                        setLoading(false);
                        // A null or empty result hides the spinner and leaves the screen without
                        // galleries or a message.
                        if (feeds != null && feeds.size() > 0) {
                            // Stored before posting so the Runnable and loadGalleries read the new
                            // list.
                            _videoCategoryItems = feeds;
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment receives the full list first; the eager
                                            // loads of the first two feeds follow.
                                            SelectionIndexActivity.this.galleriesListFragment.setGalleriesList(SelectionIndexActivity.this._videoCategoryItems);

                                            SelectionIndexActivity.this.loadGalleries(feeds);

                                        }
                                    });
                        }
                    }
                }, this);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            progressSpinner.setVisibility(View.VISIBLE);
        } else {
            progressSpinner.setVisibility(View.GONE);
        }
    }
}
