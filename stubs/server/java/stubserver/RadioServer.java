/*
 * Stand-in for the radio API server, which can't be had: a small HTTP server on loopback that keeps real state
 * (catalog from stubs/server/catalog.json; per user My stations, favourite songs, playlists, settings, history,
 * subscription, vouchers) and serves generated audio (mp3 frames or ADTS aac) with Range requests, segment zips,
 * cover art and lyrics. Every JSON reply echoes the request's "id". Written from what the app's requests send and
 * its parsers read (shared/server-protocol.md).
 * It also stands in for the URL shortening service the app posts its share links to (create.php, reached through a
 * proxy), whose short links lead back to the long ones.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class RadioServer {
    /** Country that startClient answers (KR/AU/NZ/CN/MY); "" answers 2001 (unsupported country). */
    public volatile String country = "KR";
    /** Ads that storeData answers in adInfoList ({bgImgUrl, webLinkUrl, impsUrl}); none unless a test puts some. */
    public final JSONArray adInfoList = new JSONArray();
    /** The genre editor's url that storeData answers; "" (none: the help page shows no genre editor) unless a test puts one. */
    public volatile String genreEditorUrl = "";
    /** Whether basic/notices answers the catalog's popup notices (the server alone does; for tests off unless one turns it on: they cover the screen). */
    public volatile boolean popupNotices = false;
    /** Versions below this one must update (start-client and store data answer it). */
    public volatile String forceUpdateVersion = "0";
    /** The app store's latest version of the app (its update check, product/appCheck.as); null: the app is up to date. */
    public volatile String storeVersion = null;
    /** The app's package, as its start-client call named it. */
    private String appPackage = "";
    public final List<String> log = new ArrayList<>();
    /** The same requests with their query strings ("GET radio/song?a=1&..."), for checks of what a request carried. */
    public final List<String> queries = new ArrayList<>();
    /** The short links the URL shortening service gave out ("s1" -> the long url). */
    private final Map<String, String> shortLinks = java.util.Collections.synchronizedMap(new HashMap<>());

    private final JSONObject catalog;
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>();
    private final Map<String, JSONObject> artists = new HashMap<>();
    private final Map<String, JSONObject> albums = new HashMap<>();
    private final Map<String, JSONObject> stations = new LinkedHashMap<>();
    private final Map<String, String> stationGenre = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private HttpServer server;
    private int nextId = 1;

    /** One user's state, keyed by the access token the app sends. */
    public static class User {
        public final List<String> favStations = new ArrayList<>();
        public final Map<String, JSONObject> personal = new LinkedHashMap<>();
        public final Map<String, List<String>> banned = new HashMap<>();
        public final Map<String, JSONObject> favSongs = new LinkedHashMap<>();
        public final Map<String, JSONObject> playlists = new LinkedHashMap<>();
        public final List<JSONObject> history = new ArrayList<>();
        public final JSONObject settings = new JSONObject();
        public boolean subscribed;
        public String orderId = "";
        public String adultCertifyYn = "N";
        /** The order's status as the app reads it: "02" active, "04" cancelled (runs to its due date); its start. */
        public String orderStatus = "02";
        public String orderStart;
        /** When the device first registered (the mandatory sign-in dates count from it). */
        public String registered;
    }
    /** Voucher codes already registered. */
    private final List<String> usedVouchers = new ArrayList<>();

    public RadioServer(File catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        for (JSONObject a : objects(catalog.getJSONArray("artists"))) artists.put(a.getString("artistId"), a);
        for (JSONObject a : objects(catalog.getJSONArray("albums"))) albums.put(a.getString("albumId"), a);
        for (JSONObject t : objects(catalog.getJSONArray("tracks"))) tracks.put(t.getString("trackId"), t);
        for (JSONObject g : objects(catalog.getJSONArray("genres"))) {
            for (JSONObject s : objects(g.getJSONArray("stations"))) {
                stations.put(s.getString("stationId"), s);
                stationGenre.put(s.getString("stationId"), g.getString("genreId"));
            }
        }
    }

    /** Starts on a free loopback port; returns the base URL ("http://127.0.0.1:port/"). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String token) {
        return users.computeIfAbsent(token == null ? "" : token, k -> new User());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] in = readAll(ex.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            synchronized (this) {
                log.add(ex.getRequestMethod() + " " + path);
                queries.add(ex.getRequestMethod() + " " + path + "?" + ex.getRequestURI().getRawQuery());
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null) log.add("Range " + path + " " + range); // what the playback buffers asked for
            }
            String page;
            if (path.startsWith("audio/")) {
                serveRange(ex, audio(path.substring(6)), path.endsWith(".mp3") ? "audio/mpeg" : "audio/aac");
            } else if (path.startsWith("segment/")) {
                serveRange(ex, segment(path.substring(8).replace(".zip", "")), "application/zip");
            } else if (path.startsWith("image/")) {
                serveRange(ex, image(path.substring(6)), "image/png");
            } else if (path.equals("product/appCheck.as")) {
                // the app store's update check (reached through a proxy): 2 = a newer version, 1 = up to date
                String app = q.getOrDefault("appInfo", "").split("@")[0];
                String v = storeVersion;
                byte[] out = ("<result><appInfo><appId>" + app + "</appId><resultCode>" + (v == null ? 1 : 2)
                        + "</resultCode><version>" + (v == null ? "" : v) + "</version></appInfo></result>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } else if ((page = page(path)) != null) {
                // an announcement's or a promotion's page (basic/menuNotices, storeData and basic/promotion give its url)
                byte[] out = page.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } else if (path.equals("create.php")) {
                // the URL shortening service (reached through a proxy): keeps the posted url under a short link on the
                // service's own host
                String longUrl = params(body).get("url"), code;
                synchronized (this) {
                    shortLinks.put(code = "s" + (shortLinks.size() + 1), longUrl);
                }
                byte[] out = new JSONObject().put("status", 0).put("longurl", longUrl)
                        .put("tinyurl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + code).toString()
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } else if (shortLinks.containsKey(path)) {
                // a short link leads back to its long url
                ex.getResponseHeaders().set("Location", shortLinks.get(path));
                ex.sendResponseHeaders(302, -1);
            } else {
                JSONObject reply;
                synchronized (this) {
                    reply = route(path, q, body.isEmpty() ? null : body);
                }
                if (reply == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                if (q.containsKey("id")) reply.put("id", q.get("id"));
                if (!reply.has("resultCode")) reply.put("resultCode", 0);
                byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void serveRange(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from = ab[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ab[1])) : Integer.parseInt(ab[0]);
        int to = ab[0].isEmpty() || ab[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1]), data.length - 1);
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        ex.sendResponseHeaders(206, to - from + 1);
        OutputStream os = ex.getResponseBody();
        os.write(data, from, to - from + 1);
    }

    // ---------------------------------------------------------------- API

    JSONObject route(String path, Map<String, String> q, String body) throws JSONException {
        User u = user(q.get("access_token"));
        JSONObject r = new JSONObject();
        String[] p = path.split("/");
        switch (path) {
            case "basic/time":
                return r.put("curTime", now());
            case "basic/startClient":
                return startClient(q, r);
            case "basic/storeData":
                startClient(q, r);
                r.put("genreEditorUrl", genreEditorUrl).put("currencySign", "$").put("currencyCode", "USD").put("dormancyCount", 3);
                JSONArray promos = new JSONArray(); // the menu's event: a page on this host, its icon
                for (JSONObject pr : objects(catalog.getJSONArray("promotions"))) {
                    promos.put(new JSONObject().put("title", pr.getString("title")).put("linkUrl", base() + "promotion/" + pr.getString("promotionId"))
                            .put("iconUrl", base() + "image/" + pr.getString("promotionId") + ".png"));
                }
                r.put("promotionList", promos).put("adInfoList", new JSONArray(adInfoList.toString()));
                return r;
            case "account/method/signIn":
            case "account/method/deviceRegister":
                // deviceRegister: sign-in is asked for from signinFrom and needed from validUntil (dates)
                if (u.registered == null) u.registered = now();
                return account(u, q.getOrDefault("access_token", "U-" + q.get("uniqueMId")), r.put("signinFrom", plusDays(u.registered, 30)).put("validUntil", plusDays(u.registered, 90)));
            case "account/method/updateUserInfo":
                if (q.containsKey("adultCertifyYn")) u.adultCertifyYn = q.get("adultCertifyYn");
                return r;
            case "account/checkSubscriptionUser":
                return r.put("subscriptionUser", u.subscribed ? "Y" : "N").put("orderId", u.orderId);
            case "radio/prefetch": {
                JSONArray list = new JSONArray();
                for (JSONObject g : objects(catalog.getJSONArray("genres"))) {
                    JSONArray sl = new JSONArray();
                    for (JSONObject s : objects(g.getJSONArray("stations"))) sl.put(station(s.getString("stationId"), u, true, "aac")); // the segment zip holds these tracks as aac
                    list.put(new JSONObject().put("segmentUrl", base() + "segment/" + g.getString("genreId") + ".zip")
                            .put("fileUpdatedDate", "2026-12-01 00:00:00").put("genreTypeCode", g.getString("genreId"))
                            .put("stationList", sl));
                }
                return r.put("list", list);
            }
            case "myStation/getAllFavStation":
                return r.put("stationList", myStations(u, true));
            case "myStation/getAllPersonalStation":
                return r.put("stationList", myStations(u, false));
            case "myStation/method/addFavStation":
                for (String id : split(q.get("stationList"))) {
                    if (stations.containsKey(id) && !u.favStations.contains(id)) u.favStations.add(id);
                }
                return r.put("stationList", myStations(u, true));
            case "myStation/method/removeFavStation":
                u.favStations.removeAll(split(q.get("stationList")));
                return r;
            case "myStation/method/removePersonalStation":
                for (String id : split(q.get("stationList") != null ? q.get("stationList") : q.get("stationId"))) u.personal.remove(id);
                return r;
            case "myStation/method/updateFavStation":
            case "myStation/method/updatePersonalStation":
                return updateStations(u, body, r);
            case "myStation/method/syncDeviceMyStation":
                return r.put("stationList", myStations(u, true));
            case "myStation/method/createPersonalStation":
                return createPersonal(u, q, r);
            case "myStation/getPersonalStation":
                return u.personal.containsKey(q.get("stationId")) ? r.put("station", station(q.get("stationId"), u, true)) : r.put("resultCode", 3001);
            case "radio/promotion/home": {
                JSONArray pl = new JSONArray();
                for (JSONObject pr : objects(catalog.getJSONArray("promotions"))) {
                    pl.put(new JSONObject(pr.toString()).put("bgImgUrl", base() + "image/" + pr.getString("promotionId") + ".png"));
                }
                return r.put("promotionHomeList", new JSONArray().put(new JSONObject().put("promotionType", "1").put("displayCount", pl.length()).put("promotionList", pl)));
            }
            case "radio/song":
            case "radio/offlineplayback/songs":
                return songs(u, q, r, path.startsWith("radio/offline"));
            case "radio/songVerify": {
                JSONArray list = new JSONArray();
                for (String id : split(q.get("trackIdList"))) {
                    if (tracks.containsKey(id)) list.put(new JSONObject().put("trackId", id).put("songPurchasable", "N").put("seedUsable", "1").put("premiumOnlyYn", "N"));
                }
                return r.put("list", list);
            }
            case "radio/getAllFavsong": {
                JSONArray list = new JSONArray();
                for (JSONObject f : u.favSongs.values()) list.put(f);
                return r.put("list", list);
            }
            case "radio/method/addFavsong":
                for (JSONObject t : objects(new JSONObject(body).getJSONArray("trackList"))) {
                    String id = t.getJSONObject("trackInfo").getString("trackId");
                    if (tracks.containsKey(id)) u.favSongs.put(id, new JSONObject().put("stationId", t.optString("stationId"))
                            .put("timestamp", now()).put("trackInfo", track(id, t.optString("stationId"), q)));
                }
                return r;
            case "radio/method/removeFavsong":
                for (String id : split(q.get("trackList"))) u.favSongs.remove(id);
                return r;
            case "radio/history": {
                JSONArray list = new JSONArray();
                for (JSONObject h : u.history) list.put(h);
                return r.put("playeventList", list);
            }
            case "report/method/report":
                if (body != null) {
                    for (JSONObject e : objects(new JSONObject(body).optJSONArray("reportList"))) {
                        // the app sends the ids inside stationInfo and trackInfo
                        JSONObject si = e.optJSONObject("stationInfo"), ti = e.optJSONObject("trackInfo");
                        String sid = si != null ? si.optString("stationId") : e.optString("stationId");
                        String tid = ti != null ? ti.optString("trackId") : e.optString("trackId");
                        if (!tracks.containsKey(tid)) continue;
                        u.history.add(new JSONObject().put("reportType", e.optString("reportType", e.optString("eventType")))
                                .put("playLength", e.optInt("playLength")).put("dateStamp", now())
                                .put("stationInfo", stations.containsKey(sid) || u.personal.containsKey(sid) ? station(sid, u, false)
                                        .put("stationType", stations.containsKey(sid) ? "01" : "02") : JSONObject.NULL)
                                .put("trackInfo", track(tid, sid, q)));
                    }
                }
                return r;
            case "report/method/adjustment":
            case "report/method/serverErrLog":
            case "report/method/upload/errLog":
                return r;
            case "setting/loadSettings":
                return settings(u, r);
            case "setting/method/saveSettings":
                for (String k : new String[] {"genreList", "explicit", "audioQuality", "autoRotateYn", "myLocation"}) {
                    if (q.containsKey(k)) u.settings.put(k, q.get(k));
                }
                return r;
            case "search/search":
            case "search/autoComplete":
            case "search/count":
                return search(u, q, r);
            case "search/promotion": {
                // the create-station screen's promotions as the app reads them: "01" a word offered in the search box
                // (title; tag: its seed type, 01 artist), "02" a row of promoted stations (stationName; no linkUrl: it plays)
                JSONArray list = new JSONArray();
                for (JSONObject pr : objects(catalog.getJSONArray("promotions"))) {
                    JSONObject s = stations.get(pr.getString("stationId"));
                    list.put(new JSONObject().put("promotionType", "01").put("tag", "01")
                            .put("title", artists.get(s.getJSONArray("artists").getString(0)).getString("artistName")));
                    list.put(new JSONObject().put("promotionType", "02").put("stationName", s.getString("stationTitle"))
                            .put("stationId", pr.getString("stationId")).put("linkUrl", ""));
                }
                return r.put("stationList", list);
            }
            case "basic/promotion":
                return r.put("stationList", promotionStations());
            case "basic/notices": {
                // each tip with its image: the app asks for it as <name>_small.png or <name>_large.png, which image/ serves
                JSONArray tips = new JSONArray();
                for (JSONObject t : objects(catalog.getJSONArray("tips"))) {
                    tips.put(new JSONObject(t.toString()).put("noticeImage", base() + "image/" + t.getString("noticeId") + ".png"));
                }
                return r.put("list", popupNotices ? catalog.getJSONArray("notices") : new JSONArray()).put("tipsList", tips);
            }
            case "basic/menuNotices": {
                // the announcement pages are served here: their urls are sent whole, as the app loads them
                JSONArray list = new JSONArray();
                for (JSONObject n : objects(catalog.getJSONArray("menuNotices"))) {
                    list.put(new JSONObject(n.toString()).put("url", base() + n.getString("url")));
                }
                return r.put("list", list);
            }
            case "imps":
                return r.put("resultMsg", "imps_ok");
            case "playlists": {
                JSONArray list = new JSONArray();
                for (JSONObject pl : u.playlists.values()) list.put(playlist(pl));
                return r.put("latestUpdateDate", now()).put("playlistList", list);
            }
            case "playlist/create": {
                String title = q.getOrDefault("playlistTitle", "");
                for (JSONObject pl : u.playlists.values()) {
                    if (pl.getString("playlistTitle").equals(title)) return r.put("resultCode", 4202);
                }
                return r.put("playlist", playlist(newPlaylist(u, title, 101)));
            }
            case "playlist/createDefaultPlaylist": {
                // the app's playlist types: 101 the user's own, 102 favourite songs, 103 the free playlist
                JSONObject fav = newPlaylist(u, "Favourite songs", 102), def = newPlaylist(u, "My playlist", 103);
                return r.put("favoritePlaylistId", fav.getString("playlistId")).put("favoritePlaylistTitle", fav.getString("playlistTitle"))
                        .put("defaultPlaylistId", def.getString("playlistId")).put("defaultPlaylistTitle", def.getString("playlistTitle"));
            }
            case "playlist/remove":
                for (String id : split(q.get("playlistIds"))) u.playlists.remove(id);
                return r;
            case "playlist/update":
                return updatePlaylists(u, body, r);
            case "playlist/songs/update":
                return reorderSongs(u, body, r);
            case "display/products":
                return r.put("informationList", new JSONArray()).put("categoryList", new JSONArray().put(
                        new JSONObject().put("categoryTitle", "Premium").put("productList", catalog.getJSONArray("products"))));
            case "subscription/update":
                // statusType "00" cancels (the order runs to its due date: status "04"), "01" undoes it (active "02")
                if (!u.subscribed || !u.orderId.equals(q.get("orderId"))) return r.put("resultCode", 4004);
                u.orderStatus = "00".equals(q.get("statusType")) ? "04" : "02";
                return r.put("statusType", q.getOrDefault("statusType", ""));
            case "order/method/registerVoucher": {
                // the codes InputVoucherCodeFragment knows: 6001 already premium, 6003 invalid, 6004 already registered
                String code = q.getOrDefault("voucherCode", "");
                if (!strings(catalog.getJSONArray("vouchers")).contains(code)) return r.put("resultCode", 6003);
                if (usedVouchers.contains(code)) return r.put("resultCode", 6004);
                if (u.subscribed) return r.put("resultCode", 6001);
                usedVouchers.add(code);
                u.subscribed = true;
                u.orderId = "V-" + code;
                u.orderStatus = "02";
                u.orderStart = now();
                return r;
            }
            default:
                break;
        }
        if (p.length >= 3 && p[0].equals("playlist")) {
            JSONObject pl = u.playlists.get(p[1]);
            if (pl == null) return r.put("resultCode", 4004);
            String rest = path.substring(("playlist/" + p[1] + "/").length());
            switch (rest) {
                case "songs":
                case "songs/audio": {
                    JSONArray songs = pl.getJSONArray("songs");
                    JSONArray list = new JSONArray();
                    for (JSONObject s : objects(songs)) {
                        JSONObject t = track(s.getString("trackId"), null, q);
                        t.put("order", s.getInt("order")).put("registDate", s.getString("registDate")).put("songSeqId", s.getString("songSeqId"));
                        list.put(t);
                    }
                    return r.put("playList", list).put("totalCount", list.length());
                }
                case "songs/add": {
                    JSONArray songs = pl.getJSONArray("songs");
                    JSONArray added = new JSONArray();
                    for (JSONObject t : objects(new JSONObject(body).getJSONArray("trackList"))) {
                        String id = t.has("trackId") ? t.getString("trackId") : t.getJSONObject("trackInfo").getString("trackId");
                        if (!tracks.containsKey(id)) continue;
                        JSONObject s = new JSONObject().put("trackId", id).put("order", songs.length() + 1)
                                .put("registDate", now()).put("songSeqId", "Q" + (nextId++));
                        songs.put(s);
                        added.put(s);
                    }
                    pl.put("updateDate", now());
                    return r.put("list", added);
                }
                case "songs/remove": {
                    List<String> ids = split(q.get("songSeqIds"));
                    JSONArray kept = new JSONArray();
                    for (JSONObject s : objects(pl.getJSONArray("songs"))) {
                        if (!ids.contains(s.getString("songSeqId"))) kept.put(s.put("order", kept.length() + 1));
                    }
                    pl.put("songs", kept);
                    return r;
                }
                default:
                    return null;
            }
        }
        if (p.length == 3 && p[0].equals("product") && p[2].equals("paymentData")) {
            // productInfo: the product with the pricing type asked for (the app reads an object)
            JSONObject info = null;
            for (JSONObject pr : objects(catalog.getJSONArray("products"))) {
                if (!pr.getString("productId").equals(p[1])) continue;
                for (JSONObject pt : objects(pr.getJSONArray("pricingTypeList"))) {
                    if (String.valueOf(pt.get("pricingTypeCode")).equals(q.get("pricingTypeCode"))) {
                        info = new JSONObject().put("productId", p[1]).put("productTitle", pr.getString("productTitle"))
                                .put("productDesc", pr.getString("productDesc")).put("tax", "0").put("taxAdded", "N").put("pricingTypeInfo", pt);
                    }
                }
            }
            if (info == null) return r.put("resultCode", 4004);
            return r.put("baseString", p[1] + "|" + q.get("pricingTypeCode")).put("timestamp", String.valueOf(System.currentTimeMillis()))
                    .put("paymentType", "01").put("countryCode", country).put("curTime", now())
                    .put("productInfo", info).put("signature", "").put("currency", "USD");
        }
        if (p.length == 3 && p[0].equals("radio") && p[1].equals("station")) {
            return r.put("station", station(p[2], u, true));
        }
        if (p.length == 2 && p[0].equals("lyrics")) {
            JSONObject t = tracks.get(p[1]);
            if (t == null) return r.put("resultCode", 6004);
            return r.put("trackId", p[1]).put("lyrics", Base64.getEncoder().encodeToString(t.optString("lyrics").getBytes(StandardCharsets.UTF_8)));
        }
        return null;
    }

    private JSONObject startClient(Map<String, String> q, JSONObject r) throws JSONException {
        if (country.isEmpty()) return r.put("resultCode", 2001);
        String base = base();
        return r.put("http_proxy_server", base.replaceFirst("^http://", "").replaceFirst("/$", ""))
                .put("countryCode", country).put("shopId", country.equals("CN") ? "zh" : "en").put("channelId", "C" + country)
                .put("connectedGeoCountry", country).put("timeZone", "UTC").put("shopAgeLimit", 19)
                .put("myStations_MAX_LIMIT", 10).put("curTime", now()).put("prefetchUpdateDate", "2026-12-01 00:00:00")
                .put("web_socket_server", "127.0.0.1").put("web_socket_port", 0)
                .put("packageName", appPackage = q.getOrDefault("packageName", appPackage)).put("forceUpdateVersion", forceUpdateVersion)
                .put("partnerAppPackageName", "").put("partnerAppVersion", "0");
    }

    private JSONObject account(User u, String token, JSONObject r) throws JSONException {
        return r.put("userId", token == null ? "" : token).put("promotionDeviceYn", "N").put("adultYn", "Y")
                // the app reads these flags as "1"/"0", subscriptionUser "1" (paid) / "2" (voucher), skipLimited as
                // the skip limit (negative = unlimited)
                .put("subscriptionUser", !u.subscribed ? "0" : u.orderId.startsWith("V-") ? "2" : "1").put("vipYn", "0").put("emailReceiveYn", "0")
                .put("newUserYn", u.settings.length() == 0 ? "1" : "0").put("adultCertifyYn", u.adultCertifyYn)
                .put("lastName", "").put("firstName", "").put("orderId", u.orderId).put("regDate", now())
                .put("supportedFeature", new JSONObject().put("skipLimited", u.subscribed ? -1 : 6)
                        .put("fullStreaming", "1").put("previousPlay", u.subscribed ? "1" : "0").put("playlist", u.subscribed ? "1" : "0"));
    }

    private JSONObject settings(User u, JSONObject r) throws JSONException {
        JSONArray genres = new JSONArray();
        for (String g : split(u.settings.optString("genreList", null))) genres.put(g);
        if (genres.length() == 0) {
            for (JSONObject g : objects(catalog.getJSONArray("genres"))) genres.put(g.getString("genreId"));
        }
        // explicit and autoRotateYn as the app sends and parses them (ints); the user's order, if any (a paid one with payment
        // method "00", the code Settings lists orders of)
        JSONArray subscriptions = new JSONArray();
        if (u.subscribed) {
            if (u.orderStart == null) u.orderStart = now();
            JSONObject product = catalog.getJSONArray("products").getJSONObject(0);
            JSONObject pricing = product.getJSONArray("pricingTypeList").getJSONObject(0);
            boolean voucher = u.orderId.startsWith("V-");
            subscriptions.put(new JSONObject().put("orderId", u.orderId).put("productId", product.getString("productId"))
                    .put("productTitle", product.getString("productTitle")).put("productDesc", product.getString("productDesc"))
                    .put("pricingTypeCode", pricing.getInt("pricingTypeCode")).put("orderType", voucher ? "POS" : pricing.getString("orderType"))
                    .put("purchasedPrice", voucher ? "0" : pricing.getString("paymentPrice")).put("startDate", u.orderStart)
                    .put("dueDate", plusDays(u.orderStart, 30)).put("orderStatus", u.orderStatus).put("paymentMethodCode", voucher ? "VOUCHER" : "00"));
        }
        return r.put("genreList", genres).put("explicit", u.settings.optString("explicit", "0"))
                .put("audioQuality", u.settings.optString("audioQuality", "0")).put("myLocation", u.settings.optString("myLocation", ""))
                .put("pushNotification", "Y").put("autoRotateYn", u.settings.optString("autoRotateYn", "1"))
                .put("subscriptionList", subscriptions);
    }

    private JSONArray myStations(User u, boolean all) throws JSONException {
        JSONArray list = new JSONArray();
        if (all) {
            for (String id : u.favStations) list.put(station(id, u, true));
        }
        for (String id : u.personal.keySet()) list.put(station(id, u, true));
        return list;
    }

    private JSONObject createPersonal(User u, Map<String, String> q, JSONObject r) throws JSONException {
        int max = 10;
        if (u.favStations.size() + u.personal.size() >= max) return r.put("resultCode", 3002);
        boolean song = "02".equals(q.get("seedType"));
        String artistId = q.get("artistId");
        if (!artists.containsKey(artistId) || song && !tracks.containsKey(q.get("trackId"))) return r.put("resultCode", 3003);
        String id = "P" + (nextId++);
        JSONArray seeds = new JSONArray().put(new JSONObject().put("seedType", "01").put("seedId", artistId)
                .put("seedName", artists.get(artistId).getString("artistName")));
        if (song) {
            seeds.put(new JSONObject().put("seedType", "02").put("seedId", q.get("trackId")).put("seedName", tracks.get(q.get("trackId")).getString("trackTitle")));
        }
        String title = song ? tracks.get(q.get("trackId")).getString("trackTitle") : artists.get(artistId).getString("artistName");
        u.personal.put(id, new JSONObject().put("stationId", id).put("stationTitle", title + " Radio").put("seedList", seeds).put("description", ""));
        return r.put("station", station(id, u, true));
    }

    private JSONObject updateStations(User u, String body, JSONObject r) throws JSONException {
        for (JSONObject s : objects(new JSONObject(body).optJSONArray("updStationList"))) {
            String id = s.getString("stationId");
            List<String> ban = u.banned.computeIfAbsent(id, k -> new ArrayList<>());
            for (JSONObject b : objects(s.optJSONArray("banSongList"))) {
                if (!ban.contains(b.getString("trackId"))) ban.add(b.getString("trackId"));
            }
            JSONObject ps = u.personal.get(id);
            if (ps == null) continue;
            if (s.has("stationTitle")) ps.put("stationTitle", s.getString("stationTitle"));
            if (s.has("stationDesc")) ps.put("description", s.getString("stationDesc"));
            JSONArray seeds = ps.getJSONArray("seedList");
            for (JSONObject sd : objects(s.optJSONArray("seedList"))) {
                String seedId = sd.optString("seedId", sd.optString("trackId", sd.optString("artistId")));
                if ("delete".equals(sd.optString("type"))) {
                    JSONArray kept = new JSONArray();
                    for (JSONObject o : objects(seeds)) if (!o.getString("seedId").equals(seedId)) kept.put(o);
                    seeds = kept;
                } else if (seeds.length() >= 6) {
                    return r.put("resultCode", 3004); // at most six seeds a station
                } else {
                    String type = sd.optString("seedType", tracks.containsKey(seedId) ? "02" : "01");
                    String name = sd.optString("seedName", type.equals("02") && tracks.containsKey(seedId) ? tracks.get(seedId).getString("trackTitle")
                            : artists.containsKey(seedId) ? artists.get(seedId).getString("artistName") : seedId);
                    seeds.put(new JSONObject().put("seedType", type).put("seedId", seedId).put("seedName", name));
                }
            }
            ps.put("seedList", seeds);
        }
        return r;
    }

    /** Per user and station ("token/stationId"): the song last answered first, and the skips used (lastEvents, newest first, tell a skip of that song). */
    private final Map<String, String> songServed = new HashMap<>();
    private final Map<String, Integer> skipsUsed = new HashMap<>();

    private JSONObject songs(User u, Map<String, String> q, JSONObject r, boolean offline) throws JSONException {
        String sid = q.get("stationId");
        String key = q.get("access_token") + "/" + sid;
        List<String> events = split(q.get("lastEvents"));
        if (!events.isEmpty() && events.get(0).equals(songServed.remove(key) + "|S")) skipsUsed.merge(key, 1, Integer::sum);
        List<String> pool = stationTracks(u, sid);
        if (pool == null) return r.put("resultCode", 3001);
        List<String> ban = u.banned.getOrDefault(sid, new ArrayList<>());
        pool.removeAll(ban);
        // a song request gets the current and the next track (the app takes 1 to 3); offline asks a trackCount
        int count = Integer.parseInt(q.getOrDefault("trackCount", "2"));
        if (offline) {
            // a download takes distinct tracks (the app keeps a station of 15 or more): the station's, then related ones
            for (String id : tracks.keySet()) if (!pool.contains(id) && !ban.contains(id)) pool.add(id);
            count = Math.min(count, pool.size());
        }
        String digits = q.getOrDefault("sequence", "").replaceAll("\\D", "");
        int seq = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        // the song asked for (the one the app moved to) comes first, then the station's songs after it
        int at = pool.indexOf(q.get("trackId"));
        JSONArray list = new JSONArray();
        // with previous play (a subscriber's feature, userInfo previousPlay) the song before the one asked for comes
        // first: the app reads three songs as previous, current and next
        if (u.subscribed && !offline && at >= 0 && pool.size() > 2) {
            list.put(track(pool.get((at + pool.size() - 1) % pool.size()), sid, q).put("sequence", seq));
        }
        int first = list.length();
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            JSONObject t = track(pool.get(((at >= 0 ? at : seq) + i) % pool.size()), sid, q);
            list.put(t.put("sequence", seq + i + 1));
        }
        if (list.length() > first) songServed.put(key, list.getJSONObject(first).getString("trackId"));
        return r.put("list", list).put("skippableCount", u.subscribed ? 999 : Math.max(0, 6 - skipsUsed.getOrDefault(key, 0)));
    }

    private List<String> stationTracks(User u, String sid) throws JSONException {
        List<String> artistIds = new ArrayList<>();
        List<String> pool = new ArrayList<>();
        if (stations.containsKey(sid)) {
            artistIds.addAll(strings(stations.get(sid).getJSONArray("artists")));
        } else if (u.personal.containsKey(sid)) {
            for (JSONObject seed : objects(u.personal.get(sid).getJSONArray("seedList"))) {
                String id = seed.getString("seedId");
                if (tracks.containsKey(id)) {
                    pool.add(id);
                    artistIds.add(albums.get(tracks.get(id).getString("albumId")).getString("artistId"));
                } else {
                    artistIds.add(id);
                }
            }
        } else {
            return null;
        }
        for (JSONObject t : tracks.values()) {
            String a = albums.get(t.getString("albumId")).getString("artistId");
            if (artistIds.contains(a) && !pool.contains(t.getString("trackId"))) pool.add(t.getString("trackId"));
        }
        return pool;
    }

    private JSONObject search(User u, Map<String, String> q, JSONObject r) throws JSONException {
        String kw = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        String filter = q.getOrDefault("searchfilter", "00");
        JSONArray seeds = new JSONArray(), sts = new JSONArray();
        if (!kw.isEmpty()) {
            if (filter.equals("00") || filter.equals("01")) {
                for (JSONObject a : artists.values()) {
                    if (!a.getString("artistName").toLowerCase(Locale.ROOT).contains(kw)) continue;
                    int n = 0;
                    for (JSONObject t : tracks.values()) if (artistOf(t).equals(a.getString("artistId"))) n++;
                    seeds.put(new JSONObject().put("seedType", "01").put("artistId", a.getString("artistId")).put("artistName", a.getString("artistName"))
                            .put("trackCount", n).put("providerType", "01").put("score", 100).put("seedUsable", "1")
                            .put("imageUrl", base() + "image/" + a.getString("artistId") + ".png"));
                }
            }
            if (filter.equals("00") || filter.equals("02")) {
                for (JSONObject t : tracks.values()) {
                    if (!t.getString("trackTitle").toLowerCase(Locale.ROOT).contains(kw)) continue;
                    JSONObject a = artists.get(artistOf(t));
                    seeds.put(new JSONObject().put("seedType", "02").put("artistId", a.getString("artistId")).put("artistName", a.getString("artistName"))
                            .put("trackId", t.getString("trackId")).put("trackTitle", t.getString("trackTitle")).put("providerType", "01")
                            .put("score", 90).put("seedUsable", "1").put("imageUrl", base() + "image/" + t.getString("albumId") + ".png"));
                }
            }
            if (filter.equals("00") || filter.equals("03")) {
                for (JSONObject s : stations.values()) {
                    if (!s.getString("stationTitle").toLowerCase(Locale.ROOT).contains(kw)) continue;
                    sts.put(new JSONObject().put("stationId", s.getString("stationId")).put("stationName", s.getString("stationTitle"))
                            .put("imageUrl", base() + "image/" + s.getString("stationId") + ".png").put("tagList", new JSONArray()).put("hiddenYn", "N"));
                }
            }
        }
        return r.put("seedList", seeds).put("stationList", sts);
    }

    /** The html of the catalog's announcement or promotion page at this path, or null. */
    private String page(String path) throws JSONException {
        for (JSONObject n : objects(catalog.getJSONArray("menuNotices"))) {
            if (path.equals(n.optString("url"))) {
                return "<html><body><h1>" + n.getString("menuNoticeTitle") + "</h1><p>" + n.getString("menuNoticeDate") + "</p></body></html>";
            }
        }
        for (JSONObject pr : objects(catalog.getJSONArray("promotions"))) {
            if (path.equals("promotion/" + pr.getString("promotionId"))) {
                return "<html><body><h1>" + pr.getString("title") + "</h1><p>" + pr.getString("description") + "</p></body></html>";
            }
        }
        return null;
    }

    private JSONArray promotionStations() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject pr : objects(catalog.getJSONArray("promotions"))) {
            JSONObject s = stations.get(pr.getString("stationId"));
            list.put(new JSONObject().put("stationId", pr.getString("stationId")).put("stationTitle", s.getString("stationTitle"))
                    .put("bgImgUrl", base() + "image/" + pr.getString("promotionId") + ".png").put("linkUrl", base() + "promotion/" + pr.getString("promotionId"))
                    .put("summary", pr.getString("title")).put("description", pr.getString("description"))
                    .put("promotionType", "01").put("bannerId", pr.getString("promotionId")));
        }
        return list;
    }

    private JSONObject newPlaylist(User u, String title, int type) throws JSONException {
        JSONObject pl = new JSONObject().put("playlistId", "L" + (nextId++)).put("playlistTitle", title).put("registDate", now())
                .put("updateDate", now()).put("order", u.playlists.size() + 1).put("type", type).put("songs", new JSONArray());
        u.playlists.put(pl.getString("playlistId"), pl);
        return pl;
    }

    private JSONObject playlist(JSONObject pl) throws JSONException {
        JSONObject o = new JSONObject(pl.toString());
        JSONArray songs = (JSONArray) o.remove("songs");
        o.put("totalCount", songs.length());
        // trackInfo: the first song, as a list (the app reads an array)
        o.put("trackInfo", songs.length() > 0 ? new JSONArray().put(track(songs.getJSONObject(0).getString("trackId"), null, new HashMap<>())) : new JSONArray());
        return o;
    }

    private JSONObject updatePlaylists(User u, String body, JSONObject r) throws JSONException {
        for (JSONObject up : objects(new JSONObject(body).optJSONArray("updPlaylist"))) {
            for (JSONObject ren : objects(up.optJSONArray("renamePlaylist"))) {
                JSONObject pl = u.playlists.get(ren.optString("playlistId"));
                if (pl != null) pl.put("playlistTitle", ren.optString("playlistTitle", pl.getString("playlistTitle"))).put("updateDate", now());
            }
            JSONArray order = up.optJSONArray("reorderingPlaylist");
            for (int i = 0; order != null && i < order.length(); i++) {
                Object o = order.get(i);
                String id = o instanceof JSONObject ? ((JSONObject) o).optString("playlistId") : String.valueOf(o);
                JSONObject pl = u.playlists.get(id);
                if (pl != null) pl.put("order", o instanceof JSONObject ? ((JSONObject) o).optInt("order", i + 1) : i + 1);
            }
        }
        return r;
    }

    private JSONObject reorderSongs(User u, String body, JSONObject r) throws JSONException {
        for (JSONObject up : objects(new JSONObject(body).optJSONArray("updSonglist"))) {
            for (JSONObject ro : objects(up.optJSONArray("reorderingSongs"))) {
                JSONObject pl = u.playlists.get(ro.optString("playlistId"));
                if (pl == null) continue;
                JSONArray list = ro.optJSONArray("reorderingSonglist");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject want = list.optJSONObject(i);
                    String seq = want != null ? want.optString("songSeqId") : list.getString(i);
                    for (JSONObject s : objects(pl.getJSONArray("songs"))) {
                        if (s.getString("songSeqId").equals(seq)) s.put("order", want != null ? want.optInt("order", i + 1) : i + 1);
                    }
                }
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- model

    private JSONObject station(String id, User u, boolean withTracks) throws JSONException {
        return station(id, u, withTracks, "mp3");
    }

    private JSONObject station(String id, User u, boolean withTracks, String codec) throws JSONException {
        JSONObject o = new JSONObject();
        if (stations.containsKey(id)) {
            JSONObject s = stations.get(id);
            String genre = stationGenre.get(id);
            o.put("stationId", id).put("stationTitle", s.getString("stationTitle")).put("genreId", genre)
                    .put("genreName", genreName(genre)).put("stationNumber", s.getInt("stationNumber"))
                    .put("description", s.getString("description")).put("seedList", new JSONArray());
        } else {
            JSONObject s = u.personal.get(id);
            if (s == null) return o.put("stationId", id);
            o.put("stationId", id).put("stationTitle", s.getString("stationTitle")).put("genreName", "PERSONAL").put("genreId", "PERSONAL")
                    .put("stationNumber", 0).put("description", s.optString("description")).put("seedList", s.getJSONArray("seedList"));
        }
        o.put("providerType", "01").put("lastUpdated", now()).put("tag", "").put("hiddenYn", "N");
        if (withTracks) {
            List<String> pool = stationTracks(u, id);
            JSONArray tl = new JSONArray();
            for (int i = 0; pool != null && i < Math.min(2, pool.size()); i++) tl.put(track(pool.get(i), id, Collections.singletonMap("codec", codec)));
            o.put("trackList", tl);
        }
        return o;
    }

    private JSONObject track(String id, String stationId, Map<String, String> q) throws JSONException {
        JSONObject t = tracks.get(id);
        JSONObject album = albums.get(t.getString("albumId"));
        JSONObject artist = artists.get(album.getString("artistId"));
        String codec = q.getOrDefault("codec", "mp3").toLowerCase(Locale.ROOT).contains("aac") ? "aac" : "mp3";
        return new JSONObject().put("trackId", id).put("trackTitle", t.getString("trackTitle")).put("skippable", "1").put("playlistSkippable", "0")
                .put("length", t.getInt("length")).put("albumArtUrl", base() + "image/" + album.getString("albumId") + ".png")
                .put("audioUrl", base() + "audio/" + id + "." + codec).put("audioExpiredTime", "2099-12-31 00:00:00")
                .put("bitrate", codec.equals("mp3") ? 128 : 64).put("codec", codec).put("providerType", "01")
                .put("explicit", "Y".equals(t.optString("explicit")) ? 1 : 0).put("albumId", album.getString("albumId"))
                .put("albumTitle", album.getString("albumTitle")).put("songPurchasable", "N")
                .put("artistList", new JSONArray().put(new JSONObject().put("artistId", artist.getString("artistId")).put("artistName", artist.getString("artistName"))))
                .put("seedUsable", "1").put("settlementExt", "").put("lyricsUrl", t.optString("lyrics").isEmpty() ? "" : base() + "lyrics/" + id)
                .put("cpEventId", "").put("audioType", "0").put("premiumOnlyYn", "N").put("stationId", stationId == null ? "" : stationId);
    }

    private String artistOf(JSONObject t) throws JSONException {
        return albums.get(t.getString("albumId")).getString("artistId");
    }

    private String genreName(String genreId) throws JSONException {
        for (JSONObject g : objects(catalog.getJSONArray("genres"))) {
            if (g.getString("genreId").equals(genreId)) return g.getString("genreName");
        }
        return "";
    }

    // ---------------------------------------------------------------- media

    /** Track audio: "T001.mp3" gives MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), "T001.aac" ADTS AAC-LC frames. */
    byte[] audio(String name) throws JSONException {
        String id = name.replaceFirst("\\..*$", "");
        JSONObject t = tracks.get(id);
        if (t == null) return null;
        // Every frame written below is the same fixed bytes, repeated for the whole track. The
        // real service streams each track's recorded audio; this stub only matches the format and
        // length. For a 180 s mp3 track that is 180 × 44100 / 1152 = 6890 frames of 417 bytes. The
        // aac branch writes 187-byte frames.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".mp3")) {
            int frames = t.getInt("length") * 44100 / 1152;
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
            for (int i = 0; i < frames; i++) out.write(frame, 0, frame.length);
        } else {
            int frames = t.getInt("length") * 44100 / 1024;
            int len = 7 + 180;
            byte[] frame = new byte[len];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xF1;
            frame[2] = (byte) ((1 << 6) | (4 << 2)); // AAC LC, 44.1 kHz
            frame[3] = (byte) ((2 << 6) | ((len >> 11) & 0x3)); // stereo
            frame[4] = (byte) ((len >> 3) & 0xFF);
            frame[5] = (byte) (((len & 0x7) << 5) | 0x1F);
            frame[6] = (byte) 0xFC;
            for (int i = 0; i < frames; i++) out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A genre's segment zip: genreId/stationId/trackId.aac (the track's first part) and .jpg for the first tracks of each station. */
    byte[] segment(String genreId) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JSONObject g : objects(catalog.getJSONArray("genres"))) {
                if (!g.getString("genreId").equals(genreId)) continue;
                for (JSONObject s : objects(g.getJSONArray("stations"))) {
                    List<String> pool = stationTracks(new User(), s.getString("stationId"));
                    for (int i = 0; i < Math.min(2, pool.size()); i++) {
                        String prefix = genreId + "/" + s.getString("stationId") + "/" + pool.get(i);
                        // the first part of the track (its first half, in whole ADTS frames of 187 bytes): the app streams the rest
                        byte[] aac = audio(pool.get(i) + ".aac");
                        zip.putNextEntry(new ZipEntry(prefix + ".aac"));
                        zip.write(aac, 0, aac.length / 187 / 2 * 187);
                        zip.putNextEntry(new ZipEntry(prefix + ".jpg"));
                        zip.write(image(pool.get(i) + ".jpg"));
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    /** Cover art: a plain square in a colour taken from the name. */
    byte[] image(String name) throws IOException {
        // Every image this stub serves is a 64 × 64 square of one colour, whatever the name asks
        // for, where the real service serves each album's or station's own artwork. This covers
        // covers, icons and the segment .jpg files. The colour varies only with the low byte of
        // the name's hash.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private String base() {
        return server == null ? "http://127.0.0.1/" : baseUrl();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The server-format date (UTC) some days after another. */
    private static String plusDays(String date, int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.format(new Date(f.parse(date).getTime() + days * 86400000L));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String x : s.split("[@,]")) if (!x.isEmpty()) out.add(x);
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Runs the server alone: prints its base URL and serves until killed. Arg: catalog file. */
    public static void main(String[] args) throws Exception {
        RadioServer s = new RadioServer(new File(args.length > 0 ? args[0] : "stubs/server/catalog.json"));
        s.popupNotices = true;
        System.out.println(s.start());
    }
}
