/*
 * Acts as the splash screen that decides where the app starts. onCreate starts the music and
 * download services and then, with a network, fires three separate loads: app config, channel
 * categories and session sign-in. Each success callback sets one flag and calls onDataLoadFinish,
 * which routes only once all three are set: to ChannelActivity when the application reports
 * premium access, otherwise through a purchase query whose BillingManager listener picks home,
 * sign-up or purchase registration. A failed request, or no network at all, opens
 * MyDownloadsActivity once both services are bound, and a bad sign-in reply opens SigninActivity;
 * each of these routes finishes this activity.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.app.NotificationMusic;
import com.vallazo.android.lac.item.Appconfig;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.services.BillingManager;
import com.vallazo.android.lac.services.DownloadService;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.GoogleAnalyticsHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Passed to setPageName in onCreate.
     */
    public final static String page = "main";

    public static final String TAG = "MainActivity";
    /**
     * Each flag is set by the success callback of loadAppconfig, loadChannelData or
     * postSessionSignin, so the three replies may arrive in any order; onDataLoadFinish acts only
     * when all three are true.
     */
    public Boolean appconfigLoaded = false;
    public Boolean channelsLoaded = false;
    public Boolean signinSessionLoaded = false;

    ///////////////////////////////////////
    // BILLING

    public BillingManager billingManager = null;

    ///////////////////////////////////////////////////////////////////////////////////////////

    public class GoToMyDownloadsWhenReadyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Because the constructor is private, only code in MainActivity can create the task, and
         * here that is gotoMyDownloadsWhenReady.
         */
        private GoToMyDownloadsWhenReadyAsyncTask() {}

        /**
         * Polls on the background thread every 250 ms until AudioPlayerApp.musicService and
         * downloadService both exist and report themselves bound. There is no time limit, and an
         * interrupted sleep is only logged before polling goes on, so onPostExecute runs only
         * after both services are bound.
         */
        @Override
        public Void doInBackground(Void... params) {
            Log.i(TAG, "GoToMyDownloadsWhenReadyAsyncTask doInBackground check services");
            // manually check if services are ready
            Boolean servicesReady = false;
            // Checking before the loop lets an already bound pair skip the first sleep.
            if((AudioPlayerApp.musicService != null && AudioPlayerApp.musicService.musicBound) &&
                    (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.downloadBound)) {
                servicesReady = true;
            }

            while(!servicesReady) {
                if((AudioPlayerApp.musicService != null && AudioPlayerApp.musicService.musicBound) &&
                        (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.downloadBound)) {
                    Log.i(TAG, "GoToMyDownloadsWhenReadyAsyncTask doInBackground services ready");
                    return null;
                }
                try {
                  Thread.sleep(250);
                } catch (InterruptedException e) {
                    Log.e(TAG, "GoToMyDownloadsWhenReadyAsyncTask doInBackground InterruptedException");
                }
                if((AudioPlayerApp.musicService != null && AudioPlayerApp.musicService.musicBound) &&
                    (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.downloadBound)) {
                    servicesReady = true;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voids) {
            Log.i(TAG, "GoToMyDownloadsWhenReadyAsyncTask onPostExecute");
            Intent myDownloadsIntent = new Intent(MainActivity.this, MyDownloadsActivity.class);
            MainActivity.this.startActivity(myDownloadsIntent);
            MainActivity.this.finish();
            super.onPostExecute(voids);
        }
    }
    /**
     * Non-null once a downloads route has begun; gotoMyDownloadsWhenReady checks it so the task
     * starts at most once.
     */
    public GoToMyDownloadsWhenReadyAsyncTask goToMyDownloadsWhenReadyAsyncTask;

    ///////////////////////////////////////////////////////////////////////////////////////////

    public class GoToHomePageWhenReadyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            Log.i(TAG, "GoToHomePageWhenReadyAsyncTask onPreExecute");
            super.onPreExecute();
        }
        /**
         * Uses the same 250 ms polling as the downloads task, with the service check done before
         * the loop and after each sleep.
         */
        @Override
        public Void doInBackground(Void... params) {
            Log.i(TAG, "GoToHomePageWhenReadyAsyncTask doInBackground check services");
            // manually check if services are ready
            Boolean servicesReady = false;
            if((AudioPlayerApp.musicService != null && AudioPlayerApp.musicService.musicBound) &&
                    (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.downloadBound)) {
                servicesReady = true;
            }

            while(!servicesReady) {
                try {
                  Thread.sleep(250);
                } catch (InterruptedException e) {
                    Log.e(TAG, "GoToHomePageWhenReadyAsyncTask doInBackground InterruptedException");
                }
                if((AudioPlayerApp.musicService != null && AudioPlayerApp.musicService.musicBound) &&
                    (AudioPlayerApp.downloadService != null && AudioPlayerApp.downloadService.downloadBound)) {
                    servicesReady = true;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voids) {
            Log.i(TAG, "GoToHomePageWhenReadyAsyncTask onPostExecute");
            Intent homeIntent = new Intent(MainActivity.this, ChannelActivity.class);
            MainActivity.this.startActivity(homeIntent);
            MainActivity.this.finish();
            super.onPostExecute(voids);
        }
    }
    public GoToHomePageWhenReadyAsyncTask goToHomePageWhenReadyAsyncTask;
    
    ///////////////////////////////////////////////////////////////////////////////////////////

    private void gotoHomePageWhenReady() {
        // Opens ChannelActivity straight away without waiting for any service, and finishes this
        // activity so Back does not return to the splash.
        Log.i(TAG, "gotoHomePageWhenReady");
        Intent homeIntent = new Intent(this, ChannelActivity.class);
        this.startActivity(homeIntent);
        this.finish();
    }

    /** Opens My Downloads once the services are bound; once only, and not after this screen has routed. */
    private void gotoMyDownloadsWhenReady() {
        // isFinishing() covers a route already taken (home, sign-in or sign-up), and the field
        // check covers a second failure. Example: if the config and channel requests both fail,
        // the first onFailure starts the task and the second returns here.
        if (isFinishing() || goToMyDownloadsWhenReadyAsyncTask != null) return;
        goToMyDownloadsWhenReadyAsyncTask = new GoToMyDownloadsWhenReadyAsyncTask();
        goToMyDownloadsWhenReadyAsyncTask.execute();
    }

    /////////////////////////////////////////////////

    public void gotoRegisterScreen() {
        // Reached from the billing listener when a purchase exists but no user is logged in.
        Log.i(TAG, "gotoRegisterScreen");

        Intent signupIntent = new Intent(this, SignupActivity.class);
        this.startActivity(signupIntent);
        this.finish();
    }

    /**
     * Called from postSessionSignin when the reply is not Base64, is the text "error", or is not
     * valid user JSON.
     */
    public void gotoSigninScreen() {
        Log.i(TAG, "gotoSigninScreen");

        // Marks the session step as done even though sign-in did not succeed. This activity
        // finishes right after, and the loads still running end in onDataLoadFinish, which
        // routes nowhere once the activity is finishing.
        signinSessionLoaded = true;

        Intent signinIntent = new Intent(this, SigninActivity.class);
        this.startActivity(signinIntent);
        this.finish();
    }

    /////////////////////////////////////////////////

    public void loadChannelData() {
        Log.i(TAG, "loadChannelData");

        // Stay null when no user is stored. onCreate calls loadUserFromSharedPreferences just
        // before this, so a remembered user's ktyid and acc are sent.
        String ktyid = null;
        String acc = null;
        User user = KatapyChannelApplication.getInstance(this.getApplicationContext()).getUser();
        if(user != null) {
            ktyid = user.getKtyid();
            acc = user.getAcc();
        }

        VideoAPIManager.loadGalleries(ktyid, acc, null, new VideoAPIManager.VideoCategoryLoaderListener() {
            @Override
            public void onSuccess(ArrayList<VideoCategoryItem> result) {
                Log.i(TAG, "loadChannelData onSuccess");
                // An empty or null category list is only logged. The flag below is still set, so
                // the splash goes on without categories.
                if(result == null || result.size() == 0) {
                    Log.e(TAG, "loadChannelData no categories");
                }
                else {
                    Log.i(TAG, "loadChannelData onSuccess, loaded " + result.size() + " categories");
                }
                // A null result leaves the application's earlier category list in place, while an
                // empty list replaces it.
                if(result != null) {
                    for(VideoCategoryItem vcItem: result) {
                       Log.i(TAG, "loadChannelData " + vcItem.getNm());
                    }
                    KatapyChannelApplication.getInstance(getApplicationContext()).setVideoCategoryItems(result);
                }
                // Setting the flag before calling onDataLoadFinish matters, because that method
                // checks all three flags.
                MainActivity.this.channelsLoaded = true;
                MainActivity.this.onDataLoadFinish();
            }
            @Override
            public void onFailure(Error error) {
                // The server can't be reached: as with no network, the splash opens the downloads
                // (once, whichever load fails first).
                Log.i(TAG, "loadChannelData, onFailure");
                gotoMyDownloadsWhenReady();
            }
        }, MainActivity.this);
    }

    /////////////////////////////////////////////////

    /**
       Get the app config data.
       Set to global Katapy Application
    */
    private void loadAppconfig() {
        Log.i(TAG, "loadAppconfig");
        Map<String, String> parms = new LinkedHashMap<>();
        parms.put("v", "1.2.0");
        VideoAPIManager.loadStringData("/android/bin/appconfig.php", parms, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "loadAppconfig, onSuccess");
                // The response is HTML-unescaped, then Base64-decoded and read as UTF-8. The
                // literal texts "error" and "success" are treated as status replies, not JSON,
                // and a reply that is not Base64 as "error".
                byte[] bytes;
                try {
                    bytes = Base64.decode( Html.fromHtml(result).toString() , Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    bytes = "error".getBytes(StandardCharsets.UTF_8);
                }
                String decodedString = new String(bytes, StandardCharsets.UTF_8);
                // The status replies, like a JSON parse failure, still set appconfigLoaded below,
                // so a bad config does not block the splash; only onFailure changes the route.
                if(decodedString.equals("error")) {
                    Log.i(TAG, "loadAppconfig, error");
                }
                else if(decodedString.equals("success")) {
                    Log.i(TAG, "loadAppconfig, success");
                }
                else {
                    Log.i(TAG, "loadAppconfig, parse " + decodedString);
                    try {
                        JSONObject jsonObject = new JSONObject(decodedString);
                        Appconfig appconfigItem = Appconfig.fromJSON(jsonObject);
                        // Stored on the application object so that other screens can read the
                        // parsed config.
                        KatapyChannelApplication.getInstance(getApplicationContext()).setAppconfig(appconfigItem);
                    } catch (JSONException e) {
                        Log.e(TAG, "loadAppconfig, JSONException " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                MainActivity.this.appconfigLoaded = true;
                MainActivity.this.onDataLoadFinish();
            }
            @Override
            public void onFailure(Error error) {
                // As with the channel load, failure opens the downloads.
                Log.i(TAG, "loadAppconfig, onFailure");
                gotoMyDownloadsWhenReady();
            }
        }, MainActivity.this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    private void onDataLoadFinish() {
        Log.i(TAG, "onDataLoadFinish");
        // Once any route has called finish(), the late success callbacks from the other loads stop
        // here, so the splash never routes twice.
        if(isFinishing()) return;
        // ready to launch home page
        if(signinSessionLoaded && appconfigLoaded && channelsLoaded) {
            // With premium access the home page opens at once. Otherwise the purchase query's
            // listener makes the routing choice.
            if( KatapyChannelApplication.getInstance(getApplicationContext()).hasPremiumAccess() ) {
                this.gotoHomePageWhenReady();
                // Undoes the keep-screen-on flag that onDataLoadStart set.
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else {
                queryMobilePurchases();
            }
        }
    }

    private void onDataLoadStart() {
        Log.i(TAG, "onDataLoadStart");
        // Keeps the display awake while the loads run. The home routes in onDataLoadFinish and in
        // the billing listener clear it again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /////////////////////////////////////////////////

    private void queryMobilePurchases() {
        // The new manager is kept in the field so that onDestroy can release it, and the listener
        // below makes the routing choice from the billing results.
        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int responseCode) {
                Log.i(TAG, "onCreate, onBillingClientSetupFinished, responseCode = " + responseCode);
                // Only BILLING_UNAVAILABLE leads anywhere from setup: a toast, then the home page.
                // Any other setup code does nothing here.
                if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    Log.i(TAG, "onCreate, onBillingClientSetupFinished, billing unavailable");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(), "Google Play Billing Unavailable.", Toast.LENGTH_LONG).show();
                        }
                    });
                    // go to home page
                    gotoHomePageWhenReady();
                    MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "onCreate, onSkuDetailsResponse");
            }
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.i(TAG, "onCreate, onPurchasesUpdated");
                // Only the first purchase in the list is used. A logged-in user has it registered
                // through registerPurchase; otherwise the application is flagged as holding an
                // existing subscription and the user is sent to sign up. An empty list means no
                // purchase, so the home page opens.
                if(purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    Log.i(TAG, "onCreate, onPurchasesUpdated, purchase token = " + purchase.getPurchaseToken() +
                            ", sku = " + purchase.getSku() +
                            ", state = " + purchase.getPurchaseState());
                    KatapyChannelApplication.getInstance(getApplicationContext()).setPurchase(purchase);
                    // if logged in we should have access
                    if( KatapyChannelApplication.getInstance(getApplicationContext()).isLoggedIn() ) {
                        registerPurchase();
                    }
                    // go to registration page
                    else {
                        KatapyChannelApplication.getInstance(getApplicationContext()).setExistingSubscription(true);
                        gotoRegisterScreen();
                    }
                }
                // go to home page
                else {
                    gotoHomePageWhenReady();
                    MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            @Override
            public void onAcknowledgePurchaseFinished(BillingResult result) {
                Log.i(TAG, "onCreate, onAcknowledgePurchaseFinished, result = " + result.getResponseCode());
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // API CALLBACKS

    public void postSessionSignin()  {
        // Unlike the other two loads, a reply that cannot be read here is not ignored: it sends
        // the user to the sign-in screen.
        VideoAPIManager.postSessionSignin(this, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "postSessionSignin, onSuccess");
                // The reply is HTML-unescaped and then Base64-decoded as UTF-8. A decode failure,
                // the text "error", or JSON that User.fromJSON rejects each route to sign-in and
                // return without setting the flag.
                String decodedString = Html.fromHtml(result).toString();
                try {
                    byte[] byteArray = Base64.decode(decodedString, Base64.DEFAULT);
                    decodedString = new String(byteArray, StandardCharsets.UTF_8);
                }
                catch(Exception e) {
                    Log.e(TAG, "postSessionSignin, error");
                    gotoSigninScreen();
                    return;
                }

                if(decodedString.equals("error")) {
                    Log.e(TAG, "postSessionSignin, error");
                    gotoSigninScreen();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(decodedString);
                    User user = User.fromJSON(jsonObject);
                    Log.i(TAG, "postSessionSignin, user = " + User.toJSON(user));
                    // Only a parsed user is stored, and only then is the third flag set.
                    KatapyChannelApplication.getInstance(getApplicationContext()).setUser(user);
                } catch (JSONException e) {
                    Log.e(TAG, "postSessionSignin, JSONException " + e.getMessage());
                    e.printStackTrace();
                    gotoSigninScreen();
                    return;
                }

                MainActivity.this.signinSessionLoaded = true;
                MainActivity.this.onDataLoadFinish();
            }
            @Override
            public void onFailure(Error error) {
                // As with the channel load, failure opens the downloads.
                Log.e(TAG, "postSessionSignin, onFailure");
                gotoMyDownloadsWhenReady();
            }
        }, MainActivity.this);
    }

