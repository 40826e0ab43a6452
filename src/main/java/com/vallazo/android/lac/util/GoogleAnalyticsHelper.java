/*
 * Sends Google Analytics Measurement Protocol hits for events and page views through
 * VideoAPIManager.capture. Both tracking methods do nothing until the application's config is
 * loaded and read the tracking id from it. They build an ordered parameter map carrying the device
 * model, the maker, the screen size from getDisplaySize and a cache-busting number from
 * getRandomInt. The responses are only logged.
 */
package com.vallazo.android.lac.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vallazo.android.lac.R;
import com.vallazo.android.lac.api.VideoAPIManager;
import com.vallazo.android.lac.app.KatapyChannelApplication;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class GoogleAnalyticsHelper {
	public static String TAG = "GoogleAnalyticsHelper";
	
	public static String getTag() {
		return TAG;
	}

	/**
	 * Reports the default display's pixel size as width x height, so a 1080 by 1920 screen gives
	 * "1080x1920". It is sent as the sr screen-resolution parameter.
	 */
	public static String getDisplaySize(Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static Integer getRandomInt() {
		// nextFloat is in [0,1), so the result ranges from 100000 to 999999. It is sent as "z",
		// the Measurement Protocol cache buster.
		return (int) (new Random().nextFloat() * 900000.0F) + 100000;
	}

	
	public static void trackEvent(Activity activity, String eventAction, String eventLabel, String eventValue) {
		// Without a loaded config there is no tracking id, so the hit is skipped.
		if (KatapyChannelApplication.getInstance(activity).getAppconfig() == null) {
			return;
		}
		String gaUrl = "http://www.google-analytics.com/collect";
		Map<String, String> params = null;
		String trackingId = KatapyChannelApplication.getInstance(activity).getAppconfig().getGoogleAnalyticsId();
		String appName = activity.getResources().getString(R.string.analytics_app_name);
		String eventCategory = activity.getResources().getString(R.string.analytics_event_category);

		// The map is built only when all three event fields are non-null; otherwise params stays
		// null and is still passed to capture.
		if (eventAction != null && eventLabel != null && eventValue != null) {
			// A LinkedHashMap keeps the parameters in the order they are put, which also makes the
			// logged map read in that order.
			params = new LinkedHashMap<String, String>();
			params.put("z", getRandomInt().toString());
			params.put("v", "1");
			// The same fixed cid goes with every hit from every install.
			params.put("cid", "3430827632");
			params.put("tid", trackingId);
			params.put("dimension1", Build.MODEL);
			params.put("dimension2", Build.MANUFACTURER);
			params.put("sr", getDisplaySize(activity));
			params.put("sd", "16x9");
			params.put("an", appName);
			params.put("av", "b1");
			// t selects the hit type, and ec, ea, el and ev carry the event's category, action,
			// label and value.
			params.put("t", "event");
			params.put("ec", eventCategory);
			params.put("ea", eventAction);
			params.put("el", eventLabel);
			params.put("ev", eventValue);
			Log.i(getTag(), params.toString());
		}

		VideoAPIManager.capture(gaUrl, params,
				new VideoAPIManager.StringLoaderListener() {

					@Override
					public void onFailure(Error error) {
						Log.e(getTag(), "trackEvent onFailure");
					}

					@Override
					public void onSuccess(String response) {
						Log.i(getTag(), "trackEvent onSuccess");
					}
				}, null);
	}

	public static void trackPageview(Activity activity, String pageName) {
		if (KatapyChannelApplication.getInstance(activity).getAppconfig() == null) {
			return;
		}
		String gaUrl = "http://www.google-analytics.com/collect";
		Map<String, String> params = null;
		String trackingId = KatapyChannelApplication.getInstance(activity).getAppconfig().getGoogleAnalyticsId();
		String appName = activity.getResources().getString(R.string.analytics_app_name);

		// As with events, a null pageName leaves params null. The page name is used as both the dp
		// path and the dt title.
		if (pageName != null) {
			params = new LinkedHashMap<String, String>();
			params.put("z", getRandomInt().toString());
			params.put("v", "1");
			params.put("cid", "3430827632");
			params.put("tid", trackingId);
			params.put("dimension1", Build.MODEL);
			params.put("dimension2", Build.MANUFACTURER);
			params.put("sr", getDisplaySize(activity));
			params.put("sd", "16x9");
			params.put("an", appName);
			params.put("av", "b1");
			params.put("t", "pageview");
			params.put("dp", pageName);
			params.put("dt", pageName);
		}

		VideoAPIManager.capture(gaUrl, params,
				new VideoAPIManager.StringLoaderListener() {

					@Override
					public void onFailure(Error error) {
						Log.e(getTag(), "trackPageview onFailure");
					}

					@Override
					public void onSuccess(String response) {
						Log.i(getTag(), "trackPageview onSuccess");
					}
				}, null);
	}
}
