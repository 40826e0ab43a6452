/*
 * Sends GET requests to the video server's paths and turns the responses into model objects,
 * handed back through small listener interfaces. Each static method builds an ordered map of query
 * parameters, lets CustomHttpClient combine a path or feed url with that map, and starts an
 * asynchronous request on the shared client with one of the nested response handlers. Methods that
 * accept a feed url split it at the first '?', move its query pairs into the map and request only
 * the part before it. The handlers decode the body, parse a JSON array or object, and call
 * onSuccess or onFailure on the listener. An HTTP failure passes a null Error, while a JSON parse
 * failure passes an Error carrying the parser message.
 */
package com.vallazo.android.lac.api;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.net.UrlQuerySanitizer.ParameterValuePair;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.vallazo.android.lac.app.KatapyChannelApplication;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.User;
import com.vallazo.android.lac.item.VideoCategoryItem;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and static methods. The HTTP client and the current user and purchase are
 * read from CustomHttpClient and the application object.
 */
public class VideoAPIManager {

	/**
	 * Relative server paths. Of these, CMD_SELECTION, CMD_SELECTION_INDEX, CMD_SIGNIN_SESSION and
	 * CMD_REGISTER_TRANSACTION are requested by methods in this class.
	 */
	public static final String CMD_LINKS = "/android/links_text.php";
	public static final String CMD_PING_ACTIVE = "/android/ping-active.php";
	public static final String CMD_PING_CLICK = "/android/ping-click.php";
	public static final String CMD_PING_SEGMENT = "/android/ping-segment.php";
	public static final String CMD_PLAYHISTORY_SET = "/android/ps/playhistory_content_set.php";
	public static final String CMD_PLAYSTATE_SET = "/android/ps/playstate_set.php";
	public static final String CMD_RESETPASSWORD = "/android/bin/reset_password.php";
	public static final String CMD_FIND_BY_EMAIL = "/android/bin/find_byemail.php";	
	public static final String CMD_CHECK_DEVICE_LIMIT = "/android/bin/check_device_limit.php";		
	public static final String CMD_SELECTION = "/android/selection.php";
	public static final String CMD_SELECTION_INDEX = "/android/selection_index.php";
	public static final String CMD_SIGNIN = "/android/bin/signin.php";
	public static final String CMD_SIGNIN_SESSION = "/android/bin/signin_session.php";	
	public static final String CMD_SIGNOUT = "/android/bin/signout.php";
	public static final String CMD_SUBSCRIBE = "/android/bin/subscribe.php";	
	public static final String CMD_REGISTER_TRANSACTION = "/android/bin/register_transaction.php";
	public static final String CMD_TRACKER = "/android/bin/tracker.php";
	public static final String CMD_WATCHLIST_ADD = "/android/ps/watchlist_add.php";	
	public static final String CMD_WATCHLIST_REMOVE = "/android/ps/watchlist_remove.php";
	public static final String CMD_APPCONFIG = "/android/bin/appconfig.php";
	/**
	 * Logcat tag shared by the request methods and every nested handler.
	 */
	public static final String TAG = "VideoAPIManager";
	/**
	 * Sent as the "v" parameter, and only by loadGalleriesByFolder.
	 */
	public static final String VERSION = "1.2.0";

	/**
	 * Requests a feed url and returns the raw body as a String. Unlike loadStringData, the url is
	 * passed to addParams rather than getAbsoluteUrl.
	 */
	public static void capture(String url, Map<String, String> params, final StringLoaderListener listener, Context context) {
		// When the caller passes a map, that same map receives the query pairs below, so the
		// caller sees it changed.
		if (params == null) {
			params = new LinkedHashMap<String, String>();
		}
		if (url.indexOf("?") > -1) {
			String feed = url.substring(0, url.indexOf("?"));
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
			List<ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
				for (ParameterValuePair parameterValuePair : parameterValuePairs) {
					String key = parameterValuePair.mParameter;
					// Urls carrying HTML-escaped separators split into keys prefixed with "amp;".
					// For example, "a=1&amp;b=2" yields "a" and "amp;b", and stripping restores
					// "b". Only the first occurrence is removed.
					params.put(key.replaceFirst("amp;",""),parameterValuePair.mValue);
				}
			url = feed;
		}
		url = CustomHttpClient.getInstance(context).addParams(url, params);		
		Log.i(TAG, "capture, url = " + url);
		CustomHttpClient.getClient().get(url, new StringResponseHandler(listener));
	}

