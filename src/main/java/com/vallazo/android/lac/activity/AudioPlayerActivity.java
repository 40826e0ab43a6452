/*
 * Hosts the screen that lists one season's tracks and plays them in either an audio or a video
 * player fragment, and for subscribed premium users keeps each track's playback position
 * ("playstate") in step with a local file and a server. onCreate either takes series, season and
 * tracks from the running music service or fetches them with VideoAPIManager. For premium users it
 * also loads playstates, after a device-limit check when a redisid exists. Both loads end in
 * displayTracks(-1), which starts playback only once everything it needs is present. A
 * self-rescheduling runnable saves the position every 10 seconds, two local broadcast receivers
 * react to download and music-service events, and the static AudioPlayerApp services and the
 * static instance field are shared with the rest of the app.
 */
package com.vallazo.android.lac.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.fragment.AudioListFragment;
import com.vallazo.android.lac.fragment.AudioPlayerFragment;
import com.vallazo.android.lac.fragment.PendingDownloadsFragment;
import com.vallazo.android.lac.fragment.VideoPlayerFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.util.FileHelper;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State is kept in public fields that the playstate runnable, the two receivers and the network
 * callbacks all read and write, so the order in which those callbacks arrive decides what is
 * shown.
 */
public class AudioPlayerActivity extends BaseActivity {
    public static final String TAG = "AudioPlayerActivity";
    /**
     * Track on screen and in the service; set by displayTracks, by the "playing" broadcast and by
     * each run of updatePlaystate, and read by postPlaystate and hasVideoTrack.
     */
    public MediaItem _track = null;
    /**
     * Labels sent with analytics events: the title is the HTML-stripped getNm value plus the id in
     * parentheses, for example "Intro (42)", and the value is the id alone, "42".
     */
    public String _trackableValue = null;
    public String _trackableTitle = null;
    public AudioListFragment audioListFragment;

    public VideoCategoryItem _series = null;
    public VideoCategoryItem _season = null;
    /**
     * Null until loadTracks succeeds or the resume branch of onCreate copies the list from the
     * music service; displayTracks does nothing while it is null.
     */
    public ArrayList<MediaItem> _tracks = null;
    /**
     * Event names passed to the analytics helper by musicServiceReceiver; "seek" events send none.
     */
    public static final String TRACKER_EVENT_PLAY = "Play";
    public static final String TRACKER_EVENT_PAUSE = "Pause";
    public static final String TRACKER_EVENT_RESUME = "Resume";
    public static final String TRACKER_EVENT_COMPLETE = "Ended";

    //toolbar
    @BindView(R.id.toolbar) public Toolbar _toolbar;
    public AudioPlayerFragment audioPlayerFragment;

    public VideoPlayerFragment videoPlayerFragment;
    /**
     * True from onCreate/onResume until onPause; the music receiver, the dialogs and the live list
     * refresh in updatePlaystate all check it.
     */
    public Boolean isVisible;

    /**
     * Static handle to the most recently created or resumed activity; the download-validation
     * branch submits downloads through it.
     */
    public static AudioPlayerActivity instance;
    public PendingDownloadsFragment pendingDownloadsFragment;

    /**
     * False lets displayTracks pick the video player when a downloaded video file exists;
     * audioOnly flips it, and displayTracks sets it true whenever it falls back to audio.
     */
    public Boolean isAudio;
    /**
     * Null means not loaded yet, failed to load, or not fetched at all; displayTracks, playTrack
     * and updatePlaystate treat null as "wait".
     */
    public ArrayList <Playstate> _playstates;

    public User _user;
    public Boolean _subscriptionsEnabled;

    public Handler playstateUpdateHandler;
    /**
     * Milliseconds between saves by updatePlaystate.
     */
    public int playstateUpdateInterval;
    /**
     * Seconds value last saved; -1 means nothing saved yet, so even a position of 0 counts as a
     * change on the first run.
     */
    public int lastSavedPlaystate;
    public Runnable updatePlaystate;

