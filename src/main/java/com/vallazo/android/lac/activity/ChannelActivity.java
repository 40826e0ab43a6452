/*
 * Builds the home channel screen. onCreate reads the category rows from the application singleton
 * and moves the first "featured", "lineartvrow" and "livetvrow" rows into their own slots there.
 * It stores the remaining rows back and hands them to the galleries list fragment, which is drawn
 * from loadGallery's VideoAPIManager callbacks. The isVisible flag is set in onCreate and onResume
 * and cleared in onPause and onStop; the click and play handlers return early while it is false. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, resizes the
 * pending downloads strip when download events arrive.
 */
package com.vallazo.android.lac.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.ActivateSubscriptionFragment;
import com.vallazo.android.lac.fragment.GalleriesListFragment;
import com.vallazo.android.lac.fragment.LinearTVAdFragment;
import com.vallazo.android.lac.fragment.LinearTVPlayerFragment;
import com.vallazo.android.lac.fragment.LiveTVAdFragment;
import com.vallazo.android.lac.fragment.LiveTVCountdownFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.fragment.ViewPagerFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.LinearTVClickListener;
import com.vallazo.android.lac.view.ScrollViewCustom;

import java.util.ArrayList;

public class ChannelActivity extends BaseActivity implements LinearTVClickListener {

    public final static String TAG = "ChannelActivity";
    /**
     * Page name passed to setPageName in both onCreate and onResume.
     */
    public final static String page = "channel";

    /**
     * After onCreate this holds only the ordinary rows, because the first row of each special cd
     * is removed from it. The same list instance is written back to the application.
     */
    public ArrayList<VideoCategoryItem> _videoCategoryItems = null;

    @BindView(R.id.navigation)
    public BottomNavigationView _toolbar;
    @BindView(R.id.topLogoView)
    public ImageView _topLogoView;
    @BindView(R.id.logoTitleView)
    public AppCompatTextView _logoTitleView;
    @BindView(R.id.scrollView)
    public ScrollViewCustom _scrollView;

    public GalleriesListFragment galleriesListFragment;
    public ViewPagerFragment viewPagerFragment;
    public LinearTVPlayerFragment linearTVPlayerFragment;
    public PendingDownloadsFragment pendingDownloadsFragment;
    public LinearTVAdFragment linearTVAdFragment;
    public LiveTVAdFragment liveTVAdFragment;
    public LiveTVCountdownFragment liveTVCountdownFragment;

    /**
     * True from onCreate or onResume until onPause or onStop. onViewPagerButtonClick and the
     * playLinearTV and playLiveTV handlers check it and do nothing while it is false.
     */
    public Boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        setupToolbar(_toolbar, _topLogoView, _logoTitleView);
        isVisible = true;

        setPageName(page);

        // The field starts as null, so on a fresh instance the rows are read from the application
        // singleton. The now-playing check inside only logs.
        if (_videoCategoryItems == null) {
            _videoCategoryItems = KatapyChannelApplication.getInstance(getApplicationContext()).getVideoCategoryItems();
            if(AudioPlayerApp.musicService != null && AudioPlayerApp.mainMenuHasNowPlayingItem) {
                Log.i(TAG, "onCreate, now playing");
            }
        }
        else {
            Log.i(TAG, "onCreate, videoCategoryItems size = " + _videoCategoryItems.size());
        }

        // Closes at once when the application has no rows; each loop below dereferences the list.
        if (_videoCategoryItems == null) {
            finish();
            return;
        }

        // Each removal inside a for-each loop is followed directly by break, so the iterator is
        // never advanced over a modified list, which would throw ConcurrentModificationException.
        // Only the first featured row is handled. A featured row with no child categories is still
        // removed but is not stored as the recommended gallery.
        for (VideoCategoryItem gallery : _videoCategoryItems) {
            if("featured".equals(gallery.getCd())) {
                if(gallery.getVideoCategoryItems() != null && gallery.getVideoCategoryItems().length > 0) {
                    KatapyChannelApplication.getInstance(getApplicationContext()).setRecommendedGallery(gallery);
                    // The recommended gallery is stored before updateViewPager, which looks up the
                    // view pager fragment and calls its loadData.
                    updateViewPager();
                }

                _videoCategoryItems.remove(gallery);
                break;
            }
        }

        // Same pattern for the linear TV row: the first match is stored on the application and
        // removed from the list.
        for(VideoCategoryItem gallery : _videoCategoryItems) {
            if("lineartvrow".equals(gallery.getCd())) {
                KatapyChannelApplication.getInstance(getApplicationContext()).setLinearTVGallery(gallery);
                _videoCategoryItems.remove(gallery);
                break;
            }
        }

