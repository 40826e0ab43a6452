// Stand-in for the app's unavailable PHP backend: serves the /android/*.php contract of
// notes/api.md, the capture pings, the media and the pages of the app's web portal, from the
// JSON files in stubs/backend/data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every reply is built from the request and the data files; the state (accounts, sessions,
 * devices, watchlists, playstates, history, pings) lives in memory, so a new server starts from
 * the files again. Logical errors are HTTP 200 with the error in the body, as the app expects.
 */
public final class BackendServer {

    /** appconfig captureBase is this server plus this prefix; the app appends /android/ping-*.php. */
    static final String CAPTURE_PREFIX = "/capture";
    static final int SEGMENT_SECS = 10;

    private record Track(Map<String, Object> ep, Map<String, Object> season, Map<String, Object> series, int num) { }

    private record Reply(String type, byte[] body) { }

    /** An MP3 reaches the phone over this many ms of the clock, as over a slow network. */
    static final long MP3_MS = 4000;
    /** The clock (ms) media downloads move on with: the phone's, when the host sets it. */
    public volatile LongSupplier clock = System::currentTimeMillis;

    private final HttpServer server;
    private final ExecutorService executor;
    private final long startedAt = System.currentTimeMillis() / 1000;

    private final String library;
    private final Map<String, Map<String, Object>> series = new LinkedHashMap<>();
    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final List<Map<String, Object>> channels;
    private final List<Map<String, Object>> events;
    private final Map<String, Object> pages;
    private final Map<String, Object> selections;
    private final Map<String, Object> links;
    /** The web portal's pages by path. */
    private final Map<String, Object> web;
    private final Map<String, Object> appconfig;
    private final Map<String, Object> userDefaults;
    private final List<Map<String, Object>> users = new ArrayList<>();

    private final Map<String, List<Map<String, String>>> pings = new HashMap<>();
    private final Map<String, List<Long>> watchlists = new HashMap<>();
    private final Map<String, List<Long>> historyTracks = new HashMap<>();
    private final Map<String, List<Long>> historySeries = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> playstates = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Set<String> signedOut = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private int sessionCount;

