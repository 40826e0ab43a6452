// Stand-in for the phone's web engine (part of the phone stand-in), put in place of Robolectric's
// WebView shadow by src/test/resources/robolectric.properties. A WebView asked for a page tells
// its clients what a device's engine would: the page loads when the backend stand-in answers it,
// also under a name of the phone's hosts file (Phone.HOSTS); this phone reaches no other address,
// so any other web page fails with the host-lookup error. It keeps the pages visited, as a device's
// engine does (loading the page already shown adds none), and going back shows the page before.
package host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallazo.android.lac.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebEngine extends ShadowWebView {

    @RealObject private WebView view;

    @Implementation
    @Override
    protected void loadUrl(final String url, Map<String, String> headers) {
        String shown = getOriginalUrl();
        super.loadUrl(url, headers);
        if (!url.equals(shown)) pushEntryToHistory(url);
        show(url);
    }

    @Implementation
    @Override
    protected void goBack() {
        if (!canGoBack()) return;
        super.goBack();
        super.loadUrl(getOriginalUrl(), null);
        show(getOriginalUrl());
    }

    /** Loads the page and tells the clients, on the main looper, as the engine's thread would. */
    private void show(final String url) {
        final boolean loaded = load(url);
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            WebChromeClient chrome = getWebChromeClient();
            if (client != null) client.onPageStarted(view, url, null);
            if (!loaded && client != null) client.onReceivedError(view, request(url), error());
            if (chrome != null) chrome.onProgressChanged(view, 100);
            if (client != null) client.onPageFinished(view, url);
        });
    }

    /** Fetches a page of the backend; nothing else is reachable from this phone. */
    private static boolean load(String url) {
        Uri page = Uri.parse(url);
        if (!"http".equals(page.getScheme()) && !"https".equals(page.getScheme())) {
            return true;
        }
        Uri backend = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        if (Phone.HOSTS.contains(page.getHost())) {
            page = page.buildUpon().encodedAuthority(backend.getEncodedAuthority()).build();
        }
        if (!backend.getAuthority().equals(page.getAuthority())) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
