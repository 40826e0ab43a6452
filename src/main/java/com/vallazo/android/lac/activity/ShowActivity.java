/*
 * Shows one series or movie: it loads the seasons, then the saved playback positions when needed,
 * then the tracks, fills the header views, and passes the track data to the audio list and player
 * actions fragments. With the "gallerycd" and "channel" extras it runs the asynchronous chain
 * loadSeasons, then loadPlaystates (premium users only), then loadTracks, then loadWatchlist, each
 * step starting the next from its success callback. Without those extras it rebuilds the same
 * state from the music service's current series and list. The fields _series, _seasons, _tracks,
 * _track, _mainTrack and _playstates are shared by setupTrack, getCurrentSeason and
 * getNextTrackIndex. isVisible makes UI updates that arrive after the screen is paused or stopped
 * do nothing.
 */
package com.vallazo.android.lac.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.ActivateSubscriptionFragment;
import com.vallazo.android.lac.fragment.AudioListFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.fragment.PlayerActionsFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.EpisodeService;
import com.vallazo.android.lac.util.FileHelper;
import com.vallazo.android.lac.util.FontHelper;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uses setupToolbar, setPageName and home from BaseActivity. Most state is public and mutated both
 * from loader callbacks and from the UI thread.
 */
public class ShowActivity extends BaseActivity {

    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_RESUME = "Resume";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";

    public static final String TAG = "ShowActivity";

    /**
     * Passed to setPageName in both onCreate and onResume.
     */
    public static final String page = "show";

    /**
     * ButterKnife assigns these views in onCreate. They stay null until that bind call has run.
     */
    @BindView(R.id.image_display)
    public ImageView imageView;
    @BindView(R.id.seriesTitle)
    public TextView seriesTitleTextView;
    @BindView(R.id.seriesSubtitle)
    public TextView seriesSubtitleTextView;
    @BindView(R.id.seriesDesc)
    public TextView seriesDescTextView;
    @BindView(R.id.scrollView)
    public ScrollView scrollView;

    @BindView(R.id.progress_spinner)
    public ProgressBar progressSpinner;

    @BindView(R.id.thumbnail_frame)
    public FrameLayout thumbnailFrame;
    @BindView(R.id.subtitle_frame)
    public FrameLayout subtitleFrame;
    @BindView(R.id.seasonTitle)
    public TextView seasonTitle;
    @BindView(R.id.seasonHeader)
    public LinearLayout seasonHeader;
    @BindView(R.id.seasonDropdownIcon)
    public TextView seasonDropdownIcon;

    @BindView(R.id.shareButton)
    public Button shareButton;
    @BindView(R.id.closeButton)
    public Button closeButton;

    /**
     * Looked up by id from the inflated layout in onCreate rather than created here. Both must
     * exist in activity_show for any later call to work.
     */
    public AudioListFragment audioListFragment;
    public PlayerActionsFragment playerActionsFragment;

    // Toolbars
    @BindView(R.id.toolbar)
    public Toolbar _toolbar;
    @BindView(R.id.logoTitleView)
    public AppCompatTextView _logoTitleView;
    @BindView(R.id.topLogoView)
    public ImageView _topLogoView;
    @BindView(R.id.navigation)
    public BottomNavigationView _bottomToolbar;

    // data
    public VideoCategoryItem _series = null;
    /**
     * The same list object is handed to the music service through setList, so both sides see the
     * same items.
     */
    public ArrayList<MediaItem> _tracks = null; // all the tracks of the series
    /**
     * Set only by setupTrack. It can differ from the item at the chosen index, because episodes
     * and movies are swapped for the current episode or the movie track.
     */
    public MediaItem _track = null; // the current track
    public MediaItem _mainTrack = null;
    /**
     * A mutable copy of the series' category items, built in onCreate or loadSeasons.
     */
    public ArrayList<VideoCategoryItem> _seasons = null;
    /**
     * Null means no saved positions, and getPlaystate then returns -1 for every track.
     */
    public ArrayList<Playstate> _playstates = null;
    public User _user = null;
    public Boolean _subscriptionsEnabled = false;

    /**
     * Read from the "track" extra, which defaults to 0. Only a value above 0 makes loadTracks open
     * that track instead of calling getNextTrackIndex.
     */
    public Long selectedTrackId = null;

    /**
     * Set true in onCreate and onResume, and false in onPause and onStop. displaySeasons,
     * displayShowScreen, hideShowScreen, reloadPageContent and the image callback return early
     * while it is false.
     */
    public Boolean isVisible = false;

    public PendingDownloadsFragment pendingDownloadsFragment;
    /**
     * When true, loadTracks plays at once and hides the show screen, and getNextTrackIndex returns
     * the index of selectedTrackId.
     */
    public Boolean autoPlay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        // Must run before any bound view is used, including the toolbar views passed to
        // setupToolbar on the next lines.
        ButterKnife.bind(this);


        setupToolbar(_toolbar, true, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);


        setPageName(page);

