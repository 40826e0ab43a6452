/*
 * Bound service that keeps shared in-memory state: category, folder and channel lists, several
 * single galleries, the current show, a user and a libCd string. Clients bind, then call
 * AppCacheBinder.getService to reach this instance and its getters and setters. Only the user is
 * also stored in SharedPreferences, as JSON under the key "user". loadPrefs reads it back after a
 * restart, setUser rewrites it, and unloadPrefs wipes the stored data and the in-memory user.
 */
package com.vallazo.android.lac.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCacheService extends Service {

    /**
     * setUser, loadPrefs and unloadPrefs must all use this one file name, or a stored user would
     * not be found again.
     */
    public static final String PREFS_NAME = "KatapyPrefs";
    public boolean appCacheBound = false;
    /**
     * One binder is created per service instance, and onBind hands the same object to every
     * client.
     */
    public final IBinder appCacheBind = new AppCacheBinder();

    /**
     * These fields live only in memory. They stay null until a setter runs and are lost when the
     * service is destroyed, so callers must handle a null result from each getter.
     */
    public ArrayList<VideoCategoryItem> videoCategoryItems = null;
    public ArrayList<VideoCategoryItem> videoFolderItems = null;
    public ArrayList<VideoCategoryItem> videoChannelItems = null;
    public VideoCategoryItem recommendedGallery = null;
    public VideoCategoryItem trendingGallery = null;
    public VideoCategoryItem recentGallery = null;
    public VideoCategoryItem showGrid = null;
    public VideoCategoryItem currentShow = null;

    public User user = null;
    public String libCd = null;

    public AppCacheService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells the system not to call onRebind when clients bind again after all
        // of them have unbound.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return appCacheBind;
    }

    public class AppCacheBinder extends Binder {
        public AppCacheService getService() {
            // Returns the enclosing service itself, so a client in the same process works on these
            // fields directly rather than through copies.
            return AppCacheService.this;
        }
    }

    public ArrayList<VideoCategoryItem> getVideoCategoryItems() { return videoCategoryItems; }

    public void setVideoCategoryItems(ArrayList<VideoCategoryItem> videoCategoryItems) {
        this.videoCategoryItems = videoCategoryItems;
    }

    public String getLibCd() {
        return libCd;
    }

    public void setLibCd(String libCd) {
        this.libCd = libCd;
    }

    public void setVideoFolderItems(ArrayList<VideoCategoryItem> videoFolderItems) { this.videoFolderItems = videoFolderItems; }

    public ArrayList<VideoCategoryItem> getVideoFolderItems() { return videoFolderItems; }

    public ArrayList<VideoCategoryItem> getVideoChannelItems() {
        return videoChannelItems;
    }

    public void setVideoChannelItems(ArrayList<VideoCategoryItem> videoChannelItems) {
        this.videoChannelItems = videoChannelItems;
    }

    public VideoCategoryItem getRecommendedGallery() { return recommendedGallery; }

    public void setRecommendedGallery(VideoCategoryItem recommendedGallery) {
        this.recommendedGallery = recommendedGallery;
    }

    public VideoCategoryItem getTrendingGallery() { return trendingGallery; }

    public void setTrendingGallery(VideoCategoryItem trendingGallery) { this.trendingGallery = trendingGallery; }

    public VideoCategoryItem getRecentGallery() { return recentGallery; }

    public void setRecentGallery(VideoCategoryItem recentGallery) { this.recentGallery = recentGallery; }

    public VideoCategoryItem getShowGrid() { return showGrid; }

    public void setShowGrid(VideoCategoryItem showGrid) { this.showGrid = showGrid; }

    public VideoCategoryItem getCurrentShow() { return currentShow; }

    public void setCurrentShow(VideoCategoryItem currentShow) { this.currentShow = currentShow; }

    public User getUser() { return user; }

    public void setUser(User user) {
        // The in-memory user is updated first, so getUser reflects the change even while the write
        // below is still running.
        this.user = user;

        // Writing null for "user" removes the key, so a later loadUser leaves the user unset.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (user == null) {
            editor.putString("user", null);
        } else {
            editor.putString("user", User.toJSON(user));
        }
        // commit writes synchronously and blocks the calling thread. Its boolean result is
        // ignored.
        editor.commit();
    }

    public void loadPrefs() {
        // Only the user is restored here, because no other field is ever written to preferences.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        loadUser(settings);
    }

    public void unloadPrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // clear removes every key in the preferences file, not only "user".
        editor.clear();
        editor.commit();
        this.user = null;
    }

    /**
     * A missing key leaves the current user as it was rather than setting it to null. Malformed
     * JSON only prints a stack trace and also keeps the previous user.
     */
    public void loadUser(SharedPreferences settings) {
        String userJson = settings.getString("user", null);
        if (userJson != null) {
            try {
                this.user = User.fromJSON(new JSONObject(userJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