    public AudioPlayerActivity() {
        isVisible = false;
        isAudio = false;
        _user = null;
        _playstates = null;
        _subscriptionsEnabled = false;

        playstateUpdateHandler = new Handler();
        playstateUpdateInterval = 10000; // 10 seconds
        lastSavedPlaystate = -1;
        // Each run only reschedules itself at its very end, so any early return ends the 10-second
        // chain; the chain restarts when onCreate or musicServiceReceiver posts the runnable
        // again.
        updatePlaystate = new Runnable(){
            public void run() {
                boolean playstateFound = false;

                if (!_subscriptionsEnabled) {
                    return;
                }

                if (_user == null) {
                    return;
                }

                if (_user.getPremium() <1)  {
                    return;
                }

                if (AudioPlayerApp.musicService == null) {
                    return;
                }

                if (AudioPlayerApp.musicService.currentMediaItem == null) {
                    return;
                }
                // The track the service plays, also when it moved on while this screen was away.
                _track = AudioPlayerApp.musicService.currentMediaItem;

                if (_playstates == null) {
                    return;
                }

                // The music service reports milliseconds; playstates are stored in whole seconds.
                int seconds = new Long(AudioPlayerApp.musicService.getPosition()/1000).intValue();
                Log.i(TAG, "updatePlaystate, seconds = " + seconds);

                // An unchanged position, as while paused, returns before the repost and stops the
                // chain; the next play, resume or seek broadcast starts it again.
                if (lastSavedPlaystate == seconds) {
                    return;
                }

                lastSavedPlaystate = seconds;

                // postPlaystate applies its own filters, such as skipping 0, so the local list
                // below is updated even when nothing is sent.
                postPlaystate(seconds);

                // update the existing playstate for the track, or add a new one
                for (Playstate playstate : _playstates) {
                    if (playstate.getId() == _track.getId()) {
                        playstateFound = true;
                        playstate.setPosition(seconds);
                        break;
                    }
                }

                if (!playstateFound) {
                    Playstate playstate = new Playstate();
                    playstate.setId(_track.getId());
                    playstate.setPosition(seconds);
                    playstate.setSeasonId(_season.getId());
                    playstate.setTotal(_track.getTotal());
                    _playstates.add(playstate);
                }

                // update local file with latest playstate
                FileHelper.writeToFile(Playstate.toJSON(_playstates),"playstates.json", getApplicationContext());
                audioListFragment.setPlaystates(_playstates);

                // Entries are pushed to the list fragment on every run, but the visible row is
                // redrawn only while the screen is shown.
                if (isVisible) {
                    audioListFragment.updateCurrentPlaystate();
                }

                playstateUpdateHandler.postDelayed(this, playstateUpdateInterval);
            }
        };
    }

    /**
     * Dispatches on the string extra of the download service's local broadcasts; the if-else chain
     * is checked top to bottom and only the first match runs.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String extra = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA");

            if (extra == null)
                return;

            if (extra.equals("com.vallazo.android.katapy.action.DOWNLOAD_SUCCESS")) {
                String trackUrl = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
                onItemDownloaded(trackUrl);
            } else if (extra.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
                // Both players are reset because either one may be on screen; onItemDownloadFailed
                // then switches them to the error state if the whole season has finished without
                // success.
                audioPlayerFragment.displayNotDownloaded();
                videoPlayerFragment.displayNotDownloaded();
                onItemDownloadFailed();
            } else if (extra.equals("com.vallazo.android.katapy.action.BROADCAST_DOWNLOAD_VALIDATION_SUCCESS")) {
                if (instance != null) {
                    Log.i(TAG, "local broadcast received, download validation successful");

                    String seasonCd = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA3");
                    // Tracks are fetched by the season code carried in the broadcast, not from
                    // _tracks, so the list belongs to the season that was validated.
                    final ArrayList<MediaItem> tracks = AudioPlayerApp.downloadService.getTracksForPendingDownload(seasonCd);
                    // Size in bytes, -1 if absent. Integer division drops the remainder, so
                    // anything under 1 MB shows 0.
                    long size = intent.getLongExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2", -1);
                    // Worked example: 157286400 bytes gives 150 MB; 1048575 bytes gives 0 MB, as
                    // does a missing extra (-1 divided by 1024 twice truncates to 0).
                    final long sizeMb = size / 1024 / 1024;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AudioPlayerActivity.this, "Download Size is " + sizeMb + " MB.", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Goes through the static instance, which is the last created or resumed
                    // activity, rather than through this receiver's own activity.
                    instance.downloadSubmit(tracks);
                }
            } else if (extra.equals("com.vallazo.android.katapy.action.BROADCAST_DOWNLOAD_VALIDATION_FAILED")) {
                Log.e(TAG, "local broadcast received, download validation failed");
                String errorVal = intent.getStringExtra("com.vallazo.android.katapy.DOWNLOAD_SERVICE_EXTRA2");
                // The constant is on the left, so a missing errorVal lands in the generic branch
                // instead of throwing.
                if ("com.vallazo.android.katapy.action.DOWNLOAD_OUT_OF_SPACE".equals(errorVal)) {
                    Log.e(TAG, "local broadcast received, insufficient space available, abort");
                    showInsufficientSpaceErrorOptionDialog();
                } else {
                    Log.e(TAG, "download validation failed, but not due to insufficient space ...");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AudioPlayerActivity.this, "Download validation failed ...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (extra.equals("com.vallazo.android.katapy.action.SEASON_AVAILABLE")) {
                // These actions only change the pending-downloads list, so the bar's height is
                // re-evaluated.
                updatePendingDownloadsFragment();
            } else if (extra.equals("com.vallazo.android.katapy.action.DOWNLOAD_PENDING")) {
                updatePendingDownloadsFragment();
            } else if (extra.equals("com.vallazo.android.katapy.action.DOWNLOAD_FAILED")) {
                updatePendingDownloadsFragment();
            }

            // Logged for every non-null extra, including ones that matched no branch.
            Log.i(TAG, "local broadcast received, " + extra);
        }
    };

    /**
     * Reacts to the music service's state broadcasts only while visible. Each event removes any
     * queued updatePlaystate before posting it, so the position is saved at once, the 10-second
     * timer restarts from now, and two chains never run side by side.
     */
    public BroadcastReceiver musicServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String extra = intent.getStringExtra("x_japan");

            if (extra == null) {
                return;
            }

            if (!isVisible) {
                return;
            }