    @SuppressWarnings("unchecked")
    private BackendServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        Map<String, Object> catalog = read(dir.resolve("catalog.json"));
        library = (String) catalog.get("library");
        for (Object o : (List<Object>) catalog.get("series")) {
            Map<String, Object> s = (Map<String, Object>) o;
            series.put(str(s, "cd"), s);
            for (Object so : (List<Object>) s.get("seasons")) {
                Map<String, Object> season = (Map<String, Object>) so;
                int num = 0;
                for (Object eo : (List<Object>) season.get("episodes")) {
                    Map<String, Object> ep = (Map<String, Object>) eo;
                    tracks.put(num(ep, "id"), new Track(ep, season, s, ++num));
                }
            }
        }
        channels = (List<Map<String, Object>>) catalog.get("channels");
        events = (List<Map<String, Object>>) catalog.get("events");
        Map<String, Object> pageData = read(dir.resolve("pages.json"));
        pages = (Map<String, Object>) pageData.get("pages");
        selections = (Map<String, Object>) pageData.get("selections");
        links = read(dir.resolve("links.json"));
        web = read(dir.resolve("web.json"));
        appconfig = read(dir.resolve("appconfig.json"));
        appconfig.remove("_about");
        Map<String, Object> userData = read(dir.resolve("users.json"));
        userDefaults = (Map<String, Object>) userData.get("defaults");
        for (Object o : (List<Object>) userData.get("users")) {
            users.add(new LinkedHashMap<>((Map<String, Object>) o));
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), starts serving and returns the server. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
        Thread.currentThread().join();
    }

    // ---- accessors for tests (copies of the in-memory state) ----

    /** The paths asked for, oldest first (e.g. /android/ps/playstate_set.php). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** name: ping-active, ping-click or ping-segment; each map holds the decoded query params. */
    public synchronized List<Map<String, String>> pings(String name) {
        return new ArrayList<>(pings.getOrDefault(name, List.of()));
    }

    public synchronized List<Long> watchlist(String ktyid) {
        return new ArrayList<>(watchlists.getOrDefault(ktyid, List.of()));
    }

    /** Most recent first; keys id, position, total, seasonId, seriesId (Longs). */
    public synchronized List<Map<String, Object>> playstates(String ktyid) {
        return new ArrayList<>(playstates.getOrDefault(ktyid, List.of()));
    }

    /** Track ids played, most recent first. */
    public synchronized List<Long> historyTracks(String ktyid) {
        return new ArrayList<>(historyTracks.getOrDefault(ktyid, List.of()));
    }

    /** Series ids played, most recent first. */
    public synchronized List<Long> historySeries(String ktyid) {
        return new ArrayList<>(historySeries.getOrDefault(ktyid, List.of()));
    }

    /** The stored account (premium is a Long; purchases a list of maps), or null. */
    public synchronized Map<String, Object> user(String email) {
        Map<String, Object> u = find("email", email);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Reply reply;
            synchronized (this) {
                requests.add(ex.getRequestURI().getPath());
                reply = route(ex.getRequestURI().getPath(), q, base);
            }
            if (reply == null) {
                reply = new Reply("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(404, reply.body.length);
            } else {
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(200, reply.body.length);
            }
            try (OutputStream out = ex.getResponseBody()) {
                if ("audio/mpeg".equals(reply.type)) {
                    trickle(out, reply.body);
                } else {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Sends the body in ten parts, one every tenth of MP3_MS on the clock. */
    private void trickle(OutputStream out, byte[] body) throws IOException {
        long start = clock.getAsLong();
        for (int i = 0; i < 10; i++) {
            while (clock.getAsLong() - start < MP3_MS * i / 10) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            int from = body.length * i / 10;
            out.write(body, from, body.length * (i + 1) / 10 - from);
            out.flush();
        }
    }

    private Reply route(String path, Map<String, String> q, String base) throws IOException {
        switch (path) {
            case "/android/categories.php": return json(rows(base, "home"));
            case "/android/row.php": return rowFeed(base, q.get("page"), q.get("cd"));
            case "/android/show.php": return show(base, q.get("lib"), q.get("cd"));
            case "/android/tracks.php": return json(seriesTracks(base, q.get("series"), q.get("season")));
            case "/android/selection.php": return selection(base, q.get("cd"));
            case "/android/selection_index.php": return json(rows(base, q.get("cd")));
            case "/android/searchresults.php": return search(base, q.get("q"), false);
            case "/android/searchresults-contents.php": return search(base, q.get("q"), true);
            case "/android/liveevents.php": return json(List.of(category(0, "liveevents", "Live Events", "landscape", "", "videos", videoItems(base, "events"))));
            case "/android/content.php": return json(content(base, q));
            case "/android/content_live.php": return json(contentLive(base));
            case "/android/links_text.php": return json(links.getOrDefault(q.getOrDefault("cd", ""), List.of()));
            case "/android/bin/appconfig.php": return appconfig(base);
            case "/android/bin/signin.php": return signin(base, q);
            case "/android/bin/signin_session.php": return signinSession(base, q);
            case "/android/bin/signout.php": return signout(q);
            case "/android/bin/subscribe.php": return subscribe(base, q);
            case "/android/bin/find_byemail.php": return b64(find("email", b64Param(q, "email")) != null ? "success" : "error");
            case "/android/bin/reset_password.php": return resetPassword(q);
            case "/android/bin/register_transaction.php": return registerTransaction(base, q);
            case "/android/bin/check_device_limit.php": return checkDeviceLimit(q);
            default:
        }
        if (path.startsWith("/android/ps/")) {
            return personal(base, path.substring("/android/ps/".length()), q);
        }
        if (path.startsWith(CAPTURE_PREFIX + "/android/ping-") && path.endsWith(".php")) {
            return ping(path.substring(CAPTURE_PREFIX.length() + "/android/".length(), path.length() - 4), q);
        }
        if (path.startsWith("/media/")) {
            return media(base, path.substring("/media/".length()));
        }
        if (web.get(path) instanceof String page) {
            return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    // ---- catalog ----

    /** The scalar keys of VideoCategoryItem in parse order; callers override what they need. */
    private Map<String, Object> category(long id, String cd, String nm, String layout, String feed, String feedtype, List<Object> children) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("cd", cd);
        m.put("nm", nm);
        m.put("seriesNm", "");
        m.put("desc", "");
        m.put("videocount", children.size());
        m.put("imgthumb", "");
        m.put("poster", "");
        m.put("libraryCd", library);
        m.put("type", "");
        m.put("layout", layout);
        m.put("rating", "");
        m.put("stars", "");
        m.put("runtime", "");
        m.put("releaseDate", "");
        m.put("titleInImage", true);
        m.put("authlevel", "0");
        m.put("authtype", "free");
        m.put("feed", feed);
        m.put("feedtype", feedtype);
        m.put("share", "");
        m.put("categories", children);
        return m;
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows(String base, String page) {
        List<Object> out = new ArrayList<>();
        List<Object> specs = page == null ? null : (List<Object>) pages.get(page);
        if (specs == null) {
            return out;
        }
        for (Object o : specs) {
            Map<String, Object> spec = (Map<String, Object>) o;
            String cd = str(spec, "cd");
            List<Object> children = rowChildren(base, spec);
            boolean feed = Boolean.TRUE.equals(spec.get("feed"));
            Map<String, Object> row = category(out.size() + 1, cd, str(spec, "nm"), str(spec, "layout"),
                    feed ? base + "/android/row.php?page=" + page + "&cd=" + cd : "",
                    spec.containsKey("videos") ? "videos" : "galleries", feed ? List.of() : children);
            row.put("videocount", children.size());
            out.add(row);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Object> rowChildren(String base, Map<String, Object> spec) {
        if (spec.containsKey("videos")) {
            return videoItems(base, spec.get("videos"));
        }
        List<Object> out = new ArrayList<>();
        for (Object cd : (List<Object>) spec.get("series")) {
            out.add(seriesItem(base, series.get((String) cd), false));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Reply rowFeed(String base, String page, String cd) {
        List<Object> specs = page == null ? null : (List<Object>) pages.get(page);
        for (Object o : specs == null ? List.of() : specs) {
            Map<String, Object> spec = (Map<String, Object>) o;
            if (str(spec, "cd").equals(cd)) {
                return json(rowChildren(base, spec));
            }
        }
        return json(List.of());
    }

    /** "channels", "events", "episodes" (series tracks, newest first) or a list of ids. */
    private List<Object> videoItems(String base, Object which) {
        List<Object> out = new ArrayList<>();
        if ("channels".equals(which)) {
            channels.forEach(c -> out.add(liveItem(base, c, false)));
        } else if ("events".equals(which)) {
            List<Map<String, Object>> sorted = new ArrayList<>(events);
            sorted.sort(Comparator.comparingLong(this::eventStart));
            sorted.forEach(e -> out.add(liveItem(base, e, true)));
        } else if ("episodes".equals(which)) {
            for (Track t : tracks.values()) {
                if ("series".equals(t.series.get("type"))) {
                    out.add(0, trackItem(base, t));
                }
            }
        } else if (which instanceof List) {
            for (Object id : (List<?>) which) {
                Object item = itemById(base, ((Number) id).longValue());
                if (item != null) {
                    out.add(item);
                }
            }
        }
        return out;
    }

    private Object itemById(String base, long id) {
        Track t = tracks.get(id);
        if (t != null) {
            return trackItem(base, t);
        }
        for (Map<String, Object> c : channels) {
            if (num(c, "id") == id) {
                return liveItem(base, c, false);
            }
        }
        for (Map<String, Object> e : events) {
            if (num(e, "id") == id) {
                return liveItem(base, e, true);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> seriesItem(String base, Map<String, Object> s, boolean forShow) {
        String cd = str(s, "cd");
        String showUrl = base + "/android/show.php?lib=" + library + "&cd=" + cd;
        List<Object> seasons = new ArrayList<>();
        int secs = 0;
        for (Object so : (List<Object>) s.get("seasons")) {
            Map<String, Object> season = (Map<String, Object>) so;
            List<Object> items = new ArrayList<>();
            for (Track t : tracks.values()) {
                if (t.season == season) {
                    items.add(trackItem(base, t));
                    secs += (int) num(t.ep, "secs");
                }
            }
            Map<String, Object> m = category(num(season, "id"), str(season, "cd"), str(season, "nm"), "landscape",
                    base + "/android/tracks.php?series=" + cd + "&season=" + str(season, "cd"), "videos", items);
            decorate(base, m, s, str(season, "cd"));
            seasons.add(m);
        }
        Map<String, Object> m = category(num(s, "id"), cd, str(s, "nm"), "landscape",
                forShow ? base + "/android/tracks.php?series=" + cd : showUrl, "seasons", forShow ? seasons : List.of());
        decorate(base, m, s, cd);
        m.put("videocount", tracks.values().stream().filter(t -> t.series == s).count());
        m.put("desc", str(s, "desc"));
        m.put("rating", str(s, "rating"));
        m.put("stars", str(s, "stars"));
        m.put("runtime", "movie".equals(s.get("type")) ? String.valueOf((secs + 59) / 60) : "");
        m.put("releaseDate", str(s, "releaseDate"));
        m.put("titleInImage", false);
        m.put("share", showUrl);
        return m;
    }

    private void decorate(String base, Map<String, Object> m, Map<String, Object> s, String imageKey) {
        m.put("seriesNm", str(s, "nm"));
        m.put("imgthumb", image(base, imageKey, "thumb"));
        m.put("poster", image(base, imageKey, "poster"));
        m.put("type", str(s, "type"));
        m.put("authlevel", "free".equals(s.get("authtype")) ? "0" : "1");
        m.put("authtype", str(s, "authtype"));
    }

    /** The keys of MediaItem in parse order. */
    private Map<String, Object> mediaItem(long id, String duration, String cd, int seqId, String seriesCd, String seriesNm,
            String seasonNm, String seasonCd, String nm, String tagline, String desc, String imageKey, String authtype,
            String url, String hlsurl, String episodeNum, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("duration", duration);
        m.put("cd", cd);
        m.put("seqId", seqId);
        m.put("series", seriesCd);
        m.put("seriesNm", seriesNm);
        m.put("seasonNm", seasonNm);
        m.put("seasonCd", seasonCd);
        m.put("libraryCd", library);
        m.put("nm", nm);
        m.put("tagline", tagline);
        m.put("desc", desc);
        m.put("imgthumb", image(base, imageKey, "thumb"));
        m.put("poster", image(base, imageKey, "poster"));
        m.put("authlevel", "free".equals(authtype) ? "0" : "1");
        m.put("authtype", authtype);
        m.put("url", url);
        m.put("hlsurl", hlsurl);
        m.put("episodeNum", episodeNum);
        m.put("share", "");
        m.put("layout", "landscape");
        return m;
    }

    private Map<String, Object> trackItem(String base, Track t) {
        long id = num(t.ep, "id");
        boolean film = "Feature Film".equals(t.season.get("nm"));
        String seasonNm = str(t.season, "nm");
        return mediaItem(id, hms((int) num(t.ep, "secs")), "e" + id, t.num, str(t.series, "cd"), str(t.series, "nm"),
                seasonNm, str(t.season, "cd"), str(t.ep, "nm"), film ? seasonNm : seasonNm + ", Episode " + t.num,
                str(t.ep, "desc"), "e" + id, str(t.series, "authtype"),
                base + "/media/mp3/" + id + ".mp3", base + "/media/hls/" + id + ".m3u8", String.valueOf(t.num), base);
    }

    /** A 24/7 channel (duration "false", episodeNum = channel number) or a live event (episodeNum = start, epoch s). */
    private Map<String, Object> liveItem(String base, Map<String, Object> c, boolean event) {
        String cd = str(c, "cd");
        String hls = base + "/media/live/" + cd + ".m3u8";
        return mediaItem(num(c, "id"), event ? String.valueOf(num(c, "secs")) : "false", cd, 0, "", str(c, "nm"), "", "",
                str(c, "nm"), event ? str(c, "tagline") : "", str(c, "desc"), cd,
                event ? str(c, "authtype") : "free", hls, hls,
                String.valueOf(event ? eventStart(c) : num(c, "channel")), base);
    }

    /** startsIn seconds after the server started; an event that has ended repeats a day later. */
    private long eventStart(Map<String, Object> e) {
        long start = startedAt + num(e, "startsIn");
        long now = System.currentTimeMillis() / 1000;
        while (start + num(e, "secs") <= now) {
            start += 86400;
        }
        return start;
    }

    private Reply show(String base, String lib, String cd) {
        Map<String, Object> s = series.get(cd);
        if (s == null || !library.equals(lib)) {
            return json(List.of());
        }
        return json(List.of(seriesItem(base, s, true)));
    }

    private List<Object> seriesTracks(String base, String seriesCd, String seasonCd) {
        List<Object> out = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.series.get("cd").equals(seriesCd) && (seasonCd == null || t.season.get("cd").equals(seasonCd))) {
                out.add(trackItem(base, t));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Reply selection(String base, String cd) {
        Map<String, Object> spec = cd == null ? null : (Map<String, Object>) selections.get(cd);
        if (spec == null) {
            return json(List.of());
        }
        return json(List.of(category(0, cd, str(spec, "nm"), "landscape", "", "videos", videoItems(base, spec.get("videos")))));
    }

    private Reply search(String base, String query, boolean contents) {
        String q = query == null ? "" : query.trim().toLowerCase();
        List<Object> found = new ArrayList<>();
        if (contents) {
            for (Track t : tracks.values()) {
                if (str(t.ep, "nm").toLowerCase().contains(q)) {
                    found.add(trackItem(base, t));
                }
            }
            for (Map<String, Object> c : channels) {
                if (str(c, "nm").toLowerCase().contains(q)) {
                    found.add(liveItem(base, c, false));
                }
            }
        } else {
            for (Map<String, Object> s : series.values()) {
                if (str(s, "nm").toLowerCase().contains(q)) {
                    found.add(seriesItem(base, s, false));
                }
            }
        }
        return json(List.of(category(0, "search", "Search Results", "landscape", "", contents ? "videos" : "galleries", found)));
    }

    /** content.php gets the query of a web page's /mobilevideo? link: id (a track id) or cd. */
    private Object content(String base, Map<String, String> q) {
        String key = q.containsKey("id") ? q.get("id") : q.getOrDefault("cd", "");
        for (Map.Entry<Long, Track> e : tracks.entrySet()) {
            if (key.equals(String.valueOf(e.getKey())) || key.equals("e" + e.getKey())) {
                return trackItem(base, e.getValue());
            }
        }
        return null;
    }

    /** The event on air now, else the next one; a channel when there are no events. */
    private Object contentLive(String base) {
        Map<String, Object> best = null;
        for (Map<String, Object> e : events) {
            if (best == null || eventStart(e) < eventStart(best)) {
                best = e;
            }
        }
        if (best != null) {
            return liveItem(base, best, true);
        }
        return channels.isEmpty() ? null : liveItem(base, channels.get(0), false);
    }

    // ---- accounts and config ----

    private Reply appconfig(String base) {
        Map<String, Object> config = new LinkedHashMap<>(appconfig);
        config.put("captureBase", base + CAPTURE_PREFIX);
        return b64(Json.write(config));
    }

    private Reply signin(String base, Map<String, String> q) {
        String email = b64Param(q, "email");
        String password = b64Param(q, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return b64("error");
        }
        Map<String, Object> u = find("email", email);
        if (u == null || !password.equals(u.get("password"))) {
            return b64("invalid");
        }
        // Each sign-in is a new device session with its own redisid.
        u.put("redisid", "R" + u.get("id") + "-" + (++sessionCount));
        signedOut.remove(str(u, "id"));
        return b64(Json.write(userJson(base, u)));
    }

    private Reply signinSession(String base, Map<String, String> q) {
        String id = b64Param(q, "subscriberId");
        String email = q.get("email");
        Map<String, Object> u = id == null ? null : find("id", id.trim());
        if (u == null || signedOut.contains(str(u, "id"))
                || (email != null && !email.isEmpty() && !email.equalsIgnoreCase(str(u, "email")))) {
            return b64("error");
        }
        return b64(Json.write(userJson(base, u)));
    }

    @SuppressWarnings("unchecked")
    private Reply signout(Map<String, String> q) {
        Map<String, Object> sent;
        try {
            sent = (Map<String, Object>) Json.parse(b64Param(q, "user"));
        } catch (RuntimeException e) {
            return b64("error");
        }
        Map<String, Object> u = find("id", String.valueOf(sent.get("id")));
        if (u == null) {
            return b64("error");
        }
        signedOut.add(str(u, "id"));
        devices.getOrDefault(str(u, "ktyid"), new HashSet<>()).remove(String.valueOf(sent.get("redisid")));
        return b64("success");
    }

    @SuppressWarnings("unchecked")
    private Reply subscribe(String base, Map<String, String> q) {
        String email = b64Param(q, "email");
        String password = b64Param(q, "password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            return b64("error");
        }
        if (find("email", email) != null) {
            return b64("duplicate");
        }
        long next = 1001;
        for (Map<String, Object> u : users) {
            next = Math.max(next, Long.parseLong(str(u, "id")) + 1);
        }
        String name = b64Param(q, "name");
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(next));
        u.put("name", name == null ? "" : name.trim());
        u.put("ktyid", "K" + next);
        u.put("email", email.trim());
        u.put("password", password);
        u.put("token", "T" + next);
        u.put("redisid", "R" + next + "-" + (++sessionCount));
        u.put("premium", 0L);
        u.put("date", LocalDate.now().toString());
        u.putAll(userDefaults);
        users.add(u);
        recordPurchase(u, q);
        return b64(Json.write(userJson(base, u)));
    }

    private Reply resetPassword(Map<String, String> q) {
        String email = b64Param(q, "email");
        if (email == null || email.trim().isEmpty()) {
            return b64("error");
        }
        return b64(find("email", email) == null ? "invalid" : "success");
    }

    private Reply registerTransaction(String base, Map<String, String> q) {
        String ktyid = b64Param(q, "ktyid");
        Map<String, Object> u = ktyid == null ? null : find("ktyid", ktyid.trim());
        if (u == null || !recordPurchase(u, q)) {
            return b64("error");
        }
        u.put("premium", 1L);
        return b64(Json.write(userJson(base, u)));
    }

    @SuppressWarnings("unchecked")
    private boolean recordPurchase(Map<String, Object> u, Map<String, String> q) {
        String sku = b64Param(q, "sku");
        String token = b64Param(q, "transactionId");
        if (sku == null || sku.isEmpty() || token == null || token.isEmpty()) {
            return false;
        }
        Map<String, String> purchase = new LinkedHashMap<>();
        purchase.put("sku", sku);
        purchase.put("transactionId", token);
        purchase.put("orderId", String.valueOf(b64Param(q, "orderId")));
        List<Object> list = (List<Object>) u.computeIfAbsent("purchases", k -> new ArrayList<>());
        list.add(purchase);
        return true;
    }

    private Reply checkDeviceLimit(Map<String, String> q) {
        Map<String, Object> u = find("ktyid", q.get("ktyid"));
        String redisid = q.get("redisid");
        if (u == null || redisid == null || redisid.isEmpty()) {
            return b64("error");
        }
        Set<String> seen = devices.computeIfAbsent(str(u, "ktyid"), k -> new LinkedHashSet<>());
        if (!seen.contains(redisid) && seen.size() >= num(appconfig, "deviceLimit")) {
            return b64("error");
        }
        seen.add(redisid);
        return b64("success");
    }

    private Map<String, Object> userJson(String base, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[] {"id", "name", "ktyid", "email", "token", "redisid", "url", "premium", "date",
                "country", "channels", "acc", "appcd", "logo"}) {
            Object v = u.get(key);
            m.put(key, v instanceof String && ((String) v).startsWith("/") ? base + v : v);
        }
        return m;
    }

    private Map<String, Object> find(String key, String value) {
        for (Map<String, Object> u : users) {
            if (value != null && value.trim().equalsIgnoreCase(String.valueOf(u.get(key)))) {
                return u;
            }
        }
        return null;
    }

    // ---- per user (/android/ps/) ----

    private Reply personal(String base, String name, Map<String, String> q) {
        String ktyid = q.get("ktyid");
        boolean known = find("ktyid", ktyid) != null;
        long id = parseLong(q.get("id"));
        switch (name) {
            case "watchlist_get.php":
                return json(List.of(category(0, "watchlist", "My Watchlist", "landscape", "", "galleries",
                        seriesByIds(base, watchlists.getOrDefault(ktyid, List.of())))));
            case "watchlist_add.php":
            case "watchlist_remove.php":
                if (!known || seriesById(id) == null) {
                    return text("error");
                }
                List<Long> list = watchlists.computeIfAbsent(ktyid, k -> new ArrayList<>());
                list.remove(Long.valueOf(id));
                if (name.equals("watchlist_add.php")) {
                    list.add(0, id);
                }
                return text("success");
            case "playstates_get.php":
                return json(playstates.getOrDefault(ktyid, List.of()));
            case "playstate_set.php":
                if (!known || !tracks.containsKey(id)) {
                    return text("error");
                }
                savePlaystate(ktyid, tracks.get(id), (int) parseLong(q.get("position")));
                return text("success");
            case "playhistory_get.php":
                return json(List.of(category(0, "history", "Continue Watching", "landscape", "", "galleries",
                        seriesByIds(base, historySeries.getOrDefault(ktyid, List.of())))));
            case "playhistory_content_get.php":
                List<Object> items = new ArrayList<>();
                for (Long trackId : historyTracks.getOrDefault(ktyid, List.of())) {
                    items.add(trackItem(base, tracks.get(trackId)));
                }
                return json(List.of(category(0, "historycontent", "Last Watched", "landscape", "", "videos", items)));
            case "playhistory_content_set.php":
                return known && playhistory(ktyid, id, q.containsKey("cat")) ? text("success") : text("error");
            default:
                return null;
        }
    }

    /** With cat: id is a track. Without: id is a season (the orphan audio player's shape). */
    private boolean playhistory(String ktyid, long id, boolean isTrack) {
        Map<String, Object> s = null;
        if (isTrack && tracks.containsKey(id)) {
            moveToFront(historyTracks, ktyid, id);
            s = tracks.get(id).series;
        } else if (!isTrack) {
            for (Track t : tracks.values()) {
                if (num(t.season, "id") == id) {
                    s = t.series;
                }
            }
        }
        if (s == null) {
            return false;
        }
        moveToFront(historySeries, ktyid, num(s, "id"));
        return true;
    }

    private void moveToFront(Map<String, List<Long>> lists, String ktyid, long id) {
        List<Long> list = lists.computeIfAbsent(ktyid, k -> new ArrayList<>());
        list.remove(Long.valueOf(id));
        list.add(0, id);
    }

    private void savePlaystate(String ktyid, Track t, int position) {
        if (position <= 0) {
            return;
        }
        long id = num(t.ep, "id");
        List<Map<String, Object>> list = playstates.computeIfAbsent(ktyid, k -> new ArrayList<>());
        list.removeIf(p -> ((Long) p.get("id")) == id);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("position", Math.min(position, num(t.ep, "secs")));
        p.put("total", num(t.ep, "secs"));
        p.put("seasonId", num(t.season, "id"));
        p.put("seriesId", num(t.series, "id"));
        list.add(0, p);
    }

    private Map<String, Object> seriesById(long id) {
        for (Map<String, Object> s : series.values()) {
            if (num(s, "id") == id) {
                return s;
            }
        }
        return null;
    }

    private List<Object> seriesByIds(String base, List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (Long id : ids) {
            out.add(seriesItem(base, seriesById(id), false));
        }
        return out;
    }

    // ---- pings ----

    /** Records the ping; a content segment ping with ps=1 also moves the user's playstate. */
    private Reply ping(String name, Map<String, String> q) {
        pings.computeIfAbsent(name, k -> new ArrayList<>()).add(Collections.unmodifiableMap(new LinkedHashMap<>(q)));
        if (name.equals("ping-segment") && "content".equals(q.get("type")) && "1".equals(q.get("ps"))) {
            Map<String, Object> u = find("ktyid", b64Param(q, "ktyid"));
            Track t = tracks.get(parseLong(q.get("id")));
            if (u != null && t != null) {
                savePlaystate(str(u, "ktyid"), t, (int) parseLong(q.get("secs")));
            }
        }
        return text("ok");
    }

    // ---- media ----

    private Reply media(String base, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("img") && parts[1].endsWith(".png")) {
            String key = parts[1].substring(0, parts[1].length() - 4);
            int w = key.endsWith("-thumb") ? 160 : key.endsWith("-poster") ? 100 : 64;
            int h = key.endsWith("-thumb") ? 90 : key.endsWith("-poster") ? 150 : 64;
            return new Reply("image/png", png(w, h, colour(key.replaceAll("-(thumb|poster)$", ""))));
        }
        if (parts.length == 2 && parts[0].equals("mp3") && parts[1].endsWith(".mp3")) {
            Track t = tracks.get(parseLong(parts[1].replace(".mp3", "")));
            return t != null ? new Reply("audio/mpeg", mp3((int) num(t.ep, "secs"))) : null;
        }
        if (parts[0].equals("hls")) {
            Track t = tracks.get(parseLong(parts[1].replace(".m3u8", "")));
            if (t == null) {
                return null;
            }
            int secs = (int) num(t.ep, "secs");
            int count = (secs + SEGMENT_SECS - 1) / SEGMENT_SECS;
            if (parts.length == 2 && parts[1].endsWith(".m3u8")) {
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECS
                        + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                for (int i = 0; i < count; i++) {
                    sb.append("#EXTINF:").append(Math.min(SEGMENT_SECS, secs - i * SEGMENT_SECS)).append(",\n")
                            .append(base).append("/media/hls/").append(num(t.ep, "id")).append('/').append(i).append(".ts\n");
                }
                return new Reply("application/vnd.apple.mpegurl", sb.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
            }
            long n = parts.length == 3 ? parseLong(parts[2].replace(".ts", "")) : -1;
            return n >= 0 && n < count ? segment(parts[1] + "/" + parts[2]) : null;
        }
        if (parts[0].equals("live")) {
            String cd = parts[1].replace(".m3u8", "");
            boolean exists = channels.stream().anyMatch(c -> cd.equals(c.get("cd"))) || events.stream().anyMatch(e -> cd.equals(e.get("cd")));
            if (!exists) {
                return null;
            }
            if (parts.length == 2 && parts[1].endsWith(".m3u8")) {
                // A live window of three segments that slides with the clock; no end tag.
                long seq = System.currentTimeMillis() / 1000 / SEGMENT_SECS;
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECS
                        + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
                for (long i = seq; i < seq + 3; i++) {
                    sb.append("#EXTINF:").append(SEGMENT_SECS).append(",\n").append(base).append("/media/live/").append(cd)
                            .append('/').append(i).append(".ts\n");
                }
                return new Reply("application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            return parts.length == 3 && parts[2].endsWith(".ts") ? segment(cd + "/" + parts[2]) : null;
        }
        return null;
    }

    /** A few bytes standing in for a transport-stream segment (0x47 is the TS sync byte). */
    private static Reply segment(String name) {
        byte[] text = ("segment " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[text.length + 1];
        // A real transport-stream segment is a run of 188-byte packets, each starting with this
        // sync byte. Here only the first byte matches, and the text follows it, so these bytes
        // carry no decodable audio or video.
        body[0] = 0x47;
        System.arraycopy(text, 0, body, 1, text.length);
        return new Reply("video/mp2t", body);
    }

    /**
     * An empty ID3 tag and silent MPEG-2 Layer III frames (8 kbit/s, 16 kHz, mono: 36 bytes and
     * 36 ms each), enough of them to last secs.
     */
    private static byte[] mp3(int secs) {
        int frames = (secs * 1000 + 35) / 36;
        byte[] body = new byte[10 + frames * 36];
        System.arraycopy(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, 0, body, 0, 10);
        for (int f = 0; f < frames; f++) {
            System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xF3, 0x18, (byte) 0xC0}, 0, body, 10 + f * 36, 4);
        }
        return body;
    }

    private static final int[] PALETTE = {0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085,
            0xF1C40F, 0x2C3E50, 0xE84393, 0x6C5CE7, 0x00B894, 0xB33771};

    private static int colour(String key) {
        return PALETTE[Math.floorMod(key.hashCode(), PALETTE.length)];
    }

    /** A solid RGB PNG, written by hand so nothing graphical is loaded. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + 3 * w) + 1 + 3 * x;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----

    private static Reply json(Object value) {
        return new Reply("application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Base64 as the app's android.util.Base64.DEFAULT writes it (76-column lines, final newline). */
    private static Reply b64(String s) {
        return text(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "\n");
    }

    /** A Base64 param: whitespace from line wraps is dropped, a '+' decoded to ' ' is restored. Null if absent or bad. */
    private static String b64Param(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(v.replace(' ', '+').replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(Path file) throws IOException {
        return (Map<String, Object>) Json.parse(Files.readString(file));
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static long num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).longValue();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String image(String base, String key, String kind) {
        return base + "/media/img/" + key + "-" + kind + ".png";
    }

    private static String hms(int secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }
}