	/**
	 * Streams the response into downloadFile. setListener must run before get, because the
	 * handler's callbacks call fileListener directly and would throw on null.
	 */
	public static void downloadFile(String url, File downloadFile, FileLoaderListener listener) {
		FileResponseHandler responseHandler = new FileResponseHandler(downloadFile);
		responseHandler.setListener(listener);
		CustomHttpClient.getClient().get(url, responseHandler);
	}

	/**
	 * Same request as loadGalleriesByFolder with cd left null, so no "cd" parameter is sent.
	 */
	public static void loadGalleries(String ktyid, String accapp, String lib, final VideoCategoryLoaderListener listener, Context context) {
		loadGalleriesByFolder(ktyid, accapp,lib, null, listener, context);
	}

	/**
	 * Parameters are added in the order ktyid, lib, cd, accapp, v. ktyid is skipped when null or
	 * empty. The others are skipped only when null, so an empty lib, cd or accapp is still sent.
	 */
	public static void loadGalleriesByFolder(String ktyid, String accapp, String lib, String cd, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (ktyid != null && ktyid.length() > 0) {
			params.put("ktyid", ktyid);
		}
		if (lib != null) {
			params.put("lib", lib);
		}		
		if (cd != null) {
			params.put("cd", cd);
		}					
		if (accapp != null) {
			params.put("accapp", accapp);
		}
		// Always added, so this request carries "v" even when every other argument is null.
		params.put("v", VERSION);		
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/categories.php", params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * Sends only lib and cd, each when non-null. Unlike loadGalleriesByFolder it sends no ktyid,
	 * accapp or version.
	 */
	public static void loadGalleriesBySeries(String lib, String cd, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (lib != null) {
			params.put("lib", lib);
		}		
		if (cd != null) {
			params.put("cd", cd);
		}			
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/show.php", params);
		Log.i(TAG, "loadGalleriesBySeries, url = " + url);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	public static void loadLiveEvents(String accapp, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		Log.i(TAG, "loadLiveEvents");
		if (accapp != null) {
			params.put("accapp", accapp);
		}
		// Parsed as a JSON array of categories by VideoCategoryResponseHandler, like the other
		// list requests.
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/liveevents.php", params);
		Log.i(TAG, "loadLiveEvents, url = " + url);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * No parameters are sent. The response must be a single JSON object, which
	 * VideoSingleResponseHandler parses into one MediaItem.
	 */
	public static void loadLiveVideo(final VideoSingleLoaderListener listener, Context context) {
		Log.i(TAG, "loadLiveVideo");
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/content_live.php", null);		
		CustomHttpClient.getClient().get(url, new VideoSingleResponseHandler(listener));
	}

	/**
	 * ktyid is put into the map even when null or empty, unlike the loaders that check its length.
	 */
	public static void loadPlayhistory(String ktyid, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ktyid", ktyid);
		Log.i(TAG, "Load playhistory for ktyid " + ktyid);
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/ps/playhistory_get.php", params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * Same parameter rules as loadPlayhistory, but a different path. The log text is the same for
	 * both methods.
	 */
	public static void loadPlayhistoryContent(String ktyid, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ktyid", ktyid);
		Log.i(TAG, "Load playhistory for ktyid " + ktyid);
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/ps/playhistory_content_get.php", params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * ktyid is always added, and accapp only when non-null. Entries without id or position are
	 * dropped by PlaystateResponseHandler.
	 */
	public static void loadPlaystates(String ktyid, String accapp, final PlaystateLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ktyid", ktyid);
		if (accapp != null) {
			params.put("accapp", accapp);
		}
		Log.i(TAG, "Load playstates for ktyid " + ktyid);
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/ps/playstates_get.php", params);
		CustomHttpClient.getClient().get(url, new PlaystateResponseHandler(listener));
	}

	/**
	 * Same parameter rules as loadSelectionIndex (ktyid only when non-empty, cd and accapp only
	 * when non-null). The two methods differ only in the path requested.
	 */
	public static void loadSelection(String ktyid, String accapp, String cd, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (ktyid != null && ktyid.length() > 0) {
			params.put("ktyid", ktyid);
		}		
		if (cd != null) {
			params.put("cd", cd);
		}			
		if (accapp != null) {
			params.put("accapp", accapp);
		}			
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl(CMD_SELECTION, params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	public static void loadSelectionIndex(String ktyid, String accapp, String cd, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (ktyid != null && ktyid.length() > 0) {
			params.put("ktyid", ktyid);
		}		
		if (cd != null) {
			params.put("cd", cd);
		}			
		if (accapp != null) {
			params.put("accapp", accapp);
		}
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl(CMD_SELECTION_INDEX, params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}
	
	/**
	 * Like capture, but the map is created only when the url has a '?'. Without one, a null params
	 * stays null when given to getAbsoluteUrl. The resulting url goes through getAbsoluteUrl, not
	 * addParams.
	 */
	public static void loadStringData(String url, Map<String, String> params, final StringLoaderListener listener, Context context) {
		if (url.indexOf("?") > -1) {
			String feed = url.substring(0, url.indexOf("?"));
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
			List<ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
			if (params == null) {
				params = new LinkedHashMap<String, String>();
			}
			for (ParameterValuePair parameterValuePair : parameterValuePairs) {
				String key = parameterValuePair.mParameter;
				String value = parameterValuePair.mValue;
				params.put(key.replaceFirst("amp;", ""), value);
			}
			url = feed;
		}
		url = CustomHttpClient.getInstance(context).getAbsoluteUrl(url, params);	
		Log.i(TAG, "loadStringData, url " + url);	
		CustomHttpClient.getClient().get(url, new StringResponseHandler(listener));
	}

	/**
	 * Only the query pairs of the given url are used. Its scheme, host and path are discarded, and
	 * the request always goes to the content path with those pairs.
	 */
	public static void loadVideo(String url, final VideoSingleLoaderListener listener, Context context) {
		Log.i(TAG, "loadVideo");
		Map<String, String> params = new LinkedHashMap<String, String>();
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
		List<ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
			for (ParameterValuePair parameterValuePair : parameterValuePairs) { 
				// The "amp;" prefix is stripped here before logging, so the log shows the key that
				// is actually sent.
				String key = parameterValuePair.mParameter.replaceFirst("amp;","");
				Log.i(TAG, "loadVideo parameterValuePair " +key + "=" + parameterValuePair.mValue);
				params.put(key,parameterValuePair.mValue);
			}
		url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/content.php", params);
		CustomHttpClient.getClient().get(url, new VideoSingleResponseHandler(listener));
	}

	/**
	 * A null feed is logged and returns without calling the listener, so the caller gets no
	 * callback at all.
	 */
	public static void loadVideos(String feed, final VideoLoaderListener listener, Context context) {
		Log.i(TAG, "loadVideos, feed");
		if (feed == null) {
			Log.e(TAG, "no feed");
			return;
		}
		// Stays null when the feed has no query string, and addParams then receives the feed
		// unchanged with a null map.
		Map<String, String> params = null;
		if (feed.indexOf("?") > -1) {
			String url = feed.substring(0, feed.indexOf("?"));
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(feed);
			List<ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
			params = new LinkedHashMap<String, String>();
				for (ParameterValuePair parameterValuePair : parameterValuePairs) { 
					String key = parameterValuePair.mParameter;
					params.put(key.replaceFirst("amp;",""),parameterValuePair.mValue);
				}
			feed = url;
		}
		feed = CustomHttpClient.getInstance(context).addParams(feed, params);		
		CustomHttpClient.getClient().get(feed, new VideoResponseHandler(listener));
	}

	public static void loadWatchlist(String ktyid, final VideoCategoryLoaderListener listener, Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ktyid", ktyid);
		Log.i(TAG, "Load watchlist for ktyid " + ktyid);
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/ps/watchlist_get.php", params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * The activity supplies both the application object and the telephony service, while context
	 * is used only for the HTTP client. With no signed-in user, only country and device are sent.
	 */
	public static void postSessionSignin(Activity activity, StringLoaderListener listener, Context context) {
		final User user = KatapyChannelApplication.getInstance(activity.getApplicationContext()).getUser();
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (user != null) {
			Log.i(TAG, "postSessionSignin, user " + User.toJSON(user));
			// The user id is sent as Base64 of its bytes (platform default charset,
			// android.util.Base64 DEFAULT flags). acc, appcd, logo, email and date are sent as
			// plain text.
			params.put("subscriberId", Base64.encodeToString(user.getId().getBytes(), Base64.DEFAULT));
			params.put("acc", user.getAcc());
			params.put("appcd", user.getAppcd());
			params.put("logo", user.getLogo());
			params.put("email", user.getEmail());
			if (user.getRedisid() != null) {
				String redisId = Base64.encodeToString(user.getRedisid().getBytes(), Base64.DEFAULT);
			}
			params.put("date", user.getDate());
		}
		// The network country code is upper-cased with Locale.ROOT so the result does not depend
		// on the device language. It can be an empty string when no network is registered.
		params.put("country", ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase(Locale.ROOT));
		params.put("device", "ANDRO");
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl(CMD_SIGNIN_SESSION, params);	
		Log.i(TAG, "loadStringData, url " + url);	
		CustomHttpClient.getClient().get(url, new StringResponseHandler(listener));
	}

	/**
	 * Registers the current billing-library purchase for the current user. If either is missing,
	 * it returns without calling the listener.
	 */
	public static void registerPurchase(final StringLoaderListener listener, Context context) {
		final User user = KatapyChannelApplication.getInstance(context).getUser();
		if (user == null) {
			return;
		}
		Purchase purchase = KatapyChannelApplication.getInstance(context).getPurchase();
		if (purchase == null) {
			return;
		}
		// Each value is Base64-encoded from its bytes. getKtyid, getSku, getPurchaseToken and
		// getOrderId must all be non-null, since getBytes is called on each and a null would throw
		// here before any request starts.
		String ktyid = Base64.encodeToString(user.getKtyid().getBytes(), Base64.DEFAULT);		
		String sku = Base64.encodeToString(purchase.getSku().getBytes(), Base64.DEFAULT);
		String transactionId = Base64.encodeToString(purchase.getPurchaseToken().getBytes(), Base64.DEFAULT);
		String orderId = Base64.encodeToString(purchase.getOrderId().getBytes(), Base64.DEFAULT);

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ktyid", ktyid);
		params.put("sku", sku);
		params.put("transactionId", transactionId);
		params.put("orderId", orderId);			
		params.put("device", "ANDRO");
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl(CMD_REGISTER_TRANSACTION, params);	
		// The full url carries the purchase token, so only the path is logged
		Log.i(TAG, "loadStringData, url " + CMD_REGISTER_TRANSACTION);	
		CustomHttpClient.getClient().get(url, new StringResponseHandler(listener));
	}

	/**
	 * A null query returns with no callback. An empty query is still sent as "q". accapp is added
	 * only when non-null.
	 */
	public static void searchContents(String query, String accapp, final VideoCategoryLoaderListener listener, Context context) {
		if (query == null) {
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", query);
		if (accapp != null) {
			params.put("accapp", accapp);
		}
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/searchresults-contents.php", params);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * Same rules as searchContents against a different path. The built url is logged.
	 */
	public static void searchGalleries(String query, String accapp, final VideoCategoryLoaderListener listener, Context context) {
		if (query == null) {
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", query);
		if (accapp != null) {
			params.put("accapp", accapp);
		}		
		String url = CustomHttpClient.getInstance(context).getAbsoluteUrl("/android/searchresults.php", params);	
		Log.i(TAG, "searchGalleries, url = " + url);
		CustomHttpClient.getClient().get(url, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * Feed-url variant of loadGalleries with the same splitting as loadVideos. The body is parsed
	 * as categories rather than media items.
	 */
	public static void loadGalleries(String feed, final VideoCategoryLoaderListener listener, Context context) {
		Log.i(TAG, "loadGalleries");
		// As in loadVideos, a null feed ends here without any listener call.
		if (feed == null) {
			Log.e(TAG, "no feed");
			return;
		}
		Map<String, String> params = null;
		if (feed.indexOf("?") > -1) {
			String url = feed.substring(0, feed.indexOf("?"));
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(feed);
			List<ParameterValuePair> parameterValuePairs = sanitizer.getParameterList();
			params = new LinkedHashMap<String, String>();
				for (ParameterValuePair parameterValuePair : parameterValuePairs) { 
					String key = parameterValuePair.mParameter;
					params.put(key.replaceFirst("amp;",""),parameterValuePair.mValue);
				}
			feed = url;
		}
		feed = CustomHttpClient.getInstance(context).addParams(feed, params);	
		CustomHttpClient.getClient().get(feed, new VideoCategoryResponseHandler(listener));
	}

	/**
	 * The categories list is empty, not null, when the server returns an empty array. onFailure
	 * receives null for HTTP failures.
	 */
	public interface VideoCategoryLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(ArrayList<VideoCategoryItem> videoCategories);
	}
	/**
	 * Same callback shape as VideoCategoryLoaderListener.
	 */
	public interface VideoFolderLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(ArrayList<VideoCategoryItem> videoFolders);
	}	
	/**
	 * onSuccess receives the single item parsed from a JSON object.
	 */
	public interface VideoSingleLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(MediaItem video);
	}
	public interface VideoLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(ArrayList<MediaItem> videos);
	}
	/**
	 * onSuccess receives the whole response body decoded as text.
	 */
	public interface StringLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(String str);
	}
	public interface FileLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(File file);
	}
	/**
	 * onSuccess receives only the playstates that have both an id and a position.
	 */
	public interface PlaystateLoaderListener {

		public void onFailure(Error error);

		public void onSuccess(ArrayList<Playstate> playstates);
	}
	/**
	 * Writes the response to the file given at construction. The listener is attached afterwards
	 * through setListener, not through the constructor.
	 */
	public static class FileResponseHandler extends FileAsyncHttpResponseHandler {

		public FileLoaderListener fileListener;

		public FileResponseHandler(File file) {
			super(file);
		}
		@Override 
		public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
			Log.i(TAG, "FileResponseHandler, onFailure");
			fileListener.onFailure(null);
		}	
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "FileResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "FileResponseHandler, onStart");
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			Log.i(TAG, "FileResponseHandler, onSuccess");
			// Passes the same File that was given to the constructor, as handed back by the
			// library.
			fileListener.onSuccess(file);
		}
		public void setListener(FileLoaderListener listener) {
			fileListener = listener;
		}		
	}
	/**
	 * Parses a JSON array of playstates and filters out incomplete entries before reporting.
	 */
	public static class PlaystateResponseHandler extends AsyncHttpResponseHandler {

		public PlaystateLoaderListener playstateListener;

		public PlaystateResponseHandler(PlaystateLoaderListener listener) {
			playstateListener = listener;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "PlaystateResponseHandler, onFailure");
			// Listeners see null here. An Error with a message arrives only from the JSON path in
			// onSuccess.
			playstateListener.onFailure(null);
			error.printStackTrace();
		}
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "PlaystateResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "PlaystateResponseHandler, onStart");
		}		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Log.i(TAG, "PlaystateResponseHandler, onSuccess");					
			ArrayList<Playstate> playstates = new ArrayList<Playstate>();
			try {
				// Parse the JSON-formatted String stream from the response
				String jsonObjectString = new String(response);
				JSONArray jsonArray = new JSONArray(jsonObjectString);
				Log.i(TAG, "PlaystateResponseHandler, length " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Create playstate objects from the JSON-formatted String stream
					Playstate playstate = Playstate.fromJSON(jsonObject);
					// Example: for [{id,position}, {id only}] only the first entry reaches
					// onSuccess. A list where every entry is dropped still succeeds, with an empty
					// list.
					if (playstate.getId() != null && playstate.getPosition() != null) {
						playstates.add(playstate);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "PlaystateResponseHandler, unable to parse JSON");
				// A single bad element or a non-array body fails the whole response. Entries
				// already parsed are discarded, and onSuccess is not called.
				playstateListener.onFailure(new Error("Error Message: " + e.getMessage()));
				return;
			}
			playstateListener.onSuccess(playstates);
		}		
	}
	/**
	 * Hands the body to the listener without parsing, so any status the library treats as success
	 * reaches onSuccess unchanged.
	 */
	public static class StringResponseHandler extends AsyncHttpResponseHandler {

		public StringLoaderListener stringListener;

		public StringResponseHandler(StringLoaderListener listener) {
			stringListener = listener;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "StringResponseHandler, onFailure");
			stringListener.onFailure(null);
			error.printStackTrace();
		}
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "StringResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "StringResponseHandler, onStart");
		}		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Log.i(TAG, "StringResponseHandler, onSuccess");
			// Decoded with the default charset (UTF-8 on Android). An empty body gives an empty
			// String.
			stringListener.onSuccess(new String(response));
		}
	}	
	/**
	 * Shared by every category, selection, search, watchlist, playhistory and live-event request.
	 * The body must be a top-level JSON array of category objects.
	 */
	public static class VideoCategoryResponseHandler extends AsyncHttpResponseHandler {

		public VideoCategoryLoaderListener videoCategoryListener;

		public VideoCategoryResponseHandler(VideoCategoryLoaderListener listener) {
			videoCategoryListener = listener;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "VideoCategoryResponseHandler, onFailure");
			videoCategoryListener.onFailure(null);
			error.printStackTrace();
		}
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "VideoCategoryResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "VideoCategoryResponseHandler, onStart");
		}		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Log.i(TAG, "VideoCategoryResponseHandler, onSuccess");
			ArrayList<VideoCategoryItem> videoCategories = new ArrayList<VideoCategoryItem>();
			try {
				// Parse the JSON-formatted String stream from the response
				String jsonObjectString = new String(response);
				// A body that is a JSON object instead of an array throws JSONException here and
				// is reported through onFailure.
				JSONArray jsonArray = new JSONArray(jsonObjectString);
				Log.i(TAG, "VideoCategoryResponseHandler, length " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Create video category objects from the JSON-formatted String stream
					videoCategories.add(VideoCategoryItem.fromJSON(jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "VideoCategoryResponseHandler, unable to parse JSON");
				videoCategoryListener.onFailure(new Error("Error Message: " + e.getMessage()));
				return;
			}
			videoCategoryListener.onSuccess(videoCategories);
		}		
	}
	/**
	 * Same flow as VideoCategoryResponseHandler, producing MediaItem objects. Used by loadVideos.
	 */
	public static class VideoResponseHandler extends AsyncHttpResponseHandler {

