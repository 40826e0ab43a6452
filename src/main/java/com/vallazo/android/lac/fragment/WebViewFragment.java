/*
 * Hosts a WebView that loads a URL supplied from outside. onCreateView inflates the layout and
 * finds the WebView, and setPageUrl stores the URL and calls setupWebview. setupWebview enables
 * JavaScript, zoom and DOM storage, installs the _myWebViewClient field and loads the page, so
 * setPageUrl must come after the view is created.
 */
package com.vallazo.android.lac.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.activity.WebviewActivity;

public class WebViewFragment extends Fragment {
	
	public static final String TAG = "WebViewFragment";
	public static final String FRAGMENT_WATCHTODAY = "http://rcm.video.example/mobile-fragment-watch-today";

	public String _pageUrl = null;
	public FragmentActivity activity;
	public WebView webView;
	/**
	 * Assigned by the caller; setupWebview installs whatever it holds at that moment.
	 */
	public WebviewActivity.MyWebViewClient _myWebViewClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		this.webView = (WebView)view.findViewById(R.id.webview);
		return view;		
		
	}
	
	/**
	 * Stores the URL and loads it at once, so each call reapplies the settings and reloads.
	 */
	public void setPageUrl(final String pageUrl) {
		this._pageUrl = pageUrl;
		this.setupWebview();
	}	
	
	public void setupWebview() {        
        WebSettings ws = webView.getSettings();        
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDomStorageEnabled(true);
        // The client must be set before loadUrl so it sees this first navigation.
        this.webView.setWebViewClient(this._myWebViewClient);
        this.webView.loadUrl(this._pageUrl);        
    }
}