            Log.i(TAG, "local broadcast received " + extra + " " + _trackableValue);

            if (extra.equals("playing")) {
                // The service may have moved to another track, so the current track and both
                // analytics labels are refreshed before the event is sent.
                _track = AudioPlayerApp.musicService.currentMediaItem;
                _trackableTitle = Html.fromHtml(_track.getNm()).toString() + " (" + _track.getId() + ")";
                _trackableValue = new Long(_track.getId()).toString();

                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                GoogleAnalyticsHelper.trackEvent(AudioPlayerActivity.this, TRACKER_EVENT_PLAY, _trackableTitle, _trackableValue);

            } else if (extra.equals("paused")) {
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                GoogleAnalyticsHelper.trackEvent(AudioPlayerActivity.this, TRACKER_EVENT_PAUSE, _trackableTitle, _trackableValue);

            } else if (extra.equals("resumed")) {
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                GoogleAnalyticsHelper.trackEvent(AudioPlayerActivity.this, TRACKER_EVENT_RESUME, _trackableTitle, _trackableValue);

            } else if (extra.equals("completed")) {
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

                GoogleAnalyticsHelper.trackEvent(AudioPlayerActivity.this, TRACKER_EVENT_COMPLETE, _trackableTitle, _trackableValue);

            } else if (extra.equals("seek")) {
                // A seek saves the new position but sends no analytics event.
                playstateUpdateHandler.removeCallbacks(updatePlaystate);
                playstateUpdateHandler.post(updatePlaystate);

            }
        }
    };

    /**
     * Each show/hide helper commits its own transaction; callers always pair one hide with one
     * show so exactly one player is visible.
     */
    private void hideAudioPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().hide(audioPlayerFragment).commit();
    }

    private void hideVideoPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().hide(videoPlayerFragment).commit();
    }

    private void displayAudioPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().show(audioPlayerFragment).commit();
    }

    private void displayVideoPlayer() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().show(videoPlayerFragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        setContentView(R.layout.activity_audioplayer);
        ButterKnife.bind(this);

        isVisible = true;
        AudioPlayerActivity.instance = this;

        // A missing "seasoncd" extra means the screen is reopened for whatever the music service
        // is already playing.
        String seasonCd = getIntent().getStringExtra("seasoncd");
        audioListFragment = (AudioListFragment) getSupportFragmentManager().findFragmentById(R.id.audiolist_fragment);
        audioPlayerFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.audioplayer_fragment);
        videoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videoplayer_fragment);

        _subscriptionsEnabled = KatapyChannelApplication.getInstance(getApplicationContext()).getSubscriptionsEnabled();
        _user = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();

        //don't go get user stuff if subscriptions aren't enabled
        if(_subscriptionsEnabled && _user != null && _user.getPremium() > 0) {
            if (_user.getRedisid() != null) {
                checkDeviceLimit(_user.getKtyid(), _user.getRedisid()); // load playstates after maxdevice confirmation
            } else {
                loadPlaystates(_user.getKtyid(), _user.getAcc());
            }
        }

        if (seasonCd == null) { // resuming a season, using data from the music service
            // Without a running service or a now-playing item there is nothing to resume, so the
            // user is sent home.
            if(AudioPlayerApp.musicService == null || !AudioPlayerApp.mainMenuHasNowPlayingItem) {
                Log.e(TAG, "unable to load data for audio player activity");
                home();
            }
            else {
                _series = AudioPlayerApp.musicService.getSeries();
                _season = AudioPlayerApp.musicService.getSeason();
                _tracks = AudioPlayerApp.musicService.getList();
                // Passes the service's current index rather than -1, so displayTracks shows that
                // track without handing the list back to the service or restarting playback.
                displayTracks(AudioPlayerApp.musicService.currentSongPosition);
            }
        } else {

            //clear last saved playstate
            lastSavedPlaystate = -1;

            _series = KatapyChannelApplication.getInstance(this.getApplicationContext()).getCurrentShow();
            // Null when no season of the current show has this code.
            _season = getCurrentSeason(_series, seasonCd);

            // Asynchronous; the series and season are given to the service below before any track
            // is played.
            loadTracks(seasonCd);   // displays tracks after load

            AudioPlayerApp.musicService.setSeries(_series);
            AudioPlayerApp.musicService.setSeason(_season);

            // Records the opened season in the server-side play history for premium users.
            postPlayhistory();

        }

        //Toolbar share url logic
        displaySeason();
        // Uses the season's own share link when it is non-empty, and the global one otherwise.
        String globalShareUrl = getResources().getString(R.string.share_url_global);
        String currentShareUrl = globalShareUrl;  // fallback
        if (_season != null && _season.getShare() != null && _season.getShare().length() > 0 ) {
            currentShareUrl = _season.getShare();
        }
        setupToolbar(_toolbar, true, currentShareUrl);

        FragmentManager fm = getSupportFragmentManager();
        pendingDownloadsFragment = (PendingDownloadsFragment) fm.findFragmentById(R.id.pendingdownloads_fragment);

        // The first run happens at once; if playstates or the service's current item are not
        // ready, it ends without rescheduling until a music-service event posts it again.
        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        playstateUpdateHandler.post(updatePlaystate);

        // Registered last, after the fragments exist, and unregistered in onDestroy; the two
        // receivers listen on different actions.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(downloadReceiver, new IntentFilter("com.vallazo.android.katapy.DOWNLOAD_SERVICE"));
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(musicServiceReceiver, new IntentFilter("com.vallazo.android.tlod.MUSIC_SERVICE"));
    }

    /**
     * Gives the user, the subscription flag, the series and the season to both players, so either
     * one can be shown later without another setup.
     */
    public void displaySeason() {

        audioPlayerFragment.setUser(_user, _subscriptionsEnabled);
        audioPlayerFragment.setSeason(_series, _season);

        videoPlayerFragment.setUser(_user, _subscriptionsEnabled);
        videoPlayerFragment.setSeason(_series, _season);
    }

    /**
     * Requests a download only for tracks not yet downloaded. The type, AUDIO or VIDEO, is decided
     * once from the current track's file and applied to every track in the batch.
     */
    public void downloadSubmit(ArrayList<MediaItem> tracks) {
        for (MediaItem track : tracks) {
            if (track.getDownloaded() == false) {
                Log.i(TAG, "downloadSubmit, download " + track.getUrl() + ", _season.getNm() = " + _season.getNm() + ", item.getSeasonNm = " + track.getSeasonNm());

                String type = "AUDIO";
                if (hasVideoTrack()) {
                    type = "VIDEO";
                }
                AudioPlayerApp.downloadService.downloadFile(track.getUrl(), track.getId(), track.getNm(), _season.getCd(), _season.getNm(), _series.getCd(), _series.getNm(), type);
            }
        }

    }

    /**
     * Finds the first playstate whose season id matches _season and returns the index of its track
     * in the given list. It returns 0 when playstates or the season are missing, when no playstate
     * matches, or when the track id is not in the list; e.g. a match on id 17 in tracks with ids
     * [12, 17, 20] gives 1.
     */
    public int getNextTrackIndex(ArrayList<MediaItem> tracks){

        if (_playstates == null) {
            return 0;
        }

        if (_season == null) {
            return 0;
        }

        long latestTrackId = 0;

        // The list order decides which matching playstate wins; only the first one found is used.
        for (Playstate playstate : _playstates) {
            if (playstate.getSeasonId()==_season.getId()) {
                latestTrackId = playstate.getId();
                break;
            }
        }

        if (latestTrackId == 0) {
            return 0;
        }

        int index = 0;
        for(MediaItem track: tracks) {
            if(track.getId()==latestTrackId) {
                return index;
            }
            index++;
        }

        return 0;
    }


    /**
     * Returns the saved position in seconds, or -1 when subscriptions are off, the user is missing
     * or not premium, playstates are not loaded, or the track has no entry.
     */
    public int getPlaystate(long trackId) {

        Log.i(TAG, "getPlaystate for track id " + trackId);

        if (!_subscriptionsEnabled) {
            return -1;
        }

        if (_user == null) {
            return -1;
        }

        if (_user.getPremium()<1)  {
            return -1;
        }

        if (_playstates == null) {
            return -1;
        }

        for (Playstate playstate : _playstates) {

            if (playstate.getId() == trackId) {
                return playstate.getPosition();
            }
        }

        return -1;
    }

    /**
     * True only for a downloaded track whose local path contains "-VIDEO"; streamed tracks always
     * count as audio.
     */
    public Boolean hasVideoTrack() {

        if (_track == null) {
            return false;
        }

        if (_track.getDownloaded() == true && _track.getLocalPath().indexOf("-VIDEO")>-1) {
            return true;
        }

        return false;
    }

    /**
     * Index -1 asks the method to choose the starting track and begin playback; any other index
     * only shows a track the service is already playing. It is called with -1 after both the
     * tracks load and the playstates load, and it does nothing until the second of those arrives,
     * as checked at the top and by the premium wait below.
     */
    public void displayTracks(int trackIndex) {

        if (_tracks == null) {
            return;
        }

        Log.i(TAG, "displayTracks count = " + _tracks.size());

        // don't auto start playing if the user has been unable to load the subscriptions data.
        if (trackIndex == -1) {

            // Premium users wait for playstates so playback can resume at the saved position;
            // displayPlaystates calls back in once they load.
            if (_playstates == null && _subscriptionsEnabled && _user != null && _user.getPremium() > 0) {
                return;
            }

            trackIndex = getNextTrackIndex(_tracks);
            _track = _tracks.get(trackIndex);
            // Hands the list and index to the music service and starts playback, for premium users
            // only.
            setupTracksInMusicService(_tracks, trackIndex);
        } else {
            _track = _tracks.get(trackIndex);
        }

        // Video is used only while isAudio is false and the current track has a downloaded video
        // file; otherwise the screen falls back to audio and records that in isAudio.
        if (isAudio == false && hasVideoTrack()) {
            hideAudioPlayer();
            displayVideoPlayer();
        } else {
            isAudio = true;
            hideVideoPlayer();
            displayAudioPlayer();
        }

        _trackableTitle = Html.fromHtml(_track.getNm()).toString() + " (" + _track.getId() + ")";
        _trackableValue = new Long(_track.getId()).toString();

        displayTrack();

        audioListFragment.setAudioList(_tracks);
        audioListFragment.setIsAudio(isAudio);

        _track.setPlaying(true);
        // getPlaystate yields seconds or -1, so a track without a saved position gets -1 here.
        Log.i(TAG, "displayTracks setPosition " + getPlaystate(_track.getId()) + " for track " + _track.getNm());
        _track.setPosition(getPlaystate(_track.getId()));

        // Marks the chosen row in the list, using the same index the service was given.
        audioListFragment.setAudioTrack(trackIndex, _track);
    }

    /**
     * Linear search of the series' seasons by code; returns null when none matches.
     */
    private VideoCategoryItem getCurrentSeason(VideoCategoryItem series, String seasonCd) {
        for (VideoCategoryItem season : series.getVideoCategoryItems()) {
            if (season.getCd().equals(seasonCd)) {
                return season;
            }
        }

        return null;
    }

    private void displayTrack() {

        // Both players get the track, matching displaySeason, so switching players needs no extra
        // setup.
        audioPlayerFragment.setAudioTrack(_track);
        videoPlayerFragment.setAudioTrack(_track);

        // An empty share value falls back to the episode URL plus the track id.
        if ("".equals(_track.getShare())) {
            // _shareUrl is an inherited field, not declared in this class.
            _shareUrl = getResources().getString(R.string.share_url_episode) + _track.getId();
        } else {
            _shareUrl = _track.getShare();
        }
    }

    /**
     * Only premium users with subscriptions enabled get the list put into the service and playback
     * started.
     */
    public void setupTracksInMusicService(ArrayList<MediaItem> tracks, int trackIndex){
        if (!_subscriptionsEnabled) {
            return;
        }

        if (_user == null) {
            return;
        }

        if (_user.getPremium() < 1) {
            return;
        }
        AudioPlayerApp.musicService.setList(tracks);
        AudioPlayerApp.musicService.setSong(trackIndex);
        playTrack();
    }

    /**
     * Starts the current track in the music service at its saved position. It does nothing when
     * the user is not premium or subscriptions are off, when the service already has a now-playing
     * item (the flag set at the end of this method and cleared by loadTracks), or when playstates
     * are not loaded.
     */
    public void playTrack(){
        Log.i(TAG, "playTrack");

        if (!_subscriptionsEnabled) {
            return;
        }

        if (_user == null) {
            return;
        }

        if (_user.getPremium() < 1) {
            return;
        }

        if (AudioPlayerApp.mainMenuHasNowPlayingItem) {
            return ;
        }

        if (_playstates == null) {
            return;
        }

        // Saved seconds become milliseconds. No playstate gives -1000, which is clamped to 0 and
        // starts from the beginning.
        int playIndex = getPlaystate(_track.getId()) * 1000;

        if (playIndex < 0) {
            playIndex = 0;
        }

        Log.i(TAG, "playTrack " + playIndex + ", isAudio " + isAudio);

        AudioPlayerApp.musicService.playSong(playIndex, isAudio);

        // Set after starting, so a later displayTracks(-1), for example from a second playstate
        // load, will not restart the song.
        AudioPlayerApp.mainMenuHasNowPlayingItem = true;
    }

    /**
     * Clears the now-playing flag so playTrack may start this season, then fetches the tracks from
     * _season's feed; on success it replaces _tracks and calls displayTracks(-1) on the main
     * thread.
     */
    public void loadTracks(String seasonCd) {

        if (seasonCd == null) {
            Log.e(TAG, "loadTracks no seasonCd");
        }

        AudioPlayerApp.mainMenuHasNowPlayingItem = false;

        Log.i(TAG, "loadTracks seasonCd " + seasonCd);

        VideoAPIManager.loadVideos(_season.getFeed(), new VideoAPIManager.VideoLoaderListener() {
            public void onFailure(final Error error) {
                Log.e(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadTracks onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AudioPlayerActivity.this, error != null ? error.getMessage() : "Unable to load tracks, please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            public void onSuccess(final ArrayList<MediaItem> tracks) {

                Log.i(TAG, "VideoAPIManager.VideoCategoryLoaderListener loadTracks onSuccess");
                // An empty or null result leaves _tracks as it was and shows nothing new; only the
                // failure callback shows a message.
                if (tracks != null && tracks.size() > 0) {
                    // use local files for a downloaded season
                    if (audioPlayerFragment.getSeasonDownloaded()) {
                        for (MediaItem track : tracks) {
                            String localFilePath = AudioPlayerApp.downloadService.getLocalFilePath(track.getId(), track.getNm(), _season.getNm(), _series.getNm());
                            if (localFilePath != null) {
                                track.setDownloaded(true);
                                track.setLocalPath(localFilePath);
                            }
                        }
                    }

                    _tracks = tracks;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayTracks(-1);  // after load, display tracks
                        }
                    });
                }
            }
        }, this);
    }

    /**
     * Starts the download flow. It sends every not-yet-downloaded URL for validation, whose result
     * comes back through downloadReceiver, and shows the pending state in both players. It then
     * saves the current position, in seconds, whether or not anything needed downloading. The View
     * argument is not read, which lets retryDownload pass null.
     */
    public void download(View v) {

        Log.i(TAG, "download, validate first");

        ArrayList<String> URLList = new ArrayList<String>();
        for (MediaItem track : _tracks) {
            if (!track.getDownloaded())
                URLList.add(track.getUrl());
        }

        if (URLList.size() > 0) {
            AudioPlayerApp.downloadService.validateDownload(URLList.toArray(new String[URLList.size()]), _season.getCd(), _tracks);
            audioPlayerFragment.displayDownloadPending();
            videoPlayerFragment.displayDownloadPending();
        }

        // The service reports milliseconds; for example, 61500 becomes 61 seconds.
        int pos = new Long(AudioPlayerApp.musicService.getPosition()/1000).intValue();
        postPlaystate(pos);

    }

    /**
     * Shown only while visible; OK closes the screen instead of retrying.
     */
    public void showInsufficientSpaceErrorOptionDialog() {
        if (!isVisible) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you have downloaded older episodes on this device, you could delete them and try again.")
                .setTitle("Insufficient Space Available");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "showInsufficientSpaceErrorOptionDialog, close");
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * "Try Again" deletes the season's files and revalidates through retryDownload; "Cancel" only
     * logs.
     */
    public void showDownloadErrorOptionDialog() {
        if (!isVisible) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please make sure that you have sufficient space on your device and a continuous network connection while the episode is being downloaded.")
                .setTitle("Download Error");
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "showDownloadErrorOptionDialog, try again");
                retryDownload();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "showDownloadErrorOptionDialog, close");
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The message comes from the app config; OK closes the screen, so playstates are never loaded
     * on this path.
     */
    public void showDeviceLimitExceeded() {

        String msg = KatapyChannelApplication.getInstance(this.getApplicationContext()).getAppconfig().getDeviceLimitAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle("Device Limit Exceeded");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "exceeds=true close");
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Marks every track whose URL equals the finished URL and refreshes its row. The players
     * switch to "downloaded" only when the season has no pending download, its files are present,
     * and the download service reports success.
     */
    private void onItemDownloaded(String trackUrl) {
        if (trackUrl == null) {
            return;
        }
        int trackIndex = 0;
        for (MediaItem track : _tracks) {
            if (track.getUrl().equals(trackUrl)) {
                track.setDownloaded(true);
                audioListFragment.setAudioTrack(trackIndex, track);
            }
            trackIndex++;
        }

        // done downloading?, update audio player
        if (!AudioPlayerApp.downloadService.seasonDownloadPending(_season.getCd()) &&  AudioPlayerApp.downloadService.seasonDownloaded(_season.getNm(), _series.getNm()) ) {
            if (AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(_season.getNm(), _series.getNm())) {
                audioPlayerFragment.displayDownloaded();
                videoPlayerFragment.displayDownloaded();
            }
        }
    }

    /**
     * Mirror of onItemDownloaded for a failed item: the error state appears only once the season
     * is no longer pending, its files are present and the download service does not report
     * success.
     */
    private void onItemDownloadFailed() {
        if (!AudioPlayerApp.downloadService.seasonDownloadPending(_season.getCd()) &&  AudioPlayerApp.downloadService.seasonDownloaded(_season.getNm(), _series.getNm()) ) {
            if (!AudioPlayerApp.downloadService.hasSeasonDownloadSucceeded(_season.getNm(), _series.getNm())) {
                audioPlayerFragment.displayDownloadError();
                videoPlayerFragment.displayDownloadError();
            }
        }
    }

    public void downloadErrorClick(View v){
        showDownloadErrorOptionDialog();
    }

    //toolbar buttons
    public void pause(View v) {
        audioPlayerFragment.pause(v);
    }
    public void play(View v) {
        audioPlayerFragment.play(v);
    }
    public void forward(View v) { audioPlayerFragment.forward(v); }
    public void backward(View v) {
        audioPlayerFragment.backward(v);
    }

    /**
     * The service is reset before the season's files are deleted; then every row is cleared, both
     * players are reset and the screen closes.
     */
    public void undownload(View v) {
        AudioPlayerApp.musicService.reset();  // safe guard
        AudioPlayerApp.downloadService.deleteSeasonDir(_season.getNm(), _series.getNm());
        int trackIndex = 0;
        for (MediaItem track : _tracks) {
            if (track.getDownloaded()) {
                track.setDownloaded(false);
                audioListFragment.setAudioTrack(trackIndex, track);
            }
            trackIndex++;
        }

        audioPlayerFragment.displayNotDownloaded();
        videoPlayerFragment.displayNotDownloaded();

        finish();
    }

    /**
     * Same file and row cleanup as undownload, but without the service reset and without closing;
     * it then starts the whole validation flow again.
     */
    public void retryDownload() {
        Log.i(TAG, "retryDownload");
        AudioPlayerApp.downloadService.deleteSeasonDir(_season.getNm(), _series.getNm());
        int trackIndex = 0;
        for (MediaItem track : _tracks) {
            if (track.getDownloaded()) {
                track.setDownloaded(false);
                audioListFragment.setAudioTrack(trackIndex, track);
            }
            trackIndex++;
        }

        audioPlayerFragment.displayNotDownloaded();
        videoPlayerFragment.displayNotDownloaded();
        download(null);
    }


