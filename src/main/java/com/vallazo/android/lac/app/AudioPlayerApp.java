/*
 * Keeps process-wide static references to the music and download services, and starts and binds
 * each one with the application context through its own ServiceConnection. The service fields are
 * filled in only when a connection arrives, so they stay null until then and again after a stop.
 * Each service's saved intent marks it as started: the start methods do nothing while it is set,
 * and the stop methods do nothing while it is null. destroy forgets both services without
 * unbinding them.
 */
package com.vallazo.android.lac.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.vallazo.android.lac.services.DownloadService;
import com.vallazo.android.lac.services.PlayAudioService;

/**
 * Static holder of the two services the screens share (music and downloads), the settings and
 * the version. The services are started and bound once with the application context.
 */
public class AudioPlayerApp {

    public static final String TAG = "AudioPlayerApp";

    /**
     * Null until the binding connects and after a stop or destroy, so readers need to check it
     * before use.
     */
    public static PlayAudioService musicService = null;
    public static DownloadService downloadService = null;
    public static boolean mainMenuHasNowPlayingItem = false;
    /**
     * Final, so every screen shares the one Settings object.
     */
    public static final Settings settings = new Settings();
    /**
     * Stays empty when the package lookup in initialize fails.
     */
    public static String versionName = "";

    /**
     * Application context that binds and unbinds both services, because unbindService has to be
     * called on the same context that did the binding.
     */
    private static Context serviceContext = null;
    private static Intent musicServiceIntent = null;
    private static Intent downloadServiceIntent = null;

    private static final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "music service connected");
            musicService = ((PlayAudioService.MusicBinder) binder).getService();
            musicService.musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "music service disconnected");
            // Only the bound flag is cleared, and musicService keeps its reference until
            // stopMusicService or destroy.
            if (musicService != null) musicService.musicBound = false;
        }
    };

    private static final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "download service connected");
            downloadService = ((DownloadService.DownloadBinder) binder).getService();
            downloadService.downloadBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "download service disconnected");
            if (downloadService != null) downloadService.downloadBound = false;
        }
    };

    public static void initialize(Context context) {
        // Stored here too, so unbindAndStop can run even if no start method has been called since.
        serviceContext = context.getApplicationContext();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "initialize: " + e.getMessage());
        }
    }

    /**
     * Starts and binds the music service; does nothing while it is already started.
     */
    public static void startMusicService(Context context) {
        if (musicServiceIntent != null) return;
        // The intent is saved only after startService and bindService have been called, and it
        // marks the service as started.
        musicServiceIntent = startAndBind(context, PlayAudioService.class, musicConnection);
    }

    public static void startDownloadService(Context context) {
        // Ignores a second call while started, so the service is neither started nor bound twice.
        if (downloadServiceIntent != null) return;
        downloadServiceIntent = startAndBind(context, DownloadService.class, downloadConnection);
    }

    /**
     * Unbinds with the context the service was bound with, not the one passed (an activity).
     */
    public static void stopMusicService(Context context) {
        if (musicServiceIntent == null) return;
        unbindAndStop(musicServiceIntent, musicConnection);
        // Cleared so that a later startMusicService starts and binds again.
        musicServiceIntent = null;
        musicService = null;
    }

    public static void stopDownloadService(Context context) {
        if (downloadServiceIntent == null) return;
        unbindAndStop(downloadServiceIntent, downloadConnection);
        downloadServiceIntent = null;
        downloadService = null;
    }

    /**
     * startService keeps the service running apart from the binding, and BIND_AUTO_CREATE creates
     * it if it is not running yet.
     */
    private static Intent startAndBind(Context context, Class<?> service, ServiceConnection connection) {
        serviceContext = context.getApplicationContext();
        Intent intent = new Intent(serviceContext, service);
        serviceContext.startService(intent);
        serviceContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return intent;
    }

    private static void unbindAndStop(Intent intent, ServiceConnection connection) {
        // Unbinds first and then stops, so the service can end once both its start and its binding
        // are released.
        serviceContext.unbindService(connection);
        serviceContext.stopService(intent);
    }

    /**
     * Only clears the static state and calls neither unbindService nor stopService; after this,
     * either start method will start and bind its service again.
     */
    public static void destroy() {
        musicServiceIntent = null;
        downloadServiceIntent = null;
        musicService = null;
        downloadService = null;
        mainMenuHasNowPlayingItem = false;
    }
}