/////////////////////////////////////

    public void registerPurchase() {
        // Called from the billing listener for a logged-in user with a purchase. With no network
        // it only shows a toast and returns, so no route is taken.
        Log.i(TAG, "registerPurchase");
        if(!KatapyChannelApplication.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), "Network Unavailable. Please make sure you are connected to a network and authorized to use data...", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        VideoAPIManager.registerPurchase(new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "registerPurchase onSuccess");
                // The reply goes through the same HTML-unescape and Base64 step. An "error" reply
                // changes nothing; any other reply is parsed as the user, a parse failure is only
                // printed, and the home page opens either way.
                byte[] bytes = Base64.decode( Html.fromHtml(result).toString() , Base64.DEFAULT);
                String decodedString = new String(bytes, StandardCharsets.UTF_8);
                if(decodedString.equals("error")) {
                    runOnUiThread(new Runnable() {
                        public void run() {}
                    });
                }
                else {
                    try {
                        // Parse response
                        Log.d(TAG, "registerPurchase, user is " + decodedString);
                        JSONObject jsonObject = new JSONObject(decodedString);
                        User user = User.fromJSON(jsonObject);
                        // store the user
                        KatapyChannelApplication.getInstance(getApplicationContext()).setUser(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // go to home page
                    runOnUiThread(new Runnable() {
                        public void run() {
                            gotoHomePageWhenReady();
                        }
                    });
                }
            }
            @Override
            public void onFailure(Error error) {
                Log.e(TAG, "registerPurchase onFailure");
                runOnUiThread(new Runnable() {
                    public void run() {}
                });
            }
        }, this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so Back from the splash leaves the app.
        super.onBackPressed();
        ActivityCompat.finishAffinity(MainActivity.this);
        MainActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        Log.i(TAG, "onCreate, AndroidOS Build Version "+Build.VERSION.SDK_INT);
        
        // An intent carrying EXIT=true shuts the app down before super.onCreate. It cancels the
        // notifications, stops both services, tears down AudioPlayerApp, finishes every activity
        // in the task and kills the process, so nothing below runs.
        Boolean exitApp = getIntent().getBooleanExtra("EXIT", false);
        if (exitApp) {
            Log.i(TAG, "onCreate EXIT");
            AudioPlayerApp.musicService.cancelNotification();
            NotificationMusic.cancelAll(this);
            AudioPlayerApp.stopMusicService(this);
            AudioPlayerApp.stopDownloadService(this);
            AudioPlayerApp.destroy();
            MainActivity.this.finish();
            ActivityCompat.finishAffinity(this);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setPageName(page);

        // The screen stays on from here until a home route clears the flag.
        onDataLoadStart();

        /////////////////////////////////////
        // PRE-REQUISITES BEFORE DO ANYTHING
        
        AudioPlayerApp.initialize(this);
        // With readAgain false, the defaults are written only if they were never applied before.
        // The settings are loaded after this, so they see those values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        AudioPlayerApp.settings.load(this);
        
        try {
          // The wait tasks poll for these two services to report themselves bound. A failure to
          // start them is only logged.
          AudioPlayerApp.startMusicService(getApplicationContext());
          AudioPlayerApp.startDownloadService(getApplicationContext());
        }
        catch (Exception e) {
          Log.e(TAG, "onCreate: an error occured");
        }

        /////////////////////////////////////////
        
        Log.i(TAG, "onCreate check network settings");
        // All three requests are sent together, and their callbacks may come back in any order.
        if(KatapyChannelApplication.getInstance(getApplicationContext()).isNetworkAvailable()) {

          Log.i(TAG, "onCreate network available");
          KatapyChannelApplication.getInstance(getApplicationContext()).setOfflineMode(false);
          
          // track page view
          GoogleAnalyticsHelper.trackPageview(this, getResources().getString(R.string.analytics_page_name_allshows) );
          
          // load the stored user
          KatapyChannelApplication.getInstance(getApplicationContext()).loadUserFromSharedPreferences();

          // load application config data
          loadAppconfig();
          
          // load gallery data
          loadChannelData();
          
          postSessionSignin();
        }
        else {
            // With no network, none of the loads start; the downloads screen opens once both
            // services are bound.
            Log.i(TAG, "onCreate no network available");
            Toast.makeText(getApplicationContext(), "No network connection found.", Toast.LENGTH_LONG).show();
            gotoMyDownloadsWhenReady();
        }
        // Offline mode is set when no network was found, and cleared otherwise.
        KatapyChannelApplication.getInstance(this).setOfflineMode(!KatapyChannelApplication.getInstance(getApplicationContext()).isNetworkAvailable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The manager exists only if queryMobilePurchases ran, meaning the user had no premium
        // access.
        if(billingManager != null) {
            billingManager.destroy();
        }
    }
}
