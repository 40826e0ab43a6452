package com.vallazo.android.lac.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.vallazo.android.lac.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Holds the one asynchronous http client of the app and builds the urls it requests. Relative
 * paths are resolved against the base url setting (R.string.api_base_url).
 */
public class CustomHttpClient {

    public static final String TAG = "CustomHttpClient";

    // Created with the class, so getClient works before any getInstance call.
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final CustomHttpClient instance = new CustomHttpClient();
    private static PersistentCookieStore cookieStore = null;

    private String baseUrl = "";

    /**
     * The context may be null (analytics captures pass none); the base url and the cookie store
     * are taken from the first non-null one.
     */
    public static CustomHttpClient getInstance(Context context) {
        if (context != null && cookieStore == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.baseUrl = appContext.getString(R.string.api_base_url);
            cookieStore = new PersistentCookieStore(appContext);
            client.setCookieStore(cookieStore);
        }
        return instance;
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void clearCookies() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    public String getAbsoluteUrl(String relativePath, Map<String, String> params) {
        return addParams(baseUrl + relativePath, params);
    }

    /**
     * Appends the params, url-encoded in their insertion order, to an absolute url. A null value
     * is sent empty.
     */
    public String addParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&")
                    .append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return url + (url.indexOf("?") > -1 ? "&" : "?") + query;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "encode: " + e.getMessage());
            return value;
        }
    }
}