		public VideoLoaderListener videoListener;

		public VideoResponseHandler(VideoLoaderListener listener) {
			videoListener = listener;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "VideoResponseHandler, onFailure");
			videoListener.onFailure(null);
			error.printStackTrace();
		}
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "VideoResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "VideoResponseHandler, onStart");
		}		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Log.i(TAG, "VideoResponseHandler, onSuccess");
			ArrayList<MediaItem> videos = new ArrayList<MediaItem>();
			try {
				// Parse the JSON-formatted String stream from the response
				String jsonObjectString = new String(response);
				JSONArray jsonArray = new JSONArray(jsonObjectString);
				Log.i(TAG, "VideoResponseHandler, length " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Create video objects from the JSON-formatted String stream
					videos.add(MediaItem.fromJSON(jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "VideoResponseHandler, unable to parse JSON");
				// Whatever was collected before the bad element is dropped. The listener gets only
				// this Error.
				videoListener.onFailure(new Error("Error Message: " + e.getMessage()));
				return;
			}
			videoListener.onSuccess(videos);
		}		
	}
	/**
	 * Expects a single top-level JSON object. An array body fails to parse and goes to onFailure.
	 * Its failure and retry logs reuse the VideoResponseHandler text.
	 */
	public static class VideoSingleResponseHandler extends AsyncHttpResponseHandler {

		public VideoSingleLoaderListener videoSingleListener;

		public VideoSingleResponseHandler(VideoSingleLoaderListener listener) {
			videoSingleListener = listener;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.i(TAG, "VideoResponseHandler, onFailure");
			videoSingleListener.onFailure(null);
			error.printStackTrace();
		}
		@Override
		public void onRetry(int retryNo) {
			Log.i(TAG, "VideoResponseHandler, onRetry");
		}
		@Override
		public void onStart() {
			Log.i(TAG, "VideoSingleResponseHandler, onStart");
		}		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Log.i(TAG, "VideoSingleResponseHandler, onSuccess");			
			// Set only inside the try, and onSuccess is reached only when parsing did not throw.
			MediaItem video = null;
			try {
				// Parse the JSON-formatted String stream from the response
				String jsonObjectString = new String(response);
				// Create a video object from the JSON-formatted String stream
				video = MediaItem.fromJSON(new JSONObject(jsonObjectString));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "VideoSingleResponseHandler, unable to parse JSON");
				videoSingleListener.onFailure(new Error("Error Message: " + e.getMessage()));
				return;
			}
			// Called only after MediaItem.fromJSON returned, so the item comes from a body that
			// parsed as a JSON object.
			videoSingleListener.onSuccess(video);
		}		
	}
}