// subscriber button
    public void subscribe(View v) {
        Log.i(TAG, "link_subscribe clicked");
        AudioPlayerApp.musicService.reset();  // safe guard
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    public void activate(View v) {
        Log.i(TAG, "link_account clicked");
        AudioPlayerApp.musicService.reset();  // safe guard
        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        Intent intent = new Intent(this, WebviewActivity.class);
        // Opens the user's own URL in the web view, loaded as an external page.
        intent.putExtra("page", KatapyChannelApplication.getInstance(this.getApplicationContext()).getUser().getUrl());
        intent.putExtra("external_load", true);
        startActivity(intent);
    }

    /**
     * Called on the main thread after playstates arrive; it gives them to the list and retries
     * displayTracks(-1), which can now start playback at the saved track and position.
     */
    public void displayPlaystates(ArrayList <Playstate> playstates) {

        Log.i(TAG, "displayPlaystates " + playstates.size());

        audioListFragment.setPlaystates(playstates);
        displayTracks(-1);
    }

    /**
     * Sets _playstates to null first, so displayTracks, playTrack and updatePlaystate wait until
     * the reply. On failure it stays null and a toast is shown. On success the list is kept,
     * shown, and written to the local file.
     */
    public void loadPlaystates(String KTYID, String ACC) {

        if (KTYID == null) {
            Log.e(TAG, "loadPlaystates no ktyid");
        }

        _playstates = null;

        Log.i(TAG, "loadPlaystates for user " + KTYID);

        VideoAPIManager.loadPlaystates(KTYID, ACC, new VideoAPIManager.PlaystateLoaderListener() {
            public void onFailure(final Error error) {
                Log.e(TAG, "VideoAPIManager.PlaystateLoaderListener loadPlaystates onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AudioPlayerActivity.this, error != null ? error.getMessage() : "Unable to load play states", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            public void onSuccess(final ArrayList <Playstate> playstates) {

                Log.i(TAG, "VideoAPIManager.PlaystateLoaderListener loadPlaystates onSuccess");
                if (playstates != null) {
                    _playstates = playstates;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayPlaystates(_playstates);  // after load, display tracks
                        }
                    });

                    FileHelper.writeToFile(Playstate.toJSON(playstates), "playstates.json", getApplicationContext());
                }
            }
        }, this);
    }

    /**
     * Sends one position in seconds for the current track to the server. It is skipped for a
     * missing series or value, for 0 or less, and for users who are not premium or have
     * subscriptions turned off.
     */
    private void postPlaystate(final Integer playstate) {

        if (_series == null) {
            return;
        }

        if (playstate == null) {
            return;
        }

        // don't post anything if the playstate is 0
        if (playstate <= 0) {
            return;
        }

        // don't post anything for free users or when subscriptions are disabled
        if (!_subscriptionsEnabled) {
            return;
        }

        if (_user == null) {
            return;
        }

        if (_user.getPremium() < 1) {
            return;
        }


        Log.i(TAG, "postPlaystate");

        String KTYID = _user.getKtyid();
        Long seriesid = _series.getId();
        // Uses _track as last set by displayTracks, the "playing" broadcast or updatePlaystate, so
        // the id matches the position given.
        Long id = _track.getId();

        // LinkedHashMap keeps the parameters in insertion order; redisid is included only when the
        // user has one.
        Map<String, String> parameters = new LinkedHashMap<String, String>();

        parameters.put("ktyid", KTYID);
        parameters.put("id", id.toString());

        if (_user.getRedisid() != null) {
            parameters.put("redisid", _user.getRedisid());
        }

        parameters.put("seriesid", seriesid.toString());
        parameters.put("position",playstate.toString());


        VideoAPIManager.loadStringData("/android/ps/playstate_set.php",  parameters, new VideoAPIManager.StringLoaderListener() {

            public void onFailure(final Error error) {
                Log.e(TAG, "VideoAPIManager.StringLoaderListener postPlaystate onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AudioPlayerActivity.this, error != null ? error.getMessage() : "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            public void onSuccess(final String response) {
                Log.i(TAG, "VideoAPIManager.StringLoaderListener postPlaystate " + response);
            }
        }, this);
    }

    /**
     * Records the opened season's id in the server-side play history for premium users; a failure
     * is only logged, without a toast.
     */
    private void postPlayhistory() {

        if (_season == null) {
            return;
        }

        // don't post anything for free users or when subscriptions are disabled
        if (!_subscriptionsEnabled) {
            return;
        }

        if (_user == null) {
            return;
        }

        if (_user.getPremium() < 1) {
            return;
        }

        Log.i(TAG, "postPlayhistory");

        String KTYID = _user.getKtyid();
        Long id = _season.getId();

        Map<String, String> parameters = new LinkedHashMap<String, String>();

        parameters.put("ktyid", KTYID);
        parameters.put("id", id.toString());


        VideoAPIManager.loadStringData("/android/ps/playhistory_content_set.php",  parameters, new VideoAPIManager.StringLoaderListener() {

            public void onFailure(final Error error) {
                Log.e(TAG, "VideoAPIManager.StringLoaderListener postPlayhistory onFailure");

            }
            public void onSuccess(final String response) {
                Log.i(TAG, "VideoAPIManager.StringLoaderListener postPlayhistory " + response);
            }
        }, this);
    }

    /**
     * Switches between the audio and video players and restarts the service at the current
     * position in the chosen mode.
     */
    public void audioOnly(View v) {

        isAudio = !isAudio;
        audioListFragment.setIsAudio(isAudio);

        // init and post current player state information to the selected audio or video player
        int currentTrackPosition = new Long(AudioPlayerApp.musicService.getPosition()).intValue(); // get the last known position within a track
        if (currentTrackPosition == -1) { // we could not get the current track position, use the last known playstate position
            currentTrackPosition = getPlaystate(_track.getId()) * 1000;
        }

        if (currentTrackPosition < 0) {
            currentTrackPosition = 0;
        }

        AudioPlayerApp.musicService.playSong(currentTrackPosition, isAudio);

        if (isAudio == false) {

            Log.i(TAG, "audioOnly clicked, isAudio false");

            hideAudioPlayer();
            displayVideoPlayer();
        } else {

            Log.i(TAG, "audioOnly clicked, isAudio true");

            hideVideoPlayer();
            displayAudioPlayer();
        }
    }


    /**
     * Asks the server whether this device is within the user's device limit, and loads playstates
     * only when the decoded reply is "success"; any other reply shows the limit dialog on the main
     * thread. Network failure is only logged, which leaves playstates unloaded.
     */
    public void checkDeviceLimit(final String KTYID, String redisid) {

        // onCreate sets isVisible true before calling here, so this guard only matters for calls
        // made while the screen is paused.
        if (!isVisible) {
            return;
        }

        if (KTYID == null) {
            Log.e(TAG, "checkDeviceLimit no ktyid");
        }

        if (redisid == null) {
            Log.e(TAG, "checkDeviceLimit no redisid");

        }

        Log.i(TAG, "checkDeviceLimit for user " + KTYID + " redisid " + redisid);

        Map<String, String> parameters = new LinkedHashMap<String, String>();

        parameters.put("ktyid", KTYID);
        // The redisid sent is read from _user, not from the parameter; onCreate passes that same
        // value.
        parameters.put("redisid", _user.getRedisid());

        VideoAPIManager.loadStringData("/android/bin/check_device_limit.php",  parameters, new VideoAPIManager.StringLoaderListener() {

            public void onFailure(final Error error) {
                Log.e(TAG, "checkDeviceLimit onFailure");
            }
            public void onSuccess(final String response) {
                Log.i(TAG, "checkDeviceLimit onSuccess" + response);

                // the response is base64 encoded
                byte[] bytes = Base64.decode(Html.fromHtml(response).toString(), Base64.DEFAULT);
                String resultResponse =  new String(bytes, StandardCharsets.UTF_8);;

                if (resultResponse.equals("success")) {
                    Log.i(TAG, "checkDeviceLimit exceeds=false");
                    loadPlaystates(_user.getKtyid(), _user.getAcc());  // load playstates after maxdevice confirmation
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceLimitExceeded(); // display device limit exceeded

                        }
                    });

                    Log.i(TAG, "checkDeviceLimit exceeds=true");
                }
            }
        }, this);

    }

    // for handling orientation change for video player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Turning to landscape opens the video player's fullscreen dialog, but only in video mode;
        // portrait needs no action here.
        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:

                Log.i(TAG, "onConfigurationChanged, newConfig.orientation = landscape");

                if (isAudio == false)
                    videoPlayerFragment.openFullscreenDialog();

                break;

            case Configuration.ORIENTATION_PORTRAIT:

                Log.i(TAG, "onConfigurationChanged, newConfig.orientation = portrait");

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        super.onDestroy();

        playstateUpdateHandler.removeCallbacks(updatePlaystate);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(musicServiceReceiver);

        if (!isAudio)
            AudioPlayerApp.musicService.pausePlayer();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        // From here, music broadcasts are ignored and the dialogs are not shown until onResume.
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // Reclaims the static handle in case another instance took it while this one was in the
        // background.
        AudioPlayerActivity.instance = this;
        isVisible = true;

        updatePendingDownloadsFragment();
    }

    /**
     * Shows the pending-downloads bar at 56dp while the download service reports any episodes, and
     * collapses it to 0 when there is no service or nothing to download.
     */
    private void updatePendingDownloadsFragment() {
        //update pending download fragment UI
        if (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.getTotalEpisodes() != 0) {
            //set fragment default height to 56dp
            updatePendingDownloadsFragmentHeight(56);
        }
        //no service or no episodes downloading, hide the fragment
        else {
            updatePendingDownloadsFragmentHeight(0);
        }
    }

    /**
     * Does nothing until the fragment and its view exist, so calls before layout have no effect.
     */
    private void updatePendingDownloadsFragmentHeight(int heightDp) {
        // finding the fragment and setting the height according to the height parameter
        if (pendingDownloadsFragment != null && pendingDownloadsFragment.getView() != null) {
            ViewGroup.LayoutParams params = pendingDownloadsFragment.getView().getLayoutParams();
            float scale = getResources().getDisplayMetrics().density;
            // dp to px with rounding.
            int dpAsPixels = (int) (heightDp * scale + 0.5f);
            params.height = dpAsPixels;
            pendingDownloadsFragment.getView().setLayoutParams(params);
        }
    }

}
