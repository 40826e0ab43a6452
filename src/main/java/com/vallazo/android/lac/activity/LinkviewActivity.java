/*
 * Shows a list of named links and acts on a tap according to each link's url field. The folder
 * code from the launching intent picks where the list comes from. The menu and account folders are
 * built in code from app settings and login state. Any other code is fetched from the server as
 * JSON, decoded by parseLinks and handed to setupLinks. setupLinks fills the list view and
 * installs one click handler, which opens a web page, a child copy of this activity, an app
 * screen, or an outside address. setupViews runs on create and again on every resume, so the
 * built-in folders follow changes in login or premium state.
 */
package com.vallazo.android.lac.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.AudioPlayerApp;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.Link;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkviewActivity extends BaseActivity {
    public static final String TAG = "LinkviewActivity";
    public static final String page = "linkview";
    /**
     * These are intent extra keys. A child folder is opened by passing its code under
     * EXTRA_LINKFOLDER_CD and the string false under EXTRA_IS_MAIN_MENU, as the links branch of
     * the click handler does.
     */
    public static final String EXTRA_LINKFOLDER_CD = "linkfolder";
    public static final String EXTRA_IS_MAIN_MENU = "mainmenu";

    // constants
    public static final String LINKFOLDER_ACCOUNT = "account";
    public static final String LINKFOLDER_MENU = "menu";

    /**
     * True only when the launching intent carried the string true. It decides both whether the
     * toolbar shows a back button and what the back key does.
     */
    public Boolean isMainMenu = false;
    /**
     * Folder code read from the intent in onCreate. It is null when the extra is absent, and in
     * that case setupViews shows nothing.
     */
    public String linkFolderCd = null;

    @BindView(R.id.toolbar) public Toolbar _toolbar;
    @BindView(R.id.navigation) public BottomNavigationView _bottomToolbar;
    @BindView(R.id.topLogoView) public ImageView _topLogoView;
    @BindView(R.id.logoTitleView) public AppCompatTextView _logoTitleView;

    @BindView(R.id.linearLayout) public LinearLayout _linearLayout;
    @BindView(R.id.progress_spinner) public ProgressBar _progressSpinner;
    @BindView(R.id.dynamicListView) public ListView _dynamicListView;

    /**
     * Static entry point used by the click handler. It forwards to the instance method, which
     * returns the URL unchanged, so the page extra equals the URL built in the handler.
     */
    public static String adaptPageUrl(LinkviewActivity ct, String pageUrl) {
        return ct.getAdaptedPageUrl(pageUrl);
    }

    private String getAdaptedPageUrl(String pageUrl) {
        return pageUrl;
    }

    /**
     * Makes a new ARGB_8888 bitmap of the same size and draws the source into it through an SRC_IN
     * color filter. That filter keeps each pixel's alpha but replaces its color, so the result is
     * a one-color silhouette. For example, a black arrow on a transparent background tinted white
     * becomes a white arrow, and the background stays transparent. The input bitmap is only read.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * Opens the address in a Chrome custom tab. The toolbar uses the header background color, and
     * the close arrow is tinted with the header font color. The cast below requires the close-icon
     * drawable to be a BitmapDrawable.
     */
    public void launchInChrometab(String pageUrl) {
        int colorInt = ContextCompat.getColor(getApplicationContext(), R.color.header_font);
        int bgColorInt = ContextCompat.getColor(getApplicationContext(), R.color.header_bg);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(bgColorInt);
        builder.setSecondaryToolbarColor(colorInt);
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_keyboard_backspace_black_24dp);
        Bitmap bitmap = ((BitmapDrawable) closeIcon).getBitmap();
        // NOTE: tint icon to appropriate color
        builder.setCloseButtonIcon(tintImage(bitmap, colorInt));
        // NOTE: configure behavior
        builder.setShowTitle(true);
        CustomTabsIntent customTabs = builder.build();
        customTabs.launchUrl(this, Uri.parse(pageUrl));
    }

    public void loadLinkData(String _linkFolderCd) {
        // show loading spinner
        _progressSpinner.setVisibility(View.VISIBLE);

        String apiUrl = "/android/links_text.php?cd=" + _linkFolderCd;
        // The folder code is appended to the query string exactly as given. Before parsing, the
        // reply goes through Html.fromHtml, which turns entities such as &quot; back into quote
        // characters and drops any tags, so the JSON parser sees plain text. Both callbacks hide
        // the spinner shown above.
        VideoAPIManager.loadStringData(apiUrl, null, new VideoAPIManager.StringLoaderListener() {
            @Override
            public void onSuccess(String response) {
                // parse response
                Log.i(TAG, "loadLinkData, onSuccess");
                // remove html encoding
                response = Html.fromHtml(response).toString();
                Log.i(TAG, "loadLinkData, response = " + response);
                // hide loading spinner
                _progressSpinner.setVisibility(View.GONE);
                // create links
                ArrayList<Link> _links = parseLinks(response);
                // On bad JSON, parseLinks returns an empty or partial list, and setupLinks shows
                // just those items. A malformed reply therefore shortens or empties the list
                // instead of throwing here.
                setupLinks(_links);
            }

            @Override
            public void onFailure(Error error) {
                // The spinner is hidden and the list keeps whatever it showed before.
                Log.e(TAG, "loadLinkData, onFailure");
                _progressSpinner.setVisibility(View.GONE);
                Toast.makeText(LinkviewActivity.this, (error != null) ? error.getMessage() : "Unable to load links", Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        // The main menu leaves through home() rather than popping this screen. Child folders pop
        // back to the folder list that opened them.
        if (isMainMenu) {
            this.home();
        } else {
            // is child menu, so use base back functionality
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the toolbars, spinner and
        // list in it and throws if any is missing.
        setContentView(R.layout.activity_linkview);
        // bind views
        ButterKnife.bind(this);
        // determine if this is main menu
        // Only the exact string "true" marks the main menu. A missing extra gives false, which is
        // why child folders pass "false" explicitly.
        isMainMenu = "true".equals(getIntent().getStringExtra(EXTRA_IS_MAIN_MENU));
        // show/remove back button
        setupToolbar(_toolbar, !isMainMenu, null);
        setupToolbar(_bottomToolbar, _topLogoView, _logoTitleView);
        this.setPageName(page);
        // determine if parameter was passed, which provided data for a linkFolderCd
        linkFolderCd = getIntent().getStringExtra(EXTRA_LINKFOLDER_CD);
        Log.i(TAG, "onCreate, linkFolderCd = " + linkFolderCd);
        // linkFolderCd has to be read before setupViews, because setupViews chooses the list
        // source from it.
        this.setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Rebuilding on resume lets the account folder reflect a sign-in or sign-out made in
        // another screen. On first launch this follows the call already made in onCreate.
        this.setPageName(page);
        // initialize views
        this.setupViews();
    }

    /**
     * Built-in folders produce their items here and call setupLinks directly. Any other non-null
     * code starts an asynchronous fetch, and a null code leaves the list as it is. For the menu
     * folder with VOD enabled the list has five items; without VOD it has three.
     */
    private void setupViews() {
        // check for what to show, based on which folder
        ArrayList<Link> _links = new ArrayList<Link>();
        if (LINKFOLDER_MENU.equals(linkFolderCd)) {
            // menu
            mainMenu = LINKFOLDER_MENU;
            if (KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getVodEnabled()) {
                // These two use the links type, so a tap opens a child folder with the same code.
                // That child is not a built-in folder, so its items are fetched from the server.
                _links.add(new Link("browse", "Browse", "links"));
                _links.add(new Link("discover", "Discover", "links"));
            }
            _links.add(new Link("legal", "Legal [Mod by Jordan]", "links"));
            // Contact is internal and maps to a page in the click handler. The version entry below
            // is also internal but matches no code there, so tapping it does nothing.
            _links.add(new Link("contact", "Contact Us", "internal"));
            // app version
            _links.add(new Link("version", "App Version " + "14.3", "internal"));
            // set to listview
            this.setupLinks(_links);
        } else if (LINKFOLDER_ACCOUNT.equals(linkFolderCd)) {
            // account
            mainMenu = LINKFOLDER_ACCOUNT;
            // check if logged-in
            if (KatapyChannelApplication.getInstance(this).isLoggedIn()) {
                // A logged-in user with VOD enabled and no premium access gets four items:
                // watchlist, history, pricing and sign out. With premium access, the pricing item
                // is left out.
                if (KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getVodEnabled()) {
                _links.add(new Link("watchlist", "My Watchlist", "page"));
                _links.add(new Link("history", "Last Watched", "page"));
                }
                // hide get access, if user has premium access
                boolean hasPremiumAccess = KatapyChannelApplication.getInstance(this).hasPremiumAccess();
                if (!hasPremiumAccess) {
                _links.add(new Link("pricing", "Get Access", "page"));
                }
                // always show signout for logged-in user
                _links.add(new Link("signout", "Sign Out", "page"));
            } else {
                // show signin
                _links.add(new Link("signin", "Sign In", "page"));
                // A signed-out user sees only sign in and get access.
                _links.add(new Link("pricing", "Get Access", "page"));
            }
            // set to listview
            this.setupLinks(_links);
        } else {
            // other custom contents type, so query database using passed-in cd
            if (linkFolderCd != null) {
                this.loadLinkData(linkFolderCd);
            }
        }
    }

    // iterate through links array and create Link objects
    public ArrayList<Link> parseLinks(String linksJson) {
        // Expects a JSON array of objects, each holding string fields cd, nm and url. A
        // JSONException ends the loop, whether from input that is not an array or from an item
        // missing a field, and the items read before it are still returned. For example, if the
        // third of five objects lacks url, two links come back.
        Log.i(TAG, "parseLinks");
        // assign array from json object
        ArrayList<Link> _links = new ArrayList<Link>();
        try {
            JSONArray jsonArray = new JSONArray(linksJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // parse values for link
                String cd = jsonObject.getString("cd");
                String nm = jsonObject.getString("nm");
                String url = jsonObject.getString("url");
                // create link
                Link link = new Link(cd, nm, url);
                _links.add(link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "setupLinks, unable to parse json links");
        }
        return _links;
    }

    /**
     * Shows each link's nm in input order, so list position pos maps to links.get(pos) in the
     * click handler. Each call replaces the previous adapter and listener. The discover and browse
     * lists are built once per call from the app config and captured by the handler. With VOD
     * disabled both lists stay empty, so those page codes do nothing on tap.
     */
    public void setupLinks(final List<Link> links) {
        String[] _linkItems = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
            Link link = links.get(i);
            _linkItems[i] = link.getNm();
        }
        Log.i(TAG, "setupLinks, number of links = " + _linkItems.length);
        // check for db content to set discover and browse
        ArrayList<String> discoverLinks = new ArrayList<String>();
        ArrayList<String> browseLinks = new ArrayList<String>();
        if (KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getVodEnabled()) {
            // note: cache values in memory for faster access
            Link[] appDiscoverLinks = KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getDiscoverLinks();
            for (int i = 0; i < appDiscoverLinks.length; i++) {
                discoverLinks.add(appDiscoverLinks[i].getUrl());
            }
            // note: cache values in memory for faster access
            Link[] appBrowseLinks = KatapyChannelApplication.getInstance(getApplicationContext()).getAppconfig().getBrowseLinks();
            for (int i = 0; i < appBrowseLinks.length; i++) {
                browseLinks.add(appBrowseLinks[i].getUrl());
            }
        }
        // prepare array for font adapter, then set listview
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.listitem, _linkItems);
        // Set The Adapter
        _dynamicListView.setAdapter(arrayAdapter);
        // click listener
        _dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // specify actions for each click cell item
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {
                // The url field doubles as a type. The values internal, links and page are
                // keywords handled below, and any other value is opened as a web address.
                Log.i(TAG, "setupLinks, click");
                // determine which link was selected
                Link selectedLink = links.get(pos);
                String linkUrl = selectedLink.getUrl();
                String linkCd = selectedLink.getCd();
                // check for internal url type
                if (linkUrl.equals("internal")) {
                    // check for specific links
                    String pageUrl = null;
                    // build url for specific link type
                    String baseAppUrl = "http://rcm.example/app";
                    // Only these four codes map to pages. Any other internal code leaves pageUrl
                    // null, and the tap is ignored.
                    if (linkCd.equals("privacy")) {
                        pageUrl = baseAppUrl + "/privacy-policy";
                    } else if (linkCd.equals("terms")) {
                        pageUrl = baseAppUrl + "/terms-of-use";
                    } else if (linkCd.equals("eula")) {
                        pageUrl = baseAppUrl + "/end-user-license-agreement";
                    } else if (linkCd.equals("contact")) {
                        pageUrl = baseAppUrl + "/contact";
                    }
                    if (pageUrl != null) {
                        // adapt url, based on data
                        String adaptedPageUrl = adaptPageUrl(LinkviewActivity.this, pageUrl);
                        // launch webview
                        Intent intent = new Intent(LinkviewActivity.this, WebviewActivity.class);
                        intent.putExtra("page", adaptedPageUrl);
                        startActivity(intent);
                    }
                    // see if the link pointer points to a children folder
                } else if (linkUrl.equals("links")) {
                    // A folder link opens a new copy of this activity for that code. Passing false
                    // marks the copy as a child, so its back key returns here instead of going
                    // home.
                    Log.i(TAG, "links item clicked, cd = " + linkCd);
                    Intent intent = new Intent(LinkviewActivity.this, LinkviewActivity.class);
                    intent.putExtra(LinkviewActivity.EXTRA_LINKFOLDER_CD, linkCd);
                    intent.putExtra(LinkviewActivity.EXTRA_IS_MAIN_MENU, "false");
                    startActivity(intent);
                } else if (linkUrl.equals("page")) {
                    // determine how to handle certain links based on their particular codename
                    if (linkCd.equals("home")) {
                        Log.i(TAG, "link_home clicked");
                        Intent intent = new Intent(LinkviewActivity.this, ChannelActivity.class);
                        // An open home screen comes back to the top rather than a second one being
                        // started.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        NavUtils.navigateUpTo(LinkviewActivity.this, new Intent(LinkviewActivity.this, ChannelActivity.class));
                    } else if (linkCd.equals("signin")) {
                        Log.i(TAG, "link_signin clicked");
                        // Sign-in, subscribe, pricing and sign-out each reset the shared music
                        // service and clear the now-playing flag before leaving this screen.
                        AudioPlayerApp.musicService.reset();
                        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
                        Intent intent = new Intent(LinkviewActivity.this, SigninActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("subscribe")) {
                        Log.i(TAG, "link_subscribe clicked");
                        AudioPlayerApp.musicService.reset();
                        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
                        Intent intent = new Intent(LinkviewActivity.this, SignupActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("pricing")) {
                        Log.i(TAG, "link_pricing clicked");
                        AudioPlayerApp.musicService.reset();
                        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
                        Intent intent = new Intent(LinkviewActivity.this, PricingActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("signout")) {
                        Log.i(TAG, "link_signout clicked");
                        AudioPlayerApp.musicService.reset();
                        AudioPlayerApp.mainMenuHasNowPlayingItem = false;
                        Intent intent = new Intent(LinkviewActivity.this, SigninActivity.class);
                        // CLEAR_TOP removes any screens above an existing sign-in screen in the
                        // task, so sign-out returns to that screen instead of stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (linkCd.equals("live")) {
                        // start activity
                        Log.i(TAG, "link_live_broadcasts clicked");
                        Intent intent = new Intent(LinkviewActivity.this, LiveEventsActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("history")) {
                        // start activity
                        Log.i(TAG, "link_history clicked");
                        Intent intent = new Intent(LinkviewActivity.this, MyHistoryContentActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("watchlist")) {
                        Log.i(TAG, "link_watchlist clicked");
                        Intent intent = new Intent(LinkviewActivity.this, WatchlistActivity.class);
                        startActivity(intent);
                    } else if (linkCd.equals("mychurch")) {
                        Log.i(TAG, "link_mychurch clicked");
                        Intent intent = new Intent(LinkviewActivity.this, MyChurchActivity.class);
                        startActivity(intent);
                    } else if (discoverLinks.contains(linkCd)) {
                        // start selection activity
                        Log.i(TAG, "link_selection clicked, cd = " + linkCd);
                        // Reached when the cd matches one of the url values collected from the
                        // config's discover links. Discover is checked before browse, so a code in
                        // both lists opens this screen.
                        Intent intent = new Intent(LinkviewActivity.this, SelectionActivity.class);
                        intent.putExtra("cd", linkCd);
                        startActivity(intent);
                    } else if (browseLinks.contains(linkCd)) {
                        // start selection index activity
                        Log.i(TAG, "link_selectionindex clicked, cd = " + linkCd);
                        // Reached when the cd matches a url collected from the config's browse
                        // links. A page code matching no branch does nothing.
                        Intent intent = new Intent(LinkviewActivity.this, SelectionIndexActivity.class);
                        intent.putExtra("cd", linkCd);
                        startActivity(intent);
                    }
                } else {
                    // treat as a generic external "other" link
                    // Open link in a browser
                    Intent intentWebview = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    // Launch web browser in a new task
                    intentWebview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK starts the viewer in its own task instead of on this app's back
                    // stack.
                    startActivity(intentWebview);
                }
            }
        });
    }
}