        isVisible = true;
        // Both values come from the application singleton. loadSeasons reads them again when its
        // request succeeds.
        _subscriptionsEnabled = KatapyChannelApplication.getInstance(getApplicationContext()).getSubscriptionsEnabled();
        _user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();

        audioListFragment = (AudioListFragment) getSupportFragmentManager().findFragmentById(R.id.audiolist_fragment);
        playerActionsFragment = (PlayerActionsFragment) getSupportFragmentManager().findFragmentById(R.id.playeractions_fragment);

        // The series code and library code choose between the network path and the restore path
        // below. A missing "track" extra yields 0.
        String seriesCd = getIntent().getStringExtra("gallerycd");
        String libraryCd = getIntent().getStringExtra("channel");
        selectedTrackId = getIntent().getLongExtra("track", 0L);

        Log.i(TAG, "onCreate, seriesCd = " + seriesCd + ", libraryCd = " + libraryCd + ", selectedTrackId = " + selectedTrackId);

        if (selectedTrackId != null && selectedTrackId > 0) {
            autoPlay = false;
        } else {
            autoPlay = false;
        }

        // Starts the network chain and returns at once. The rest of onCreate runs before any data
        // arrives, so the header and fragments are still empty at that point.
        if (seriesCd != null && libraryCd != null) {
            loadSeasons(libraryCd, seriesCd); // continues in loadTracks()
        } else {
            // The restore path needs both a running music service and the now-playing flag, which
            // loadTracks clears each time it runs.
            if (AudioPlayerApp.musicService != null && AudioPlayerApp.mainMenuHasNowPlayingItem) {

                // restore the show from the music service

                _series = AudioPlayerApp.musicService.getSeries();
                // Returns before the activation fragment, the downloads strip, the image listener
                // and the receiver are set up.
                if (_series == null) {
                    Log.e(TAG, "onCreate, series is null");
                    return;
                }
                // Copied into an ArrayList so the seasons can be handled the same way as on the
                // network path.
                _seasons = new ArrayList<>(Arrays.asList(_series.getVideoCategoryItems()));
                _tracks = AudioPlayerApp.musicService.getList();

                displaySeasons(_series);

                // Positions are only used for premium users while subscriptions are on. Otherwise
                // _playstates stays null.
                if (_subscriptionsEnabled && _user != null && _user.getPremium() > 0) {
                    _playstates = KatapyChannelApplication.getInstance(getApplicationContext()).getPlaystates();
                }

                // The service's current position indexes _tracks. If the index is out of range,
                // setupTrack leaves _track unchanged.
                int _trackIndex = AudioPlayerApp.musicService.currentSongPosition;
                setupTrack(_trackIndex);

                // Here _mainTrack always comes from getMovieTrack, even for series, whereas
                // loadTracks sets it to _track.
                _mainTrack = EpisodeService.getMovieTrack(_tracks);
                Log.i(TAG, "onCreate, now playing" + _track.getNm());
                Log.i(TAG, "onCreate, mainTrack is " + _mainTrack.getNm());

                // Depends on _track being set, because the season is matched by the track's season
                // name.
                VideoCategoryItem _currentSeason = getCurrentSeason();

                audioListFragment.setAudioTrack(_trackIndex, _track);

                // Gets the same set of state that loadTracks passes, so the player fragment
                // behaves the same on either path.
                playerActionsFragment.setupTracks(_series, _seasons, _currentSeason, _tracks, _mainTrack, _trackIndex, _playstates, _user, _subscriptionsEnabled);

                seasonTitle.setText(_currentSeason.getNm());
                seasonHeader.setVisibility(View.VISIBLE);
                audioListFragment.setAudioList(getTracksForSeason(_currentSeason));
                audioListFragment.setIsAudio(false);
                audioListFragment.setIsMovie(EpisodeService.isMovie(_series));
                audioListFragment.updatePlaystates();


                loadWatchlist();


                // Passes a null view to the player fragment and then resumes the service's player.
                playVideo(null);
                AudioPlayerApp.musicService.unpausePlayer();

            } else {

                Log.e(TAG, "unable to load data for showactivity, seriesCd or libraryCd missing, seriesCd = " + seriesCd + ", libraryCd = " + libraryCd);
                home();
                return;
            }

        }


        // Hides the activation prompt unless subscriptions are on, a user exists, the trimmed user
        // id is not "0" and the premium value is null or at most 0.
        if (!KatapyChannelApplication.getInstance(getApplicationContext()).getSubscriptionsEnabled() || _user == null || _user.getId().trim().equals("0") || (_user.getPremium() != null && _user.getPremium() > 0)) {
            ActivateSubscriptionFragment activateFragment = (ActivateSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.activatesubscription_fragment);
            getSupportFragmentManager().beginTransaction().hide(activateFragment).commit();
        }

        // download fragment

        pendingDownloadsFragment = (PendingDownloadsFragment) getSupportFragmentManager().findFragmentById(R.id.pendingdownloads_fragment);