        // Same pattern for the live TV row. Every row visited before the match is logged by name.
        for(VideoCategoryItem gallery: _videoCategoryItems)
        {
            Log.i(TAG, "onCreate, gallery = " + gallery.getNm());
            if("livetvrow".equals(gallery.getCd())) {
                KatapyChannelApplication.getInstance(getApplicationContext()).setLiveTVGallery(gallery);
                _videoCategoryItems.remove(gallery);
                break;
            }
        }

        // If the application holds no recommended gallery after the steps above, the view pager
        // fragment is hidden through a fragment transaction.
        if (KatapyChannelApplication.getInstance(getApplicationContext()).getRecommendedGallery() == null)
            hideViewPager();

        // Writes the trimmed list back, so the application's list no longer holds the special rows
        // removed above.
        KatapyChannelApplication.getInstance(getApplicationContext()).setVideoCategoryItems(_videoCategoryItems);

        galleriesListFragment = (GalleriesListFragment) getSupportFragmentManager().findFragmentById(R.id.gallerieslist_fragment);

        // The list fragment receives its rows before loadGalleries runs, because loadGallery's
        // callbacks draw into this fragment.
        galleriesListFragment.setGalleriesList(_videoCategoryItems);
        linearTVPlayerFragment = (LinearTVPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.lineartvplayer_fragment);
        loadGalleries();

        // The TV fragments of the layout read the linear and live TV rows stored above; each shows
        // once it has the current item of its row.
        linearTVAdFragment = (LinearTVAdFragment) getSupportFragmentManager().findFragmentById(R.id.lineartvad_fragment);
        // The linear TV ad view is shown only when its fragment reports linear playback. Otherwise
        // it keeps the visibility set in the layout.
        if (linearTVAdFragment.isLinearPlaying())
            linearTVAdFragment.getView().setVisibility(View.VISIBLE);
        liveTVAdFragment = (LiveTVAdFragment) getSupportFragmentManager().findFragmentById(R.id.livetvad_fragment);
        liveTVAdFragment.loadSchedule();
        liveTVCountdownFragment = (LiveTVCountdownFragment) getSupportFragmentManager().findFragmentById(R.id.livetvcountdown_fragment);
        liveTVCountdownFragment.loadSchedule();
        // The live TV ad and the countdown are shown together, and only if loadSchedule left the
        // ad fragment with a current item.
        if (liveTVAdFragment.currentItem != null) {
            liveTVAdFragment.getView().setVisibility(View.VISIBLE);
            liveTVCountdownFragment.getView().setVisibility(View.VISIBLE);
        }

        pendingDownloadsFragment = (PendingDownloadsFragment) getSupportFragmentManager().findFragmentById(R.id.pendingdownloads_fragment);
        // Sets the download strip's height from the download service's episode count; see
        // updatePendingDownloadsFragment.
        updatePendingDownloadsFragment();

        User user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();
        // A missing user, a null ktyid or a ktyid of "0" opens sign-in and finishes this activity.
        // onCreate still runs to the end, so the receiver below is registered in that case too and
        // is removed in onDestroy.
        if(user == null || user.getKtyid() == null || user.getKtyid().equals("0")) {
            Intent intentSignin = new Intent(this, SigninActivity.class);
            startActivity(intentSignin);
            finish();
        }

        ActivateSubscriptionFragment activateSubscriptionFragment = (ActivateSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.activatesubscription_fragment);
        // The subscription fragment is hidden here, and again on every resume.
        getSupportFragmentManager().beginTransaction().hide(activateSubscriptionFragment).commit();

        // The receiver is registered only for this action and is paired with the
        // unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(downloadReceiver, new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));


    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent ");
        if(AudioPlayerApp.musicService != null)
            AudioPlayerApp.musicService.stopMusicPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        isVisible = false;
        if(AudioPlayerApp.musicService != null)
            AudioPlayerApp.musicService.stopMusicPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        isVisible = true;
        setPageName(page);

        ActivateSubscriptionFragment activateSubscriptionFragment = (ActivateSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.activatesubscription_fragment);
        getSupportFragmentManager().beginTransaction().hide(activateSubscriptionFragment).commit();

        updatePendingDownloadsFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isVisible = false;
        if(AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.stopMusicPlayer();
        }
    }

    /**
     * The static helpers below take the activity explicitly. The receiver and loader callbacks
     * call them with ChannelActivity.this.
     */
    public static void reloadViewPager(ChannelActivity channelActivity) {
        channelActivity.updateViewPager();
    }

    public static GalleriesListFragment getGalleriesListFragment(ChannelActivity channelActivity) {
        return channelActivity.galleriesListFragment;
    }

    public static void refreshPendingDownloads(ChannelActivity channelActivity) {
        channelActivity.updatePendingDownloadsFragment();
    }

    // only the first two galleries that have a feed are loaded up front
    private void loadGalleries() {
        // Rows with a null or empty feed are skipped and are not counted. For rows [A without a
        // feed, B, C, D], B and C are loaded and marked loaded. The loop still visits D but loads
        // nothing more once the count reaches 2.
        int galleryCount = 0;

        for (VideoCategoryItem gallery : _videoCategoryItems) {
            if (gallery.getFeed() == null || gallery.getFeed().equals(""))
                continue;

            if(galleryCount < 2) {
                loadGallery(gallery);
                gallery.setLoaded(true);
                galleryCount++;
            }
        }
    }

    private void updatePendingDownloadsFragment() {
        // The strip is 56 dp when a download service exists and reports a non-zero episode count.
        // Otherwise a height of 0 collapses it.
        if(AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.getTotalEpisodes() != 0)
            updatePendingDownloadsFragmentHeight(56);
        else
            updatePendingDownloadsFragmentHeight(0);
    }

    private void updatePendingDownloadsFragmentHeight(int height) {
        // Does nothing if the fragment or its view is not yet available.
        if(pendingDownloadsFragment == null || pendingDownloadsFragment.getView() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = pendingDownloadsFragment.getView().getLayoutParams();
        // Converts dp to px and rounds to nearest.
        lp.height = (int) (height * getResources().getDisplayMetrics().density + 0.5f);
        // For example, 56 dp at density 2.75 gives 56 * 2.75 + 0.5 = 154.5, which truncates to 154
        // px. The params are set back on the view so the new height is applied.
        pendingDownloadsFragment.getView().setLayoutParams(lp);
    }

    private void updateViewPager() {
        Log.i(TAG, "updateViewPager ");
        // Caches the fragment lookup in viewPagerFragment on first use. onViewPagerButtonClick and
        // reloadViewPager rely on this method.
        if (viewPagerFragment == null)
            viewPagerFragment = (ViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.viewpager_fragment);
        viewPagerFragment.loadData();
    }

    public void closeFullscreenPlayer(View v) {
        // Takes a View so it can be wired as a click handler. The player fragment does the
        // closing.
        Log.i(TAG, "closeFullscreenPlayer");
        linearTVPlayerFragment.closeFullscreenPlayer(v);
    }

    public void hideViewPager() {
        // Uses the same lazy lookup as updateViewPager, but hides the fragment instead of loading
        // it.
        if (viewPagerFragment == null)
            viewPagerFragment = (ViewPagerFragment) getSupportFragmentManager().findFragmentById(R.id.viewpager_fragment);
        getSupportFragmentManager().beginTransaction().hide(viewPagerFragment).commit();
    }

    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The event kind is carried in a string extra, not in the intent action.
            String broadCastAction = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");

            // An intent without the extra is ignored and is not logged.
            if(broadCastAction == null) {
                return;
            }

            // Season-available, download-pending and download-failed events each refresh the strip
            // height. Any other value is only logged.
            if(broadCastAction.equals("com.vallazo.android.katapy.action.SEASON_AVAILABLE")) {
                ChannelActivity.refreshPendingDownloads(ChannelActivity.this);
            }
            else if(broadCastAction.equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {

                    ChannelActivity.refreshPendingDownloads(ChannelActivity.this);
            }
            else if(broadCastAction.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
                ChannelActivity.refreshPendingDownloads(ChannelActivity.this);
            }

            Log.i(TAG, "onReceive, local broadcast received " + broadCastAction);
        }
    };

    public void loadGallery(final VideoCategoryItem gallery) {
        // Rows whose feedtype is null or "videos" are fetched as media items. Any other feedtype
        // is fetched as a list of sub-galleries.
        if(gallery == null) {
            Log.e(TAG, "loadGallery, no gallery");
        }

        if (gallery.getFeedtype() == null || "videos".equals(gallery.getFeedtype())) {
            // An empty feed means no request is made. The row is drawn from the media items it
            // already holds.
            if (gallery.getFeed().equals("")) {
                galleriesListFragment.displayVideoThumbnailsForGalleryRow(gallery);
                return;
            }

            VideoAPIManager.loadVideos(gallery.getFeed(), new VideoAPIManager.VideoLoaderListener() {

                @Override
                public void onSuccess(ArrayList<MediaItem> mediaItems) {
                    Log.i(TAG, "loadGallery, onSuccess");

                    // The row's count becomes the number of items returned, and the items are
                    // copied into the row's array.
                    gallery.setVideocount(mediaItems.size());
                    gallery.setMediaItems(mediaItems.toArray(new MediaItem[0]));

                    // A featured row becomes the application's recommended gallery, and the view
                    // pager reloads from it.
                    if ("featured".equals(gallery.getCd())) {
                        KatapyChannelApplication.getInstance(getApplicationContext()).setRecommendedGallery(gallery);
                        reloadViewPager(ChannelActivity.this);
                    } else if ("lineartvrow".equals(gallery.getCd())) {
                        ;
                    } else if ("livetvrow".equals(gallery.getCd())) {
                        ;
                    } else if ("showgrid".equals(gallery.getCd())) {
                        ;
                    }

                    // Thumbnails are redrawn for all rows except featured and linear TV. Posting
                    // to a Handler on the main looper keeps the fragment update on the UI thread,
                    // whatever thread delivers onSuccess.
                    if (!"featured".equals(gallery.getCd()) && !"lineartvrow".equals(gallery.getCd())) {
                        Handler handler = new Handler(getApplicationContext().getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                getGalleriesListFragment(ChannelActivity.this).displayVideoThumbnailsForGalleryRow(gallery);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "loadGallery, onFailure");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the error's message, or a message naming the row when error is
                            // null. runOnUiThread puts the toast on the UI thread.
                            Toast.makeText(ChannelActivity.this, error != null ? error.getMessage() : "Unable to load videos for gallery " + gallery.getNm(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }, ChannelActivity.this);
        } else {
            // For a sub-gallery row with an empty feed, nothing is drawn if the row has no child
            // categories. Otherwise its existing children are drawn.
            if (gallery.getFeed().equals("")) {
                if (gallery.getVideoCategoryItems() == null) {
                    return;
                }

                galleriesListFragment.displayGalleryThumbnailsForGalleryRow(gallery);
                return;
            }

            VideoAPIManager.loadGalleries(gallery.getFeed(), new VideoAPIManager.VideoCategoryLoaderListener() {

                @Override
                public void onSuccess(ArrayList<VideoCategoryItem> videoCategoryItems) {
                    Log.i(TAG, "loadGalleries, onSuccess");

                    gallery.setVideocount(videoCategoryItems.size());
                    gallery.setVideoCategoryItems(videoCategoryItems.toArray(new VideoCategoryItem[0]));

                    // This branch also skips redrawing livetvrow, unlike the media-item branch
                    // above.
                    if (!"featured".equals(gallery.getCd()) && !"lineartvrow".equals(gallery.getCd()) && !"livetvrow".equals(gallery.getCd())) {
                        Handler handler = new Handler(getApplicationContext().getMainLooper());

                        handler.post(new Runnable() {
                            public void run() {
                                getGalleriesListFragment(ChannelActivity.this).displayGalleryThumbnailsForGalleryRow(gallery);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final Error error) {
                    Log.e(TAG, "loadGalleries, onFailure");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same fallback as the media-item failure toast, with a message naming
                            // the row.
                            Toast.makeText(ChannelActivity.this, error != null ? error.getMessage() : "Unable to load galleries for gallery " + gallery.getNm(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }, ChannelActivity.this);
        }
    }

    public void onViewPagerButtonClick(View view) {
        Log.i(TAG, "onPageViewerClick");
        if (!isVisible)
            return;

        // If the fragment is not cached yet, updateViewPager looks it up and loads its data before
        // the click is forwarded.
        if (viewPagerFragment == null)
            updateViewPager();
        viewPagerFragment.onViewPagerButtonClick(view);
    }

    @Override
    public void playLinearTV(final MediaItem mi) {
        if (!isVisible)
            return;
        linearTVPlayerFragment.loadTrack(mi);
        linearTVPlayerFragment.playLinearTV(null);
    }

    /**
     * The View overload is for clicks on the ad area. It defers to the linear TV ad fragment
     * rather than the player.
     */
    public void playLinearTV(View view) {
        Log.i(TAG, "playLinearTV");
        if (!isVisible)
            return;
        linearTVAdFragment.playLinearTV(view);
    }

    /**
     * Ignored while the activity is not visible; otherwise the live TV ad fragment starts
     * playback.
     */
    public void playLiveTV(View view) {
        Log.i(TAG, "playLiveTV");
        if (!isVisible)
            return;
        liveTVAdFragment.playLiveTV(view);
    }

    @Override
    public void onClosePlayer() {
        Log.i(TAG, "onClosePlayer");
    }

    @Override
    public void onBackPressed() {
        ;
    }

}
