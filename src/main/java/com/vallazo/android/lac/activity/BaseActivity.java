/*
 * Shared base for the app's screens: it builds the top toolbar and its options menu, wires the
 * bottom navigation bar, and sends menu picks to other activities. setupToolbar(Toolbar, ...)
 * fills the icon colors and share URL that onCreateOptionsMenu and enableBackButton read, so it
 * has to run before them. Subclasses tag themselves through setPageName. The menu handlers compare
 * that page name, and mainMenu for link views, so a pick that points to the current screen returns
 * false instead of opening it again. Several navigation paths first reset the shared
 * PlayAudioService held by AudioPlayerApp and clear its now-playing flag. onResume starts the
 * music and download services, and onPause and onResume together set and clear _isInBackground.
 */
package com.vallazo.android.lac.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.services.PlayAudioService;
import com.vallazo.android.lac.util.BottomNavigationViewHelper;
import com.vallazo.android.lac.util.MenuColorizer;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "BaseActivity";

    public static final String EXTRA_PAGE_NAME = "pagenm";

    // toolbar icon color (value is set in setup toolbar, to make coding dynamic)
    public int _toolbarIconColor;

    // submenu icon color (value is set in setup toolbar, to make coding dynamic)
    public int _submenuIconColor;

    // url to share; a share menu is shown when set
    public String _shareUrl = null;

    // offline mode flag
    public Boolean _isOffline = false;

    // used to detect when app has been put in background
    public Boolean _isInBackground = false;

    /**
     * Intent extra key; in this class it carries the URL handed to WebviewActivity by the account
     * and contact menu items.
     */
    public static final String EXTRA_PAGE = "page";
    /**
     * Intent extra keys shared with the other activities; of these, only EXTRA_SEASONCD is written
     * in this class, by playerActivity.
     */
    public static final String EXTRA_CHANNELCD = "channel";
    public static final String EXTRA_SEASONCD = "seasoncd";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_TRACK = "track";
    public static final String EXTRA_GALLERY = "gallery";
    public static final String EXTRA_GALLERYCD = "gallerycd";
    public static final String EXTRA_ISEDIT = "isedit";

    // gallery codes
    public static final String GALLERYCD_LINEARTV = "lineartvrow";
    public static final String GALLERYCD_RECOMMENDED = "featured";
    public static final String GALLERYCD_LIVETV = "livetvrow";
    public static final String GALLERYCD_SHOWGRID = "showgrid";

    // pagename can be used to detect which activity is active
    public String _pageName = "base";

    // currently selected main menu folder
    public String mainMenu = null;

    public ShareActionProvider mShareActionProvider;

    // used to detect if our app is in the background or not
    private boolean isApplicationInBackground() {
        // Returns false only when a running process with foreground importance has this package's
        // name; a null process list, an empty list or no match all count as background.
        ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName.equals(getPackageName())) {
                        return false;
                    }
                }
            }
        }
        else
        {
            return true;
        }
        return true;
    }

    // hide back button in toolbar
    public void disableBackButton() {
        // remove home arrow
        getSupportActionBar().setHomeAsUpIndicator(null);
        // Relies on an action bar already being set, as setupToolbar does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Extend dispatchTouchEvent method to hide keyboard when touching outside of EditText widget
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked, so a touch that starts inside the field and is dragged out
        // of it does not hide the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // check if user is touching outside an EditText object
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect rect = new Rect();
                // Raw event coordinates are screen-absolute, matching the global visible rect. For
                // example, a field spanning x 0..1080 and y 300..420 keeps focus for a tap at
                // (500, 350) but loses it at (500, 800).
                view.getGlobalVisibleRect(rect);
                if (!rect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    Log.d("focus", "touchevent");
                    // clear focus item when touched outside of current EditText
                    view.clearFocus();

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent( event );
    }

    // show back button in toolbar
    public void enableBackButton() {

        // update colors
        Resources res = getResources();
        // The back arrow is tinted with _toolbarIconColor, which setupToolbar(Toolbar, ...)
        // assigns just before calling this. If called earlier, the field is still 0, which as a
        // color int is fully transparent.
        Drawable drawable = res.getDrawable(R.drawable.ic_keyboard_backspace_black_24dp);
        drawable.setColorFilter(_toolbarIconColor, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public String getPageName()
    {
        return _pageName;
    }

    public void home()
    {
        // reset music service
        PlayAudioService ps = AudioPlayerApp.musicService;
        // Playback is stopped only when a shared service exists; without one, the now-playing flag
        // is left unchanged.
        if (null!=ps)
        {
            ps.reset();
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;
        }

        // redirect to main activity
        Intent newActivity = new Intent(BaseActivity.this, ChannelActivity.class);
        // No intent flags are set, so a new ChannelActivity is stacked over this one and this
        // activity is not finished.
        startActivity(newActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = newConfig.orientation;
        // Landscape makes the window fullscreen and portrait forces it out of fullscreen. Each
        // branch adds one flag and clears the other, so FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN are never both set. Any other orientation value leaves both
        // flags unchanged.
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            // in landscape
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
            // in portrait
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Offline mode always gets the plain menu, even when a share URL is set. Online, a non-null
     * _shareUrl from setupToolbar selects the menu that contains the share item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add menu resource to toolbar
        if (_isOffline) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            // check if share url has been set
            if (_shareUrl != null) {
                getMenuInflater().inflate(R.menu.menu_main_with_share, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_main, menu);
            }
        }

        // colorize menu icons
        MenuColorizer.colorIcons(BaseActivity.this, menu, _toolbarIconColor, _submenuIconColor);

        // query subscription status
        KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
        app.getSubscriptionsEnabled().booleanValue();

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each handled item returns true. A pick that points to the current page (by getPageName), or
     * the account item without a signed-in user, returns false and opens nothing. Unknown ids go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // check which menu option was clicked
        int itemId = item.getItemId();

        if (itemId == R.id.link_home) {
            Log.i(TAG, "link_home clicked");

            // An open home screen comes back to the top rather than a second one being started.
            startActivity(new Intent(BaseActivity.this, ChannelActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

            Intent upIntent = new Intent(BaseActivity.this, ChannelActivity.class);
            NavUtils.navigateUpTo(this,upIntent);

            return true;
        } else if (itemId == R.id.link_subscribe) {
            Log.i(TAG, "link_subscribe clicked");

            // reset music service
            if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
            // The flag is cleared even when no service exists, unlike in home().
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;

            // Calling finish() after the start removes this screen from the back stack, so Back
            // from the signup screen does not return here.
            startActivity(new Intent(BaseActivity.this, SignupActivity.class));

            // close current activity
            finish();

            return true;
        } else if (itemId == R.id.link_signin) {

            // When already on the sign-in page, the handler returns false before stopping playback
            // or opening anything.
            if (getPageName().equals("signin")) return false;

            Log.i(TAG, "link_signin clicked");

            // reset music service
            if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;

            startActivity(new Intent(BaseActivity.this, SigninActivity.class));

            // close (current) activity
            finish();

            return true;
        } else if (itemId == R.id.link_signout) {
            Log.i(TAG, "link_signout clicked");

            // reset music service
            if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;

            // CLEAR_TASK together with NEW_TASK replaces the whole task with the sign-in screen,
            // so Back cannot return to a page from the signed-in session.
            Intent intent = new Intent(BaseActivity.this, SigninActivity.class);
            // close this activity and all activities on the stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            // close current activity
            finish();

            return true;
        } else if (itemId == R.id.link_account) {
            Log.i(TAG, "link_account clicked");

            // check if user is signed in
            KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
            User user = null;
            user = app.getUser();

            // A user counts as signed in only with a non-null ktyid other than "0". Otherwise the
            // item returns false before playback is reset.
            if (null==user || null==user.getKtyid() || "0".equals(user.getKtyid()))
            {
                return false;
            }

            // reset music service
            if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;

            // open web page
            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra(EXTRA_PAGE, "https://portal.example/channel/my-account");
            // The external_load extra is passed as true only for the account page; the contact
            // item leaves it out.
            i.putExtra("external_load", true);
            startActivity(i);

            return true;
        } else if (itemId == R.id.link_checknetwork) {
            Log.i(TAG, "link_checknetwork clicked");

            // reset music service
            if (AudioPlayerApp.musicService != null) AudioPlayerApp.musicService.reset();
            AudioPlayerApp.mainMenuHasNowPlayingItem = false;

            // Opens MainActivity and finishes this one, after stopping playback in the same way as
            // the sign-in items.
            startActivity(new Intent(BaseActivity.this, MainActivity.class));

            // close current activity
            finish();

            return true;
        } else if (itemId == R.id.link_history) {

            // The history, watchlist, search and live items neither reset playback nor finish this
            // activity, so Back returns here. Each one is skipped when the page name already
            // matches.
            if (getPageName().equals("history")) return false;

            Log.i(TAG, "link_history clicked");

            startActivity(new Intent(BaseActivity.this, MyHistoryActivity.class));

            return true;
        } else if (itemId == R.id.link_watchlist) {

            if (getPageName().equals("watchlist")) return false;

            Log.i(TAG, "link_watchlist clicked");

            Intent newActivity = new Intent(BaseActivity.this, WatchlistActivity.class);
            startActivity(newActivity);

            return true;
        } else if (itemId == R.id.link_search) {

            if (getPageName().equals("search")) return false;

            Log.i(TAG, "link_search clicked");

            startActivity(new Intent(BaseActivity.this, SearchActivity.class));

            return true;
        } else if (itemId == R.id.link_live_broadcasts) {

            if (getPageName().equals("live")) return false;

            Log.i(TAG, "link_live_broadcasts clicked");

            startActivity(new Intent(BaseActivity.this, LiveEventsActivity.class));

            return true;
        } else if (itemId == R.id.link_contact) {
            Log.i(TAG, "link_contact clicked");

            Intent i = new Intent(this, WebviewActivity.class);
            i.putExtra(EXTRA_PAGE, "http://portal.example/channel/contact");
            startActivity(i);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * propagate Up Navigation
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity directly, without starting a parent activity.
        Log.i(TAG, "onSupportNavigateUp");

        finish();

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // _isInBackground is set to true only here, and only when no foreground process of this
        // package is found; onResume clears it.
        if (isApplicationInBackground()) {
            Log.i(TAG, "onPause, isApplicationInBackground = true");
            _isInBackground = true;
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");

        super.onResume();

        // Both services are started on every resume. Any exception is logged and swallowed so the
        // screen still resumes, but if the music service start throws, the download service is not
        // started.
        try {
            // start audio and download service
            AudioPlayerApp.startMusicService(getApplicationContext());
            AudioPlayerApp.startDownloadService(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "onResume: an error occured");
        }

        // check if resumed from background
        if (_isInBackground) {

            // reset isInBackground to false
            _isInBackground = false;
        }
    }

    // open player activity
    public void playerActivity() {

        // get season from music service
        if (AudioPlayerApp.musicService != null) {
            // Does nothing without a running music service. Otherwise it opens VideoPlayerActivity
            // for the season the service holds, passing the season's code under EXTRA_SEASONCD.
            Intent newActivity = new Intent(BaseActivity.this, VideoPlayerActivity.class);
            newActivity.putExtra(EXTRA_SEASONCD, AudioPlayerApp.musicService.getSeason().getCd());
            startActivity(newActivity);
        }
    }

    /**
     * Subclasses set the page keys that the menu handlers compare, such as "search", "history",
     * "linkview" or "channel".
     */
    public void setPageName(String name) {
        _pageName = name;
    }

    // reusable method to set logo in activity header
    public void setupLogo(final ImageView logo, final AppCompatTextView title) {

        // process company logo
        KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
        User user = app.getUser();
        // A value containing "http" anywhere is loaded as an image; anything else is shown as text
        // in the title view in place of the image. With no user or no logo, both views keep their
        // current state.
        if ((null!=user) && (null!=user.getLogo()) ) {
            //show logo image
            String value = user.getLogo();
            // check if logo has a link in if, i.e. contains http somewhere
            if (value.indexOf("http")>-1) {
                // fetch logo
                Glide.with(getApplicationContext()).load(user.getLogo()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        // Glide delivers the decoded bitmap on the main thread, so the image view
                        // is set directly. The logo view's visibility is not changed on this path.
                        logo.setImageBitmap(bitmap);
                    }
                });
            } else {
                // hide image logo
                logo.setVisibility(View.GONE);

                // show logo field
                title.setVisibility(View.VISIBLE);

                // show text value
                title.setText(value);
            }
        }
    }

    /**
     * The logo and title arguments are ignored; only the bottom navigation is set up.
     */
    public void setupToolbar(final BottomNavigationView bottomNav, final ImageView logo, final AppCompatTextView title) {
        setupToolbar(bottomNav);
    }

    /**
     * Hides bottom-bar icons for switched-off features and installs a listener that opens the
     * screen for each icon.
     */
    public void setupToolbar (final BottomNavigationView bottomNav) {

        // disable shiftmode
        BottomNavigationViewHelper.removeShiftMode(bottomNav);

        // hide menu icons of disabled features
        KatapyChannelApplication app = KatapyChannelApplication.getInstance(getApplicationContext());
        // Features switched off in the app config have their bottom navigation icons hidden. Without
        // an app config (started offline) all are shown.
        if (app.getSubscriptionsEnabled() == false) {
            BottomNavigationViewHelper.hideMenuIcon(R.id.action_account, bottomNav);
        }

        if (app.getAppconfig() != null && app.getAppconfig().getLinearEnabled() == false) {
            BottomNavigationViewHelper.hideMenuIcon(R.id.action_livetv, bottomNav);
        }

        if (app.getAppconfig() != null && app.getAppconfig().getVodEnabled() == false) {
            BottomNavigationViewHelper.hideMenuIcon(R.id.action_search, bottomNav);
        }

        // The activity is kept in a named local because inside the anonymous listener, this refers
        // to the listener.
        final Activity activity = BaseActivity.this;

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.i(TAG, "setupToolbar, clicked menu item = " + item.getTitle() + ", id = " + item.getItemId() + ", mainMenu = " + mainMenu);

                int itemId = item.getItemId();
                // Account and settings both open LinkviewActivity with a different linkfolder and
                // mainmenu set to "true". Each is skipped only when this page is a link view whose
                // mainMenu already names that folder.
                if (itemId == R.id.action_account) {
                    Log.i(TAG, "setupToolbar, clicked action_account");
                    // check if already on a fragment/pag with name = mainmenu
                    if ("linkview".equals(getPageName())) {
                        if ("account".equals(mainMenu)) return false;
                    }

                    Intent linkviewActivity = new Intent(activity, LinkviewActivity.class);
                    linkviewActivity.putExtra("linkfolder", "account");
                    linkviewActivity.putExtra("mainmenu", "true");
                    startActivity(linkviewActivity);

                    Log.i(TAG, "setupToolbar, clicked action_account, done");
                    return true;
                } else if (itemId == R.id.action_search) {
                    // check if already on a fragment/pag with name = search
                    if ("search".equals(getPageName())) return false;

                    Intent searchActivity = new Intent(activity, SearchActivity.class);
                    startActivity(searchActivity);
                    return true;
                } else if (itemId == R.id.action_home) {

                    // check if already on home, whose page name is "channel"
                    if ("channel".equals(getPageName())) return false;

                    Log.i(TAG, "action_home clicked");
                    Intent channelActivity = new Intent(activity, ChannelActivity.class);
                    startActivity(channelActivity);
                    return true;
                } else if (itemId == R.id.action_livetv) {
                    // Live TV has no same-page check, so picking it again opens another selection
                    // screen. It returns true through the shared return below.
                    Log.i(TAG, "action_livetv clicked");

                    // open live tv selection page
                    Intent selectionActivity = new Intent(activity, SelectionActivity.class);
                    selectionActivity.putExtra("cd", "livetv");
                    startActivity(selectionActivity);

                } else if (itemId == R.id.action_settings) {
                    // check if already on a fragment/pag with name = settings
                    if ("linkview".equals(getPageName())) {
                        if ("menu".equals(mainMenu)) return false;
                    }
                    Intent linkviewActivity = new Intent(activity, LinkviewActivity.class);
                    linkviewActivity.putExtra("linkfolder", "menu");
                    linkviewActivity.putExtra("mainmenu", "true");
                    startActivity(linkviewActivity);
                }
                // Returning true marks the picked item as selected in the bar; false leaves the
                // selection unchanged.
                return true;
            }
        });
    }

    /**
     * Both colors are set from the header font color before the null check, so the menu and back
     * arrow get them even when no toolbar is found. A null toolbar returns early and leaves
     * _shareUrl as it was.
     */
    public void setupToolbar(final Toolbar toolbar, Boolean backButtonEnabler, String sharingUrl) {
        // get theme colors
        _toolbarIconColor = ContextCompat.getColor(getApplicationContext(), R.color.header_font);

        _submenuIconColor = ContextCompat.getColor(getApplicationContext(), R.color.header_font);
        if (null == toolbar ) {
            Log.e(TAG,"setupToolbar, toolbar not found");
            return;
        }

        // set toolbar for activity
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first; after it, getSupportActionBar here and in
        // enableBackButton returns this toolbar's action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // enable backbutton
        if (backButtonEnabler == true) enableBackButton();

        // onCreateOptionsMenu reads this value when the menu is built; a non-null URL selects the
        // menu with the share item.
        _shareUrl = sharingUrl;
    }

}
