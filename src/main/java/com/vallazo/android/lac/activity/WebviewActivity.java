/*
 * Shows a web page inside the app, or hands it to another app, based on the page URL, the page
 * name and the external-load flag passed in the launching intent. onCreate binds the views, sets
 * up the toolbars and measures the screen. onResume then calls setupWebview, which configures the
 * WebView, installs the progress and link clients and starts the load. While a page loads, the
 * spinner is shown and the WebView hidden; the chrome client swaps them back at full progress, and
 * the error callback does so on failure. Back presses and the up arrow walk the WebView history
 * before finishing the activity.
 */
package com.vallazo.android.lac.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.vallazo.android.lac.fragment.PlayerActionsFragment;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;
import com.vallazo.android.lac.view.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebviewActivity extends BaseActivity {
    public static final String TAG = "WebviewActivity";

    /**
     * Intent extra key. When it is true, setupWebview sends the page URL out through an
     * ACTION_VIEW intent and onResume finishes this activity instead of showing the page.
     */
    public final static String EXTRA_EXTERNAL_LOAD = "external_load";
    public static final String PAGE_HOME = "http://portal.example/site/home";
    public static final String PAGE_MYTRIP = "http://portal.example/site/my-trip";
    public static final String PAGE_ACCOUNT = "http://portal.example/site/my-account";
    public static final String PAGE_EULA = "http://portal.example/site/end-user-license-agreement";
    public static final String PAGE_TERMS = "http://portal.example/site/terms-of-use";
    public static final String PAGE_PRIVACY = "http://portal.example/site/privacy-policy";
    public static final String PAGE_CONTACT = "http://portal.example/site/contact";

    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;
    @BindView(R.id.topLogoView) public ImageView _topLogoView;
    @BindView(R.id.logoTitleView) public AppCompatTextView _logoTitleView;

    @BindView(R.id.webview) public CustomWebView _webView;
    @BindView(R.id.progress_spinner) public ProgressBar _loader;

    /**
     * Kept so the anonymous chrome client below can call setProgress on the activity.
     */
    public final Activity activity = this;
    public PlayerActionsFragment playerActionsFragment;
    /**
     * Static accessor used by the video success callback. It returns whatever onCreate found, and
     * onCreate skips that lookup for external loads and when the page extra equals the default
     * name.
     */
    public static PlayerActionsFragment getPlayerActionsFragment(WebviewActivity activity) { return activity.playerActionsFragment; }
    /**
     * Created in onCreate on the in-app path only, then installed on the WebView by setupWebview.
     */
    public MyWebViewClient _myWebViewClient;

    /**
     * Starts as "webview". onCreate returns early when the page extra equals this value; otherwise
     * it replaces it with the page extra, which then drives the toolbar and back-button setup.
     */
    public String _pageName = "webview";
    public String _pageUrl = null;
    /**
     * Read from EXTRA_EXTERNAL_LOAD. Both setupWebview and onResume branch on it.
     */
    public Boolean _externalLoad = false;

    public WebviewActivity() {
        Log.d(TAG, "WebviewActivity constructor");
    }

    /**
     * Joins the parts under the site's series path and places the second argument twice. For
     * example, ("a","b","c") ends in series/a/b/b/c.
     */
    public static String getEpisodeUrl(String s, String s1, String s2) {
        return "http://portal.example/site/series/" + s + "/" + s1 + "/" + s1 + "/" + s2;
    }

    public static String getShowUrl(String s, String s1) {
        return "http://portal.example/site/series/" + s + "/" + s1;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the input unchanged. SRC_IN keeps
     * each source pixel's alpha and replaces its color with the filter color, so the image's shape
     * is filled with the given color.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Window features must be requested before setContentView. FEATURE_PROGRESS is the bar
        // that setProgress in the chrome client drives.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);

        // Fills the @BindView fields from the inflated layout, so it must come after
        // setContentView and before any use of those views.
        ButterKnife.bind(this);

        _webView.setVisibility(View.GONE);
        _loader.setVisibility(View.VISIBLE);

        // The URL is read from the "page" extra, while the page name comes from EXTRA_PAGE under a
        // separate key.
        _pageUrl = getIntent().getStringExtra("page");

        String page = getIntent().getStringExtra(EXTRA_PAGE);
        // Stops when the requested name equals the current one ("webview" at first). In that case
        // the toolbars, the web client and the fragment are left unset.
        if (page != null && page.equals(_pageName)) {
            return;
        }

        _pageName = page;
        Log.d(TAG, "onCreate, pagename = " + _pageName);

        // setupToolbar gets false only for the "home" page.
        if ("home".equals(_pageName)) {
            setupToolbar(_toolbar, false, null);
        } else {
            setupToolbar(_toolbar, true, null);
        }

        // On home and mytrip the back button starts disabled. shouldOverrideUrlLoading enables it
        // after in-app navigation.
        if ("home".equals(_pageName) || "mytrip".equals(_pageName)) {
            disableBackButton();
        }

        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);
        setPageName(_pageName);
        mainMenu = _pageName;

        _externalLoad = getIntent().getBooleanExtra(EXTRA_EXTERNAL_LOAD, false);
        // an external page is opened in the browser once, by setupWebview in onResume
        if (_externalLoad) {
            return;
        }

        _myWebViewClient = new MyWebViewClient(activity);
        Log.i(TAG, "pageUrl = " + _pageUrl);

        // Looked up by id in the layout. The video-link handler later calls setupTracks, playVideo
        // and hidePlayButtons on it.
        playerActionsFragment = (PlayerActionsFragment) getSupportFragmentManager().findFragmentById(R.id.playeractions_fragment);

        // Converts pixels to density-independent units by dividing by dpi/160. For example, 1080
        // px at 480 dpi gives 1080 / 3 = 360. The results are stored on the custom WebView.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float x = metrics.widthPixels / (metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT);
        float y = metrics.heightPixels / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);

        _webView.height = y;
        _webView.width = x;
        Log.i(TAG, "displayMetrics: " + _webView.width + "," + _webView.height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown");
        // Only the back key's down event is handled here; every other key goes to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_BACK )) {
            Log.i(TAG, "onKeyDown, KEYCODE_BACK");

            // The page is hidden first so the spinner covers the reload, and onProgressChanged
            // reveals it again at 100.
            _loader.setVisibility(View.VISIBLE);
            _webView.setVisibility(View.GONE);

            // Goes one step back in history and disables the back button once no history is left.
            // With no history at all, the activity finishes. Returning true consumes the key so
            // default back handling does not also run.
            if (_webView.canGoBack()) {
                _webView.goBack();

                if (!_webView.canGoBack()) {
                    Log.i(TAG, "onKeyDown, can't go back");
                    disableBackButton();
                }

            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any load in progress while paused; onResume starts the load again.
        _webView.stopLoading();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        _webView.setVisibility(View.GONE);
        _loader.setVisibility(View.VISIBLE);
        // Settings and clients are reinstalled on every resume. For an external load, setupWebview
        // opens the URL in another app before this activity finishes below.
        setupWebview();


        if (_externalLoad) {
            finish();
        } else {
            _webView.setVisibility(View.GONE);
            _loader.setVisibility(View.VISIBLE);
            _webView.loadUrl(_pageUrl);
        }
    }

    /**
     * Does the same as the back-key handler for the toolbar up arrow: go back if possible, disable
     * the back button once history runs out, or finish. Every branch returns false.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Log.i(TAG, "onSupportNavigateUp");
        _loader.setVisibility(View.VISIBLE);
        _webView.setVisibility(View.GONE);

        if (_webView.canGoBack()) {
            Log.i(TAG, "onSupportNavigateUp, go back");
            _webView.goBack();

            if (!_webView.canGoBack()) {
                Log.i(TAG, "onSupportNavigateUp, can't go back again");
                disableBackButton();
            }
        } else {
            Log.i(TAG, "onSupportNavigateUp, finish view");
            // go back to previous class
            finish();
        }
        return false;
    }

    public void setupWebview() {
        Log.i(TAG, "setupWebview");

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Media may start playing without a user gesture, which lets video pages autoplay.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Built-in zoom, without the on-screen zoom controls.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // The cache mode is set only from KitKat on. LOAD_CACHE_ELSE_NETWORK serves a cached copy
        // even when it has expired, and goes to the network only on a cache miss.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);   // use cache if available, else get from net
        }

        webSettings.setBlockNetworkLoads(false);

        // Honours the page's viewport meta tag, or lays the page out wide when there is none.
        webSettings.setUseWideViewPort(true);

        // Zoom out far enough so the entire page can be seen when it is loaded.
        _webView.setInitialScale(1);

        _webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                // Console output from the page is logged, and returning true marks it as handled.
                Log.d(TAG, "consoleMessage = " + cmsg.message());
                return true;
            }
            public void onProgressChanged(WebView view, int progress) {
                // Activiies and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                activity.setProgress(progress * 100);
                // A WebView progress of 50 becomes 5000 on the window's 0–10000 scale. At 100, the
                // page replaces the spinner.
                if (progress == 100) {
                    Log.i(TAG, "onProgressChanged, load completed, height = " + _webView.getMeasuredHeight());

                    _webView.setVisibility(View.VISIBLE);
                    _loader.setVisibility(View.GONE);
                }
            }
        });

        // Installs the client built in onCreate, which decides where each tapped link goes.
        _webView.setWebViewClient(_myWebViewClient);

        // For an external load, the URL goes to whichever app handles ACTION_VIEW, and onResume
        // then finishes. Otherwise the page loads here behind the spinner.
        if (_externalLoad) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_pageUrl));
            startActivity(i);
        } else {
            _webView.setVisibility(View.GONE);
            _loader.setVisibility(View.VISIBLE);
            _webView.loadUrl(_pageUrl);
        }
    }

    // Hands mail, phone, video, map, Google, Facebook and signup links to other screens or apps;
    // any other link is loaded in this webview.
    public class MyWebViewClient extends WebViewClient {
        /**
         * Held weakly so the client does not keep the activity alive.
         */
        public final WeakReference<Activity> mActivityRef;

        public MyWebViewClient(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        /**
         * Builds an ACTION_SEND intent typed message/rfc822 so that mail apps are offered. The
         * address is wrapped in a one-element array, as EXTRA_EMAIL expects.
         */
        private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc);
            intent.setType("message/rfc822");
            return intent;
        }

        public Intent newFacebookIntent(Context context, String url) {
            Uri uri = Uri.parse(url);
            try
            {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                if (applicationInfo.enabled)
                {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                }
            }
            catch (PackageManager.NameNotFoundException ignored)
            {
            }
            return new Intent(Intent.ACTION_VIEW, uri);
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG,"onPageFinished");
        }

        /**
         * Each navigation start hides the page behind the spinner, and onProgressChanged or
         * onReceivedError reveals it again.
         */
        @Override public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted");
            _loader.setVisibility(View.VISIBLE);
            _webView.setVisibility(View.GONE);
        }

        /**
         * Shows a short notice and brings the WebView back, so the user is not left on the spinner
         * after a failed load.
         */
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Toast.makeText(WebviewActivity.this, "Cannot load page", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "onReceivedError, error = " + error.getErrorCode() + ", desc = " + error.getDescription());

            _loader.setVisibility(View.GONE);
            _webView.setVisibility(View.VISIBLE);
        }

        /**
         * Tests run in order and the first match wins. The maps test must come before the plain
         * google.com test, because every maps URL also contains google.com. Returning true tells
         * the WebView not to load the URL itself.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.indexOf("/mobilevideo?") > -1) {
                Log.i(TAG, "shouldOverrideUrlLoading, video url = " + url);

                VideoAPIManager.loadVideo(url, new VideoAPIManager.VideoSingleLoaderListener() {
                    @Override
                    public void onFailure(final Error error) {
                        Log.e(TAG, "VideoAPIManager.VideoSingleLoaderListener loadVideo onFailure");
                        // The toast is posted through runOnUiThread so it appears on the main
                        // thread, whichever thread reports the failure.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.e(TAG, "loadVideo onFailure, message = " + error.getMessage());
                                Toast.makeText(WebviewActivity.this, (error != null ? error.getMessage() : "Unable to load video, please try again later."), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(MediaItem mediaItem) {
                        Log.i(TAG, "VideoAPIManager.VideoSingleLoaderListener loadVideo onSuccess");
                        // A null item is ignored without any message.
                        if (mediaItem != null) {
                            Log.i(TAG, "shouldOverrideUrlLoading, item id = " + mediaItem.getId());
                            ArrayList<MediaItem> rtnVideo = new ArrayList<>();
                            rtnVideo.add(mediaItem);

                            // The player queue is replaced by a one-item list holding this video.
                            AudioPlayerApp.musicService.setList(rtnVideo);
                            AudioPlayerApp.musicService.setSong(mediaItem);

                            // The resume point in seconds is compared with the total. For example,
                            // 300 of 1000 gives 0.3, so playback resumes at 300000 ms. Under 1
                            // second, under 2% or over 98% viewed, playSong(-1) starts from the
                            // beginning instead.
                            int mediaSeekpoint = mediaItem.getPosition();   // seconds
                            int viewTotal = mediaItem.getTotal();
                            double percentViewed = (double) mediaSeekpoint / (double) viewTotal;

                            if (mediaSeekpoint < 1 ||  percentViewed < 0.02 || percentViewed > 0.98) {
                                AudioPlayerApp.musicService.playSong(-1);  // start play from the beginning
                            } else {
                                AudioPlayerApp.musicService.playSong(mediaSeekpoint * 1000); // start play where they left off (millisec)
                            }

                            User applicationUser = KatapyChannelApplication.getInstance(getApplicationContext()).getUser();

                            // Builds a category from the item's series name, library code and
                            // thumbnail, marked free. The fragment then gets the one-item list
                            // with this item as the current track, and is told to play and hide
                            // its play buttons.
                            VideoCategoryItem videoCat = new VideoCategoryItem();
                            videoCat.setNm(mediaItem.getSeriesNm());
                            videoCat.setLibraryCd(mediaItem.getLibraryCd());
                            videoCat.setPoster(mediaItem.getImgthumb());
                            videoCat.setAuthtype("free");
                            getPlayerActionsFragment(WebviewActivity.this).setupTracks(videoCat, null, null, rtnVideo, rtnVideo.get(0), 0, null, applicationUser, false);

                            getPlayerActionsFragment(WebviewActivity.this).playVideo(null);
                            getPlayerActionsFragment(WebviewActivity.this).hidePlayButtons();
                        }
                    }
                }, getApplicationContext());

                // Back is enabled as soon as the request is sent, before the video result arrives.
                enableBackButton();

            } else if (url.indexOf("google.com/maps") > -1) {
                Log.i(TAG, "shouldOverrideUrlLoading, google maps url = " + url);
                Uri gmmIntentUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (url.indexOf("google.com") > -1) {
                Log.i(TAG, "shouldOverrideUrlLoading, google url = " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.indexOf("facebook.com") > -1) {
                Intent intent = newFacebookIntent(getApplicationContext(), url);
                startActivity(intent);

            } else if ((url.indexOf("subscribe") > -1) || (url.indexOf("register") > -1 )) {
                Intent intent = new Intent(WebviewActivity.this, SignupActivity.class);
                startActivity(intent);
            } else {
                // Any other link loads in this WebView behind the spinner, and enabling back lets
                // the user return through history.
                Log.i(TAG, "shouldOverrideUrlLoading, url = " + url);
                _loader.setVisibility(View.VISIBLE);
                _webView.setVisibility(View.GONE);

                _webView.loadUrl(url);
                enableBackButton();
                return false;
            }
            return true;
        }
    }

}
