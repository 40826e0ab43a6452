/*
 * Holds the process-wide state that the screens share: the user, the app config, the catalog rows
 * and galleries, the playback states and the store purchase. Screens reach the one instance
 * through getInstance and read or replace fields through plain getters and setters, with no
 * locking. setUser stores the user as JSON and loadUserFromSharedPreferences restores it, so a
 * session survives a restart; unloadPrefs undoes both. The access checks build on each other:
 * isAuthorizedForPremium relies on hasPremiumAccess, which relies on isLoggedIn.
 */
package com.vallazo.android.lac.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.vallazo.android.lac.item.Appconfig;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.AppCacheService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: keeps the state the screens share for the life of the process. Only the
 * signed-in user is also written to SharedPreferences (file KatapyPrefs, key "user"), as
 * AppCacheService does.
 */
public class KatapyChannelApplication extends Application {

    public static final String TAG = "KatapyChannelApp";

    /**
     * Set in onCreate, so it stays null until the system has created the application; a
     * getInstance call with a null context before then returns null.
     */
    private static KatapyChannelApplication sInstance = null;

    private User user = null;
    private Appconfig appconfig = null;
    private ArrayList<VideoCategoryItem> videoCategoryItems = null;
    private VideoCategoryItem recommendedGallery = null;
    private VideoCategoryItem linearTVGallery = null;
    private VideoCategoryItem liveTVGallery = null;
    private VideoCategoryItem currentShow = null;
    private ArrayList<Playstate> playstates = null;
    private int resumePosition = 0;
    private Purchase purchase = null;
    private boolean existingSubscription = false;
    private boolean offlineMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * A null context (e.g. a detached fragment's) gives the running application.
     */
    public static KatapyChannelApplication getInstance(Context context) {
        if (context == null) {
            return sInstance;
        }
        // Every context of this process gives the same object; the cast holds while the manifest
        // names this class as the application.
        return (KatapyChannelApplication) context.getApplicationContext();
    }

    ///////////////////////////////////////
    // USER

    public User getUser() { return user; }

    public void setUser(User user) {
        this.user = user;
        SharedPreferences.Editor editor = getSharedPreferences(AppCacheService.PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (user == null) {
            // Storing null removes the key, so a later loadUserFromSharedPreferences finds nothing
            // and leaves the user as it is.
            editor.putString("user", null);
        } else {
            editor.putString("user", User.toJSON(user));
        }
        // commit writes before returning, unlike apply, so the user is on disk when setUser
        // returns; the write blocks the calling thread.
        editor.commit();
    }

    public void loadUserFromSharedPreferences() {
        String userJson = getSharedPreferences(AppCacheService.PREFS_NAME, Context.MODE_PRIVATE).getString("user", null);
        // A missing key leaves the current user in place rather than clearing it, and so does JSON
        // that fails to parse.
        if (userJson != null) {
            try {
                this.user = User.fromJSON(new JSONObject(userJson));
            } catch (JSONException e) {
                Log.e(TAG, "loadUserFromSharedPreferences: " + e.getMessage());
            }
        }
    }

    /**
     * Signs out locally: clears every stored preference and forgets the user.
     */
    public void unloadPrefs() {
        // Clears the whole file, including whatever AppCacheService stored there, not just the
        // user key.
        getSharedPreferences(AppCacheService.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        this.user = null;
    }

    /**
     * Signed in means a user with a real ktyid: none, a blank one or "0" is a signed-out user.
     */
    public boolean isLoggedIn() {
        // Example: a ktyid of "12" is signed in, while null, "", "   " and "0" are not.
        return user != null && user.getKtyid() != null && !user.getKtyid().trim().isEmpty()
                && !"0".equals(user.getKtyid());
    }

    public boolean hasPremiumAccess() {
        // isLoggedIn runs first, so user is non-null by the time premium is read; a null, zero or
        // negative premium means no access.
        return isLoggedIn() && user.getPremium() != null && user.getPremium() > 0;
    }

    /**
     * Free items play for everyone; any other item needs premium access.
     */
    public boolean isAuthorizedForPremium(VideoCategoryItem item) {
        // An exact, case-sensitive match, so an authtype of "Free" or null falls through to the
        // premium check.
        return "free".equals(item.getAuthtype()) || hasPremiumAccess();
    }

    public boolean isAuthorizedForPremium(MediaItem item) {
        return "free".equals(item.getAuthtype()) || hasPremiumAccess();
    }

    ///////////////////////////////////////
    // CONFIG AND CATALOG

    public Appconfig getAppconfig() { return appconfig; }

    public void setAppconfig(Appconfig appconfig) { this.appconfig = appconfig; }

    /**
     * Never null: without an appconfig subscriptions count as enabled.
     */
    public Boolean getSubscriptionsEnabled() {
        return appconfig == null ? Boolean.TRUE : appconfig.getSubscriptionsEnabled();
    }

    public ArrayList<VideoCategoryItem> getVideoCategoryItems() { return videoCategoryItems; }

    public void setVideoCategoryItems(ArrayList<VideoCategoryItem> videoCategoryItems) { this.videoCategoryItems = videoCategoryItems; }

    public VideoCategoryItem getRecommendedGallery() { return recommendedGallery; }

    public void setRecommendedGallery(VideoCategoryItem recommendedGallery) { this.recommendedGallery = recommendedGallery; }

    public VideoCategoryItem getLinearTVGallery() { return linearTVGallery; }

    public void setLinearTVGallery(VideoCategoryItem linearTVGallery) { this.linearTVGallery = linearTVGallery; }

    public VideoCategoryItem getLiveTVGallery() { return liveTVGallery; }

    public void setLiveTVGallery(VideoCategoryItem liveTVGallery) { this.liveTVGallery = liveTVGallery; }

    public VideoCategoryItem getCurrentShow() { return currentShow; }

    public void setCurrentShow(VideoCategoryItem currentShow) { this.currentShow = currentShow; }

    /**
     * Looks for a series of that name in the stored rows and their children.
     */
    public VideoCategoryItem getSeriesByName(String name) {
        if (videoCategoryItems == null || name == null) {
            return null;
        }
        for (VideoCategoryItem row : videoCategoryItems) {
            // A top-level row is tested before its children, and the first match in list order
            // wins; only these two levels are searched.
            if (name.equals(row.getNm())) {
                return row;
            }
            // Rows without children are skipped here, and null children inside a row are skipped
            // by the check below.
            if (row.getVideoCategoryItems() == null) {
                continue;
            }
            for (VideoCategoryItem series : row.getVideoCategoryItems()) {
                if (series != null && name.equals(series.getNm())) {
                    return series;
                }
            }
        }
        return null;
    }

    ///////////////////////////////////////
    // PLAYBACK AND PURCHASE

    public ArrayList<Playstate> getPlaystates() { return playstates; }

    public void setPlaystates(ArrayList<Playstate> playstates) { this.playstates = playstates; }

    /** Seconds. */
    public int getResumePosition() { return resumePosition; }

    public void setResumePosition(int resumePosition) { this.resumePosition = resumePosition; }

    public Purchase getPurchase() { return purchase; }

    public void setPurchase(Purchase purchase) { this.purchase = purchase; }

    public boolean hasExistingSubscription() { return existingSubscription; }

    public void setExistingSubscription(boolean existingSubscription) { this.existingSubscription = existingSubscription; }

    ///////////////////////////////////////
    // DEVICE

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }

    /**
     * Width and height of the display in pixels.
     */
    public int[] getScreenDimensions(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Index 0 is the width and index 1 the height, both for the current orientation.
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }
}
