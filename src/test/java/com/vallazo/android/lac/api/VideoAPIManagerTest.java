/*
 * Calls the API manager's loaders against the test backend and checks each parsed reply: row
 * galleries, a row's video feed, a single video, playstates, the Base64 app config and two
 * failures. Every listener pushes its result into the shared replies list. reply() settles the
 * looper, asserts that exactly one result arrived and removes it, so each call must be followed by
 * reply() before the next one. The last test round-trips a row built from partial JSON through a
 * Parcel.
 */
package com.vallazo.android.lac.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Base64;

import com.vallazo.android.lac.PhoneTest;
import com.vallazo.android.lac.R;
import com.vallazo.android.lac.item.MediaItem;
import com.vallazo.android.lac.item.Playstate;
import com.vallazo.android.lac.item.VideoCategoryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The app's requests and parsers against the backend stand-in, one reply kind each. */
public class VideoAPIManagerTest extends PhoneTest {

    /**
     * The base URL from api_base_url; the expected URLs below are built on it.
     */
    private String base;
    private final List<Object> replies = new ArrayList<>();

    private final VideoAPIManager.VideoCategoryLoaderListener categories = new VideoAPIManager.VideoCategoryLoaderListener() {
        // A null error is recorded as the string "failed", so a test can tell a bare failure from
        // one that carries an Error.
        public void onFailure(Error error) { replies.add(error == null ? "failed" : error); }
        public void onSuccess(ArrayList<VideoCategoryItem> items) { replies.add(items); }
    };

    @Before
    public void readBaseUrl() {
        base = phone.app.getString(R.string.api_base_url);
    }

    @SuppressWarnings("unchecked")
    private <T> T reply() {
        phone.settle();
        // Zero replies means the listener never fired, and two means it fired twice; either fails
        // here.
        assertEquals(1, replies.size());
        return (T) replies.remove(0);
    }

    @Test
    public void rowsFeedsAndItemsParse() {
        VideoAPIManager.loadGalleries(null, null, null, categories, phone.app);
        ArrayList<VideoCategoryItem> rows = reply();
        assertEquals("featured", rows.get(0).getCd());
        VideoCategoryItem feedRow = null;
        for (VideoCategoryItem row : rows) {
            // The first row with a non-empty feed of feedtype "videos" is kept, and the null check
            // ignores later matches; if no row matches, feedRow stays null and the next call
            // throws.
            if (feedRow == null && row.getFeed() != null && !row.getFeed().isEmpty() && "videos".equals(row.getFeedtype())) feedRow = row;
        }

        VideoAPIManager.loadVideos(feedRow.getFeed(), new VideoAPIManager.VideoLoaderListener() {
            public void onFailure(Error error) { replies.add(error); }
            public void onSuccess(ArrayList<MediaItem> videos) { replies.add(videos); }
        }, phone.app);
        ArrayList<MediaItem> videos = reply();
        assertTrue(videos.size() > 0);
        assertNotNull(videos.get(0).getHlsurl());

        VideoAPIManager.loadVideo(base + "/mobilevideo?id=5001", new VideoAPIManager.VideoSingleLoaderListener() {
            public void onFailure(Error error) { replies.add(error); }
            public void onSuccess(MediaItem video) { replies.add(video); }
        }, phone.app);
        MediaItem video = reply();
        // The id in the query string comes back as the item's id.
        assertEquals(5001L, video.getId());
    }

    @Test
    public void aPlaystateSetIsReadBackAndStringRepliesAreBase64() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ktyid", "K1001");
        params.put("id", "5001");
        params.put("seriesid", "101");
        params.put("position", "30");
        // Stores position 30 for item 5001 of series 101 under user K1001; the reply body is only
        // drained.
        VideoAPIManager.loadStringData(VideoAPIManager.CMD_PLAYSTATE_SET, params, new VideoAPIManager.StringLoaderListener() {
            public void onFailure(Error error) { replies.add(error); }
            public void onSuccess(String body) { replies.add(body); }
        }, phone.app);
        reply();

        VideoAPIManager.loadPlaystates("K1001", null, new VideoAPIManager.PlaystateLoaderListener() {
            public void onFailure(Error error) { replies.add(error); }
            public void onSuccess(ArrayList<Playstate> playstates) { replies.add(playstates); }
        }, phone.app);
        ArrayList<Playstate> playstates = reply();
        // The playstate stored above is read back as the first entry: id 5001 at position 30.
        assertEquals(Long.valueOf(5001), playstates.get(0).getId());
        assertEquals(Integer.valueOf(30), playstates.get(0).getPosition());

        Map<String, String> version = new LinkedHashMap<>();
        version.put("v", VideoAPIManager.VERSION);
        VideoAPIManager.loadStringData(VideoAPIManager.CMD_APPCONFIG, version, new VideoAPIManager.StringLoaderListener() {
            public void onFailure(Error error) { replies.add(error); }
            public void onSuccess(String body) { replies.add(body); }
        }, phone.app);
        String body = reply();
        // The appconfig body is Base64 of UTF-8 JSON; decoded, its captureBase is the base URL
        // plus /capture.
        JSONObject appconfig = new JSONObject(new String(Base64.decode(body, Base64.DEFAULT), "UTF-8"));
        assertEquals(base + "/capture", appconfig.getString("captureBase"));
    }

    @Test
    public void aBodyThatIsNotTheExpectedJsonAndAFailedRequestReachOnFailure() {
        // appconfig.php answers Base64 text, not the JSON array a row feed must be
        VideoAPIManager.loadGalleries(base + VideoAPIManager.CMD_APPCONFIG, categories, phone.app);
        // The parse failure arrives as an Error that carries a message.
        Error error = reply();
        assertNotNull(error.getMessage());

        VideoAPIManager.loadGalleries(base + "/android/no-such-feed.php", categories, phone.app);
        // A path the server does not serve fails with a null error, recorded as "failed".
        assertEquals("failed", reply());
    }

    @Test
    public void aRowLackingAKeyStillParcels() throws Exception {
        // The JSON has only id, cd and nm; writing it to a Parcel and reading it back must not
        // fail on the missing keys and must keep nm.
        VideoCategoryItem row = VideoCategoryItem.fromJSON(new JSONObject("{\"id\":1,\"cd\":\"shows\",\"nm\":\"Shows\"}"));
        Parcel parcel = Parcel.obtain();
        row.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        assertEquals("Shows", VideoCategoryItem.CREATOR.createFromParcel(parcel).getNm());
    }
}