        // Does nothing if the fragment's view does not exist yet. onResume calls it again.
        updatePendingDownloadsFragment();

        // This listener is never removed and fires on every layout pass. resizeImageView returns
        // early when the height already matches, which ends the loop.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                resizeImageView();
            }
        });


        // Receives the download service's local broadcasts. onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));
    }

    /**
     * Only stops playback. The new intent is neither stored nor read, so the screen keeps showing
     * its current series.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent ");
        if (AudioPlayerApp.musicService != null) {
            AudioPlayerApp.musicService.stopMusicPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");
        isVisible = false;

        // Playback stops whenever the screen leaves the foreground. onStop does the same again.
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

        // Happens when the network chain has not finished, or when the restore path found no
        // series.
        if (_series == null) {
            Log.e(TAG, "onResume, series is null");
            return;
        }

        updatePendingDownloadsFragment();

        // Posting delays the scroll until pending layout has run, so fullScroll uses the final
        // content height.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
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
     * Takes a View so that it can act as a click handler. It finishes the activity and does
     * nothing else.
     */
    public void closeShow(View v) {
        finish();
    }

    /**
     * Shows both fragments and both frames and hides the spinner. While invisible it does nothing,
     * and the spinner then stays up.
     */
    private void displayShowScreen() {
        if (!isVisible) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(playerActionsFragment).show(audioListFragment).commit();
        thumbnailFrame.setVisibility(View.VISIBLE);
        subtitleFrame.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread because loadTracks calls it from the loader callback. It prefixes
     * whatever title is currently displayed.
     */
    private void displayNoTracks() {

        Log.i(TAG, "displayNoTracks");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                displayShowScreen();
                seriesTitleTextView.setText("Coming Soon: " + seriesTitleTextView.getText());
                playerActionsFragment.hidePlayButtons();
            }
        });
    }


    /**
     * Uses INVISIBLE rather than GONE so the frames keep their space in the layout while the
     * player is in front. The spinner is not changed.
     */
    private void hideShowScreen() {
        if (!isVisible) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(playerActionsFragment).hide(audioListFragment).commit();
        thumbnailFrame.setVisibility(View.INVISIBLE);
        subtitleFrame.setVisibility(View.INVISIBLE);
    }


    /**
     * Sizes from the full display width, not the parent's width. A display 1080 px wide gives
     * (1080*9)/18 = 540, so the image becomes 1080 by 540.
     */
    private void resizeImageView() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Image height is half the screen width, in integer pixels. Returning when the height
        // already matches matters because setLayoutParams triggers another layout pass, which
        // fires the global layout listener again.
        int displayHeight = (size.x * 9) / 18;
        if (displayHeight == imageView.getHeight()) {
            return;
        }
        params.width = size.x;
        params.height = displayHeight;
        imageView.setLayoutParams(params);
    }

    /**
     * The action travels as a string extra on the shared broadcast. Intents without it are
     * ignored, and actions other than pending and failed are only logged.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String downloadServiceAction = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");
            if (downloadServiceAction == null) {
                return;
            }

            if (downloadServiceAction.equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {

                // reloadPageContent starts a new ShowActivity with no extras, so that instance
                // goes through the restore path in onCreate, or goes home when nothing is playing.
                reloadPageContent();

            } else if (downloadServiceAction.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
                reloadPageContent();
                String failureReason = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
                // Only the out-of-space reason produces a toast. Other failure reasons just reload
                // the page.
                if ("com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE".equals(failureReason)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Insufficient space, download failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            Log.i(TAG, "local broadcast received " + downloadServiceAction);
        }
    };


    /**
     * Animates to the top, whereas onResume jumps there at once with fullScroll.
     */
    private void scrollToTop() {

        scrollView.smoothScrollTo(0, 0);

    }

    /**
     * Returns null when there are no seasons, no tracks, or an empty season list. For a movie it
     * takes the first season. For a series it takes the season whose name equals the current
     * track's season name, falling back to the first season. For example, a track in "Season 2"
     * selects the season named "Season 2", and an unmatched name selects index 0.
     */
    private VideoCategoryItem getCurrentSeason() {

        if (_seasons == null) {
            Log.e(TAG, "getCurrentSeason no seasons");
            return null;
        }

        if (_tracks == null) {
            Log.e(TAG, "getCurrentSeason no tracks");
            return null;
        }


        if (_track != null) {

            // Reads _series here, so _series must be set whenever _track is set.
            if ("movie".equals(_series.getType())) {
                if (_seasons.size() > 0) {
                    return _seasons.get(0);
                } else {
                    return null;
                }
            }



            for (VideoCategoryItem _season : _seasons) {
                // Calls equals on the season name, so every season needs a non-null name.
                if (_season.getNm().equals(_track.getSeasonNm())) {
                    Log.i(TAG, "getCurrentSeason season is " + _season.getNm());
                    return _season;
                }
            }
            if (_seasons.size() > 0) {
                return _seasons.get(0);
            }
        } else {

            if (_seasons.size() > 0) {
                return _seasons.get(0);
            }
            Log.e(TAG, "getCurrentSeason no track");
        }
        return null;
    }

    /**
     * Returns null when there is no season or no track list. A season id below 100 returns the
     * whole _tracks list, the same object and not a filtered copy. A higher id keeps only the
     * tracks whose season code equals the season's code. For example, id 57 yields all tracks, and
     * id 1204 yields only that season's tracks.
     */
    private ArrayList<MediaItem> getTracksForSeason(VideoCategoryItem season) {
        if (season == null) {
            Log.e(TAG, "getTracksForSeason, no season");
            return null;
        }
        if (_tracks == null) {
            Log.e(TAG, "getTracksForSeason, no tracks");
            return null;
        }
        Log.i(TAG, "getTracksForSeason, season = " + season.getNm() + ", id = " + season.getId());
        ArrayList<MediaItem> tracks = new ArrayList<>();
        if (season.getId() < 100) {
            return _tracks;
        }
        for (MediaItem track : _tracks) {
            // equals is called on each track's season code, so the codes must be non-null.
            if (track.getSeasonCd().equals(season.getCd())) {
                tracks.add(track);
            }
        }
        Log.i(TAG, "getTracksForSeason, tracks = " + tracks.size());
        return tracks;
    }

    /**
     * Linear search for the first item with the given id. It returns 0 when nothing matches, which
     * looks the same as a match at the first position, so callers always get a usable index.
     */
    private int getTrackIndexForTrack(Long trackId) {
        int ix = 0;

        for (MediaItem _item : _tracks) {
            if (_item.getId() == trackId) {
                return ix;
            }
            ix++;
        }
        return 0; // return 0 so at least you get the 1st song. better than error
    }


    /**
     * Fills the title, subtitle, description, button fonts, season dropdown icon and thumbnail
     * from the series. loadSeasons calls it on the UI thread. It returns early while the screen is
     * not visible.
     */
    public void displaySeasons(VideoCategoryItem series) {
        if (!isVisible) {
            return;
        }
        Log.i(TAG, "displaySeasons for " + series.getNm());
        GoogleAnalyticsHelper.trackPageview(this, getResources().getString(R.string.analytics_page_name_show) + series.getNm());

        // series title
        String html;
        html = series.getNm();
        // fromHtml decodes entities and drops tags, so the title view shows plain text.
        String showTitle = Html.fromHtml(html).toString();
        seriesTitleTextView.setText(showTitle);

        // series subtitle (release date, runtime, etc)
        String subtitle = "";
        ArrayList<String> subtitleList = new ArrayList<>();
        // The subtitle parts are added in a fixed order: release date, runtime (movies only),
        // rating, then stars. This gives, for example, "2019 | 95 mins | PG | ★★★½".
        if (series.getReleaseDate() != null && series.getReleaseDate().length() > 0) {
            subtitleList.add(series.getReleaseDate());
        }
        // Excludes the literal text "null" as well as null and empty values.
        if (series.getRuntime() != null && !series.getRuntime().equals("null") && series.getRuntime().length() > 0) {
            if (EpisodeService.isMovie(series)) {
                subtitleList.add(series.getRuntime() + " mins");
            }
        }
        if (series.getRating() != null && series.getRating().length() > 0) {
            subtitleList.add(series.getRating());
        }
        if (series.getStars() != null && series.getStars().length() > 0) {
            String starsText = "";
            float stars;
            try {
                stars = Float.parseFloat(series.getStars());
            } catch (NumberFormatException e) {
                stars = 0;
            }
            if (stars > 0) {
                // Draws one full star per whole point, then a fraction glyph. A stars value that
                // is not a number draws none.
                for (int i = 0; i < (int) stars; i++) {
                    starsText += "\u2605";
                }
                // Only exact quarter values get a fraction. A value of 3.5 gives three stars and
                // ½, 2.75 gives two and ¾, and 3.3 gives three stars with no fraction.
                if (Math.floor(stars) + .5 == stars) {
                    starsText += "\u00bd";
                } else if (Math.floor(stars) + .75 == stars) {
                    starsText += "\u00be";
                } else if (Math.floor(stars) + .25 == stars) {
                    starsText += "\u00bc";
                }
                subtitleList.add(starsText);
            }
        }
        // Parts are joined with " | ". An empty list gives an empty subtitle.
        subtitle = TextUtils.join(" | ", subtitleList.toArray());
        seriesSubtitleTextView.setText(subtitle);

        // description
        html = series.getDesc();
        String showDescription = Html.fromHtml(html).toString();
        seriesDescTextView.setText(showDescription);

        // buttons
        closeButton.setTypeface(FontHelper.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        shareButton.setTypeface(FontHelper.getTypeface(this, "fonts/fontawesome-webfont.ttf"));

        // dropdown icon
        if ((series.getVideoCategoryItems().length > 1 && EpisodeService.isSeries(series)) ||
                (series.getVideoCategoryItems().length > 2 && EpisodeService.isMovie(series))) {
            seasonDropdownIcon.setTypeface(FontHelper.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        } else {
            seasonDropdownIcon.setVisibility(View.GONE);
        }

        // display image
        String imgUrl = Html.fromHtml(series.getImgthumb()).toString();

        // Loads the image asynchronously as a bitmap. The callback drops the result if the screen
        // has stopped being visible by then.
        Glide.with(this)
                .load(imgUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        if (!isVisible) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });

    }


    /**
     * Lets the player fragment close its fullscreen view, then shows the show screen again.
     */
    public void closeFullscreenPlayer(View v) {
        Log.i(TAG, "closeFullscreenPlayer");
        playerActionsFragment.closeFullscreenPlayer(v);
        displayShowScreen();
    }

    /**
     * Shares the series' share text through the system chooser. _series must already be loaded.
     */
    public void share(View v) {
        Log.i(TAG, "share");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        sendIntent.putExtra(Intent.EXTRA_TEXT, _series.getShare());

        startActivity(Intent.createChooser(sendIntent, "Share via ..."));
    }

    /**
     * Passes the tapped view on to the player fragment, which handles the download.
     */
    public void download(View view) {
        Log.i(TAG, "download");
        playerActionsFragment.download(view);
    }

    /**
     * Passes the tapped view on to the player fragment, which owns the watchlist state.
     */
    public void toggleWatchlist(View view) {
        Log.i(TAG, "toggleWatchlist");
        playerActionsFragment.toggleWatchlist(view);
    }

    /**
     * Ignores a missing list or an index outside 0..size-1. With 5 tracks, index 5 is rejected.
     * For a series it moves to the current episode. Otherwise the movie track replaces both _track
     * and _mainTrack whatever the index was. The chosen track is then marked as playing and given
     * its saved position, or -1.
     */
    public void setupTrack(int trackIndex) {
        if (_tracks == null) {
            Log.e(TAG, "setupTrack, no _tracks");
            return;
        }
        if (trackIndex < 0 || trackIndex > _tracks.size() - 1) {
            Log.e(TAG, "setupTrack, bad index");
            return;
        }

        _track = _tracks.get(trackIndex);

        if (EpisodeService.isSeries(_series)) {
            Log.i(TAG, "setupTrack, getCurrentEpisode");
            _track = EpisodeService.getCurrentEpisode(_track, _tracks);
            Log.i(TAG, "setupTrack, currentTrack = " + _track.getNm());
        } else {
            Log.i(TAG, "setupTrack, getMovieTrack");
            MediaItem movieTrack = EpisodeService.getMovieTrack(_tracks);
            _track = movieTrack;
            _mainTrack = movieTrack;
        }
        _track.setPlaying(true);
        _track.setPosition(getPlaystate(_track.getId()));
    }


    /**
     * Returns -1 unless subscriptions are on, a user exists with premium at least 1, and
     * _playstates contains the id. If a playstate has id 42 and position 310, getPlaystate(42)
     * returns 310.
     */
    public int getPlaystate(long trackId) {

        Log.i(TAG, "getPlaystate, for track id " + trackId);

        // get the playback state for this track
        if (_subscriptionsEnabled && _user != null) {
            if (_user.getPremium() >= 1) {
                if (_playstates == null) {
                    return -1;
                }
                for (Playstate _playstate : _playstates) {
                    if (_playstate.getId() == trackId) {
                        return _playstate.getPosition();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Chooses a track id and then converts it to an index. With autoPlay it uses the selected id.
     * For a movie it uses the main track's id. For a series it uses the first playstate whose
     * series id equals this series' id. An id of 0 means nothing was found and returns index 0.
     */
    public int getNextTrackIndex() {

        if (_series == null) {
            return 0;
        }

        Long trackId = 0L;
        int trackIndex = 0;

        if (autoPlay) {
            Log.i(TAG, "getNextTrackIndex, selectedTrackId = " + selectedTrackId);
            trackId = selectedTrackId;

        } else if (EpisodeService.isMovie(_series)) {
            Log.i(TAG, "getNextTrackIndex, movie");
            if (_mainTrack != null) {
                trackId = _mainTrack.getId();
            }

        } else {
            // for series, use the first playstate that belongs to this series
            if (_playstates != null) {

                Log.i(TAG, "getNextTrackIndex, series");

                for (Playstate playstate : _playstates) {
                    // Playstates without a series id are skipped instead of stopping the search.
                    if (playstate.getSeriesId() == null) {
                        Log.e(TAG, "getNextTrackIndex, playstate series id is null");
                        continue;
                    }
                    if (playstate.getSeriesId().longValue() == _series.getId()) {
                        trackId = playstate.getId();
                        break;
                    }
                }

            }

        }

        // Returns 0 before searching whenever no candidate id was found, for example a movie with
        // no main track.
        if (trackId == 0) {
            return 0;
        }

        trackIndex = getTrackIndexForTrack(trackId);

        return trackIndex;
    }

    /**
     * Whether the request succeeds or fails, it ends by calling loadTracks, so the chain always
     * reaches the track load.
     */
    public void loadPlaystates(String ktyid, String acc) {
        if (ktyid == null) {
            Log.e(TAG, "loadPlaystates no ktyid");
        }
        // Cleared before the request, so getPlaystate returns -1 until it succeeds. On failure
        // the cached playstates are taken back and the tracks load with them.
        _playstates = null;
        Log.i(TAG, "loadPlaystates for user " + ktyid);

        VideoAPIManager.loadPlaystates(ktyid, acc, new VideoAPIManager.PlaystateLoaderListener() {
            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "VideoAPIManager.PlaystateLoaderListener loadPlaystates onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread runs the toast at once if already on the UI thread and
                        // posts it otherwise, so this works whichever thread the listener uses.
                        Toast.makeText(ShowActivity.this, error != null ? error.getMessage() : "Unable to load play states", Toast.LENGTH_SHORT).show();
                    }
                });
                _playstates = KatapyChannelApplication.getInstance(getApplicationContext()).getPlaystates();
                loadTracks();
            }

            @Override
            public void onSuccess(ArrayList<Playstate> playstates) {
                Log.i(TAG, "VideoAPIManager.PlaystateLoaderListener loadPlaystates onSuccess");
                // A null result becomes an empty list, so _playstates is not left null and
                // getPlaystate still returns -1 when nothing matches.
                if (playstates == null) {
                    playstates = new ArrayList<>();
                }
                _playstates = playstates;
                KatapyChannelApplication.getInstance(getApplicationContext()).setPlaystates(playstates);
                // Stores the positions in the application singleton and as JSON in
                // playstates.json, then gives the list to the audio list before the tracks load.
                FileHelper.writeToFile(Playstate.toJSON(playstates), "playstates.json", getApplicationContext());
                audioListFragment.setPlaystates(playstates);
                loadTracks();
            }
        }, this);
    }

    /**
     * Returns without any request when either code is null or empty, which leaves the spinner
     * showing. On success it takes the first result as the series and records it in the
     * application singleton and the music service. It then sets authorization on the audio list,
     * rebuilds the seasons and reads the user again before starting the next step.
     */
    public void loadSeasons(String libraryCd, String seriesCd) {
        if (seriesCd == null || seriesCd.equals("")) {
            Log.e(TAG, "loadSeasons, no seriesCd");
            return;
        }
        if (libraryCd == null || libraryCd.equals("")) {
            Log.e(TAG, "loadSeasons, no libraryCd");
            return;
        }
        Log.i(TAG, "loadSeasons, seriesCd " + seriesCd + ", libraryCd " + libraryCd);

        VideoAPIManager.loadGalleriesBySeries(libraryCd, seriesCd, new VideoAPIManager.VideoCategoryLoaderListener() {
            @Override
            public void onFailure(Error error) {
                // A failure only shows a toast. No later step runs and the spinner stays.
                Log.e(TAG, "loadSeasons, onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowActivity.this, error != null ? error.getMessage() : "Unable to load episodes. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<VideoCategoryItem> seriesList) {
                Log.i(TAG, "loadSeasons, onSuccess");
                if (seriesList == null || seriesList.size() <= 0) {
                    return;
                }
                _series = seriesList.get(0);
                KatapyChannelApplication.getInstance(getApplicationContext()).setCurrentShow(_series);
                AudioPlayerApp.musicService.setSeries(_series);
                if (KatapyChannelApplication.getInstance(getApplicationContext()).isAuthorizedForPremium(_series)) {
                    audioListFragment.setIsAuthorized(true);
                } else {
                    audioListFragment.setIsAuthorized(false);
                }
                _seasons = new ArrayList<>(Arrays.asList(_series.getVideoCategoryItems()));
                _subscriptionsEnabled = KatapyChannelApplication.getInstance(getApplicationContext()).getSubscriptionsEnabled();
                _user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();

                if (_subscriptionsEnabled && _user != null && _user.getPremium() > 0) {
                    _playstates = KatapyChannelApplication.getInstance(getApplicationContext()).getPlaystates();
                    loadPlaystates(_user.getKtyid(), _user.getAcc()); // continues in loadTracks()
                } else {
                    loadTracks();
                }

                // Runs on the UI thread after the next request has been started, so the header may
                // be filled before or after the tracks arrive.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displaySeasons(_series);
                    }
                });
            }
        }, this);
    }

    /**
     * Clears the now-playing flag first, so onCreate will not take the restore path until that
     * flag is true again. It then requests the series' feed.
     */
    public void loadTracks() {
        if (_series == null) {
            Log.e(TAG, "loadTracks, no _series");
            return;
        }
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        Log.i(TAG, "loadTracks, _series = " + _series.getNm());

        VideoAPIManager.loadVideos(_series.getFeed(), new VideoAPIManager.VideoLoaderListener() {
            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "loadTracks, onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowActivity.this, error != null ? error.getMessage() : "Unable to load tracks, please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<MediaItem> tracks) {
                Log.i(TAG, "loadTracks, onSuccess");
                // An empty or missing list shows the "Coming Soon" state and ends the chain, so no
                // watchlist is loaded.
                if (tracks == null || tracks.size() <= 0) {
                    displayNoTracks();
                    return;
                }
                _tracks = tracks;
                AudioPlayerApp.musicService.setList(_tracks);

                int trackIndex;
                // A track id from the intent takes priority. Otherwise the saved positions or the
                // main track decide which track to use.
                if (selectedTrackId != null && selectedTrackId > 0) {
                    trackIndex = getTrackIndexForTrack(selectedTrackId);
                } else {
                    trackIndex = getNextTrackIndex();
                }
                setupTrack(trackIndex);
                // Overrides any value setupTrack gave _mainTrack. For a series this becomes the
                // current episode.
                _mainTrack = _track;
                Log.i(TAG, "loadTracks, mainTrack is " + _track.getNm());

                audioListFragment.setAudioTrack(trackIndex, _track);

                final VideoCategoryItem season = getCurrentSeason();

                // Runs on the loader's callback thread, before the UI block below.
                playerActionsFragment.setupTracks(_series, _seasons, season, _tracks, _mainTrack, trackIndex, _playstates, _user, _subscriptionsEnabled);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (autoPlay) {
                            playVideo(null);
                            hideShowScreen();
                        } else {
                            displayShowScreen();
                        }
                        // Runs after the screen has already been shown. With no season the
                        // activity goes home and the list, watchlist and spinner are not updated.
                        if (season == null) {
                            Log.e(TAG, "load Tracks, no season available");
                            home();
                            return;
                        }
                        // A season named "Feature Film" gets no header and no new list, so the
                        // audio list keeps whatever it had before.
                        if (!"Feature Film".equals(season.getNm())) {
                            seasonTitle.setText(season.getNm());
                            seasonHeader.setVisibility(View.VISIBLE);
                            audioListFragment.setAudioList(getTracksForSeason(season));
                        }
                        audioListFragment.setIsAudio(false);
                        audioListFragment.setIsMovie(EpisodeService.isMovie(_series));
                        audioListFragment.updatePlaystates();
                        loadWatchlist();
                        // Hides the spinner even when displayShowScreen returned early because the
                        // screen was not visible.
                        progressSpinner.setVisibility(View.GONE);
                    }
                });
            }
        }, this);
    }

    /**
     * Needs a user with premium at least 1 and an id. The subscriptions flag is only checked for
     * null. On success it marks the series as watchlisted when any item in the first returned
     * category has the series' id. An empty result leaves the flag unchanged.
     */
    public void loadWatchlist() {

        if (_user == null || _subscriptionsEnabled == null || _user.getPremium() < 1 || _user.getKtyid() == null) {
            Log.e(TAG, "loadWatchlist, user info missing");
            return;
        }
        String ktyid = _user.getKtyid();
        Log.i(TAG, "loadWatchlist, ktyid " + ktyid);

        VideoAPIManager.loadWatchlist(ktyid, new VideoAPIManager.VideoCategoryLoaderListener() {
            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadWatchlist onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ShowActivity.this, error != null ? error.getMessage() : "Unable to load watchlist info.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<VideoCategoryItem> watchlist) {
                Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadWatchlist onSuccess");

                if (watchlist == null || watchlist.size() <= 0) {
                    return;
                }

                VideoCategoryItem watchlistCategory = watchlist.get(0);

                VideoCategoryItem[] items = watchlistCategory.getVideoCategoryItems();

                Boolean containsSeries = false;
                for (VideoCategoryItem item : items) {
                    // Reads _series on the callback thread, so the series must be loaded before
                    // loadWatchlist runs.
                    if (item.getId() == _series.getId()) {
                        containsSeries = true;
                        break;
                    }
                }

                playerActionsFragment.setIsWatchlisted(containsSeries);


            }
        }, this);
    }

    /**
     * Reads the cached positions from the application singleton again and updates the episode list
     * with them. If nothing is current or the current item is a preview, it sets up the player
     * tracks again from getNextTrackIndex. Otherwise it only updates the play buttons. It finishes
     * by showing the screen and scrolling to the top.
     */
    public void onClosePlayer() {

        Log.i(TAG, "onClosePlayer");

        // load playstates
        _playstates = KatapyChannelApplication.getInstance(this).getPlaystates();

        // update the playstates of the track list
        if (EpisodeService.isSeries(_series)) {
            audioListFragment.setPlaystates(_playstates);
            audioListFragment.updatePlaystates();

        }

        // The music service must be running here, because its current item is read without a null
        // check.
        if (AudioPlayerApp.musicService.currentMediaItem == null || EpisodeService.isPreview(AudioPlayerApp.musicService.currentMediaItem)) {
            int trackIndex = getNextTrackIndex();

            VideoCategoryItem season = getCurrentSeason();

            playerActionsFragment.setupTracks(_series, _seasons, season, _tracks, _mainTrack, trackIndex, _playstates, _user, _subscriptionsEnabled);

        } else {

            // A finished episode sets the first-play flag on the player fragment, and an
            // unfinished one clears it.
            if (EpisodeService.isEpisodeFinished(_track)) {

                Log.i(TAG, "onClosePlayer, isEpisodeFinished true");

                playerActionsFragment.setFirstPlay(true);
            } else {
                playerActionsFragment.setFirstPlay(false);
            }
            playerActionsFragment.updatePlayButtons();
        }

        displayShowScreen();

        scrollToTop();

    }

    /**
     * Starts a new instance with no extras, which rebuilds from the music service. This instance
     * is not finished. While invisible it does nothing.
     */
    public void reloadPageContent() {

        if (!isVisible) {
            return;
        }

        Intent myIntent = new Intent(ShowActivity.this, ShowActivity.class);
        Log.i(TAG, "reloadPageContent");
        startActivity(myIntent);
    }

    /**
     * Checks for an empty track list before handing off to the player fragment.
     */
    public void restartVideo(View view) {
        if (_tracks == null || _tracks.size() == 0) {
            Log.e(TAG, "restartVideo, no tracks");
            return;
        }
        Log.i(TAG, "restartVideo");
        playerActionsFragment.restartVideo(view);
    }

    /**
     * The view can be null, as in the call from onCreate's restore path. The player fragment
     * receives it unchanged.
     */
    public void playVideo(final View v) {
        if (_tracks == null || _tracks.size() == 0) {
            Log.e(TAG, "playVideo, no tracks");
            return;
        }
        Log.i(TAG, "playVideo");
        playerActionsFragment.playVideo(v);

    }

    //---------------------------------------------------------------------
    // download pending dialog

    private void updatePendingDownloadsFragment() {
        // The strip is 56 dp tall while the download service reports any episodes, and 0 dp
        // otherwise, so it is collapsed rather than removed.
        Log.i(TAG, "updatePendingDownloadsFragment");
        if (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.getTotalEpisodes() != 0) {
            updatePendingDownloadsFragmentHeight(56);
        } else {
            updatePendingDownloadsFragmentHeight(0);
        }

    }

    /**
     * Changes nothing until the fragment's view exists, so calls made too early are ignored.
     */
    private void updatePendingDownloadsFragmentHeight(int height) {
        if (pendingDownloadsFragment != null && pendingDownloadsFragment.getView() != null) {
            ViewGroup.LayoutParams params = pendingDownloadsFragment.getView().getLayoutParams();

            // With tvdpi density 1.33125, 56 dp is 74.55 px. Adding 0.5 gives 75.05, which becomes
            // 75 px, while truncating would give 74.
            final float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounded to the nearest pixel rather than truncated.
            int pixels = (int) (height * scale + 0.5f);
            params.height = pixels;
            pendingDownloadsFragment.getView().setLayoutParams(params);
        }
    }

    //--------------

    public void pickSeason(View v) {

        // "Feature Film" seasons are left out. With fewer than two seasons remaining, no dialog
        // opens.
        ArrayList<String> seasonNames = new ArrayList<>();
        ArrayList<VideoCategoryItem> filteredSeasons = new ArrayList<>();
        for (VideoCategoryItem season : _seasons) {
            if (!"Feature Film".equals(season.getNm())) {
                filteredSeasons.add(season);
            }
        }

        if (filteredSeasons.size() < 2) {
            return;
        }
        for (VideoCategoryItem season : filteredSeasons) {
            seasonNames.add(season.getNm());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ShowActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog builder owns the view.
        View dialogView = inflater.inflate(R.layout.dialog_seasonpicker, null);
        builder.setTitle("Seasons");
        builder.setView(dialogView);

        final NumberPicker seasonPicker = dialogView.findViewById(R.id.seasonPicker);
        // The range 0..n-1 is set before the names, so it matches their count of n when
        // setDisplayedValues is called.
        seasonPicker.setMaxValue(filteredSeasons.size() - 1);
        seasonPicker.setMinValue(0);
        seasonPicker.setDisplayedValues(seasonNames.toArray(new String[0]));
        seasonPicker.setWrapSelectorWheel(false); //avoid the looping
        // The listener does nothing, so the choice is read only when Done is pressed.
        seasonPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker value indexes filteredSeasons directly. Only the list and the title
                // change; the player fragment is not updated.
                VideoCategoryItem season = filteredSeasons.get(seasonPicker.getValue());
                Log.i(TAG, "onClick: " + season.getNm());
                audioListFragment.setAudioList(getTracksForSeason(season));
                seasonTitle.setText(season.getNm());
            }
        });
        // Cancel just closes the dialog, leaving the list and title as they were.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
