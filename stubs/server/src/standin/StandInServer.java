/*
 * Stand-in for the app's backend, which cannot be reached from here: the WordPress-style JSON API
 * (user, options, posts, payments) under its many host names, the media URL signer and file host,
 * the ad server, the log, report and upload hosts, and Google's Places and Geocoding web APIs.
 * In-memory state seeded from stubs/server/data.json; plain JDK only. Routes by path (the host is
 * whatever stubs/server/hosts points here). Runs by hand with
 *   java stubs/server/src/standin/StandInServer.java          (from the project root)
 * and in tests through start()/stop() and the static helpers below (otp, setPaid, records, ...).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    /** Keys the app's stubs/ stand-ins decrypt with: getValidUrl replies and track files. */
    static final String URL_KEY = "stand-in-url-key", URL_IV = "stand-in-url-iv!", TRK_KEY = "stand-in-trk-key", TRK_IV = "stand-in-trk-iv!";
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static HttpServer plain;
    static HttpsServer tls;
    static ExecutorService pool;
    static boolean verbose;
    static File dir;
    static Map<String, Object> data;
    static String media;
    static byte[] signKey;
    static long nextUser, nextComment;
    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Long> cookies = new HashMap<>();
    static final Set<String> nonces = new HashSet<>(), deleted = new HashSet<>();
    static final Map<String, Blob> files = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    static final Map<Long, Map<Long, List<String>>> shows = new HashMap<>();

    static final class User {
        long id; String email, username, pass, first, last, auth, mobile, pendingMobile, otp, lang, city, state, country, newPass;
        double lat, lng; boolean verified, active, paid, notify = true, call = true, sms = true, mail = true; int consent = 1, failed;
        final Set<String> devices = new HashSet<>(); final Map<String, Object> hearing = new LinkedHashMap<>();
    }

    static final class Blob { String path, type, kind, lang, md5; byte[] bytes; long movie; boolean signed; }

    static final class Reply {
        final int code; final String type; final byte[] body; final Map<String, String> hdr = new LinkedHashMap<>();
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    // ---------------------------------------------------------------- start, stop, test helpers

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("stand-in backend: https on " + tls.getAddress() + ", http on " + plain.getAddress() + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    /** Starts both listeners once per JVM (127.0.0.1:443 and :80 unless standin.https.port / standin.http.port say otherwise). */
    public static void start() {
        if (!home()) { up("start"); return; }
        synchronized (LOCK) {
            if (tls != null) return;
            try {
                dir = new File(System.getProperty("standin.dir", "stubs/server"));
                load();
                pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
                InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                tls = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("standin.https.port", 443)), 64);
                tls.setHttpsConfigurator(new HttpsConfigurator(ssl()));
                plain = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("standin.http.port", 80)), 64);
                for (HttpServer s : new HttpServer[]{tls, plain}) { s.createContext("/", StandInServer::serve); s.setExecutor(pool); s.start(); }
            } catch (Exception e) {
                stop();
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    public static void stop() {
        if (!home()) { up("stop"); return; }
        synchronized (LOCK) {
            if (tls != null) tls.stop(0);
            if (plain != null) plain.stop(0);
            if (pool != null) pool.shutdownNow();
            tls = null; plain = null; pool = null;
        }
    }

    /** Forgets every user, record and signature and reloads data.json (new show times too). */
    public static void reset() throws IOException {
        if (!home()) { up("reset"); return; }
        synchronized (LOCK) { load(); }
    }

    /** The last one-time code sent to the user (by SMS or call), or null. */
    public static String otp(String email) {
        if (!home()) return (String) up("otp", email);
        synchronized (LOCK) { User u = byLogin(email); return u == null ? null : u.otp; }
    }

    /** The password that the last retrieve_password call set for the user, or null. */
    public static String newPassword(String email) {
        if (!home()) return (String) up("newPassword", email);
        synchronized (LOCK) { User u = byLogin(email); return u == null ? null : u.newPass; }
    }

    /** The billing service's state: only a test sets a user paid (checkPayment and paid tracks). */
    public static void setPaid(String email, boolean paid) {
        if (!home()) { up("setPaid", email, paid); return; }
        synchronized (LOCK) { User u = byLogin(email); if (u == null) throw new IllegalArgumentException("no user " + email); u.paid = paid; }
    }

    /** A snapshot of a user's account, or null. */
    public static Map<String, Object> user(String email) {
        if (!home()) return cast(up("user", email));
        synchronized (LOCK) {
            User u = byLogin(email);
            if (u == null) return null;
            Map<String, Object> r = profile(u);
            r.putAll(m("paid", u.paid, "verified", u.verified, "active", u.active, "devices", new ArrayList<>(u.devices),
                    "failed_logins", u.failed, "pending_mobile", u.pendingMobile, "hearing", new LinkedHashMap<>(u.hearing)));
            return r;
        }
    }

    /**
     * What the app sent and the server kept, oldest first. Kinds: comments, otps, logs (movie_logs.php),
     * events (watchman), reports (watchman/update), crashes (ACRA), uploads, surveys, prebooks, statuses
     * (updateMovieStatus), user_statuses, impressions (ads), analytics (trailers), devices (push).
     * Each record of a request also says whether it came over TLS ("tls").
     */
    public static List<Map<String, Object>> records(String kind) {
        if (!home()) return cast(up("records", kind));
        synchronized (LOCK) { return new ArrayList<>(records.getOrDefault(kind, List.of())); }
    }

    /** True when this copy of the class is the one the system class loader holds (Robolectric loads its own copy). */
    static boolean home() {
        try {
            return Class.forName(StandInServer.class.getName(), false, ClassLoader.getSystemClassLoader()) == StandInServer.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    /** Calls the system class loader's copy, so every sandbox of a test JVM shares one server and its state. */
    static Object up(String name, Object... args) {
        try {
            Class<?> c = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method me : c.getMethods())
                if (me.getName().equals(name) && me.getParameterCount() == args.length) return me.invoke(null, args);
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static SSLContext ssl() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) { ks.load(in, "standin".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(kmf.getKeyManagers(), null, null);
        // JSSE fills its tables of named groups once, asking any provider for EC parameters; under Robolectric
        // Conscrypt comes first and fails on the binary curves, so the tables are filled with the JDK's own providers.
        Provider[] all = Security.getProviders();
        List<Provider> added = new ArrayList<>();
        for (Provider p : all) if (!p.getClass().getModule().isNamed()) { added.add(p); Security.removeProvider(p.getName()); }
        try {
            c.createSSLEngine();
        } finally {
            for (Provider p : added) Security.insertProviderAt(p, Arrays.asList(all).indexOf(p) + 1);
        }
        return c;
    }

    // ---------------------------------------------------------------- data and generated files

    static void load() throws IOException {
        data = cast(new Json(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8)).value());
        users.clear(); cookies.clear(); nonces.clear(); deleted.clear(); files.clear(); records.clear(); shows.clear();
        nextUser = 1001; nextComment = 1;
        signKey = new byte[32];
        RND.nextBytes(signKey);
        media = s(data, "media_host");
        int n = 0;
        for (Map<String, Object> lg : L(data, "languages")) {
            String v = s(lg, "voice");
            put(voicePath(v), mp3(2 + n++, "Syncing, please wait (" + v + ")"), "audio/mpeg", null, 0, v, false);
        }
        put("/te-video-download/tryte/demo_track_es.mp3", aes(TRK_KEY, TRK_IV, mp3(60, "Demo track")), "audio/mpeg", null, 0, null, false); // the tutorial's track, its index and posters
        put("/te-video-download/tryte/demo_track_es.fpi", index(0, 60), "application/octet-stream", null, 0, null, false);
        for (int i = 1; i <= 3; i++) put("/te-video-download/tryte/poster_" + i + ".jpg", png(120, 180, "Demo " + i), "image/png", null, 0, null, false);
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, Object> mv : L(data, "movies")) {
            long id = l(mv.get("id"));
            int secs = (int) l(mv.get("track_seconds"));
            String dirPath = "/media/" + id + "/";
            put(dirPath + "index.fpi", index(id, secs), "application/octet-stream", "fpi", id, null, true);
            List<Object> desc = mv.get("descriptive") == null ? List.of() : cast(mv.get("descriptive"));
            for (Object o : (List<?>) mv.get("tracks")) {
                String lang = (String) o, label = label(lang);
                put(dirPath + lang + ".mp3", aes(TRK_KEY, TRK_IV, mp3(secs, s(mv, "title") + " " + label)), "audio/mpeg", "audio_track", id, lang, true);
                if (desc.contains(lang))
                    put(dirPath + lang + "-desc.mp3", aes(TRK_KEY, TRK_IV, mp3(secs, s(mv, "title") + " " + label + " AD")), "audio/mpeg", "audio_track", id, lang, true);
                put(dirPath + lang + ".srt", srt(secs, label, s(mv, "title")), "application/x-subrip", "srt", id, lang, true);
            }
            put("/media/img/poster-" + id + ".png", png(120, 180, s(mv, "title")), "image/png", null, id, null, false);
            for (int i = 1; i <= l(mv.get("photos")); i++) put("/media/img/photo-" + id + "-" + i + ".png", png(160, 90, id + "/" + i), "image/png", null, id, null, false);
            int c = 0;
            for (Object name : (List<?>) mv.get("cast_members")) put("/media/img/cast-" + id + "-" + ++c + ".png", png(64, 64, (String) name), "image/png", null, id, null, false);
            Map<Long, List<String>> byTheater = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : M(mv, "shows").entrySet()) {
                List<String> times = new ArrayList<>();
                for (Object off : (List<?>) e.getValue()) {
                    LocalDateTime t = now.plusMinutes(l(off)).withSecond(0).withNano(0);
                    if (!t.toLocalDate().equals(now.toLocalDate())) t = t.plusDays(t.isAfter(now) ? -1 : 1); // shows stay today
                    times.add(t.format(SHOW));
                }
                times.sort(null);
                byTheater.put(Long.parseLong(e.getKey()), times);
            }
            shows.put(id, byTheater);
        }
        for (Map<String, Object> t : L(data, "theaters")) put("/media/img/theater-" + l(t.get("id")) + ".png", png(96, 64, s(t, "title")), "image/png", null, 0, null, false);
        for (Map<String, Object> a : L(data, "ads")) put("/media/img/ad-" + l(a.get("ad_id")) + ".png", png(320, 50, s(a, "post_title")), "image/png", null, 0, null, false);
        for (Map<String, Object> c : L(data, "comments"))
            record("comments", m("id", nextComment++, "movie", l(c.get("movie")), "name", s(c, "name"), "rating", s(c, "rating"), "content", s(c, "content"),
                    "date", now.minusDays(1).format(SHOW), "author", m("first_name", s(c, "first_name"), "last_name", s(c, "last_name"))));
    }

    /** The sync-prompt voice file of a voice code (English has no suffix). */
    static String voicePath(String voice) { return "/te-video-download/syncaudio" + ("en".equals(voice) ? "" : "-" + voice) + ".mp3"; }

    static void put(String path, byte[] bytes, String type, String kind, long movie, String lang, boolean signed) {
        Blob b = new Blob();
        b.path = path; b.bytes = bytes; b.type = type; b.kind = kind; b.movie = movie; b.lang = lang; b.signed = signed; b.md5 = md5(bytes);
        files.put(path, b);
    }

    /** A track's index, in the text form that the matcher stand-in reads. */
    static byte[] index(long movie, int seconds) {
        return ("FPI1\nmovie=" + movie + "\nsampling_rate=44100\nduration_ms=" + seconds * 1000 + "\n").getBytes(UTF_8);
    }

    /** Silent MPEG-1 layer III frames (32 kbit/s, 44.1 kHz, mono) and an ID3v1 tag naming the track. */
    static byte[] mp3(int seconds, String title) {
        int frames = seconds * 38, len = frames * 104;
        byte[] b = new byte[len + 128];
        for (int o = 0; o < len; o += 104) { b[o] = (byte) 0xFF; b[o + 1] = (byte) 0xFB; b[o + 2] = (byte) 0x10; b[o + 3] = (byte) 0xC4; }
        byte[] tag = ("TAG" + title).getBytes(ISO_8859_1);
        System.arraycopy(tag, 0, b, len, Math.min(tag.length, 33));
        b[b.length - 1] = (byte) 0xFF;
        return b;
    }

    static byte[] srt(int seconds, String label, String title) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, t = 0; t + 2 <= seconds; i++, t += 2)
            sb.append(i + 1).append('\n').append(String.format("00:00:%02d,000 --> 00:00:%02d,500%n", t, t + 1))
                    .append('[').append(label).append("] ").append(title).append(", line ").append(i + 1).append("\n\n");
        return sb.toString().getBytes(UTF_8);
    }

    /** A solid-colour RGB PNG, its colour taken from the name. */
    static byte[] png(int w, int h, String name) throws IOException {
        int rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) { raw.write(0); for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); } }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(d);
        o.write(ByteBuffer.allocate(4).putInt(d.length).array());
        o.write(type.getBytes(ISO_8859_1));
        o.write(d);
        o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        final String method, path; final Headers h; final byte[] body; final Map<String, String> p = new HashMap<>(); final Map<String, byte[]> parts = new HashMap<>();
        final boolean tls;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            tls = ex instanceof HttpsExchange;
            h = ex.getRequestHeaders();
            String raw = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
            form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(h.getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
            else if (ct.startsWith("multipart/form-data")) multipart("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }

        void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) p.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        void multipart(String boundary) {
            byte[] b = boundary.getBytes(ISO_8859_1), end = ("\r\n" + boundary).getBytes(ISO_8859_1);
            for (int i = find(body, b, 0); i >= 0; ) {
                int hs = i + b.length + 2, he = find(body, "\r\n\r\n".getBytes(ISO_8859_1), hs), next = he < 0 ? -1 : find(body, end, he + 4);
                if (next < 0) break;
                String heads = new String(body, hs, he - hs, ISO_8859_1), name = heads.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] v = Arrays.copyOfRange(body, he + 4, next);
                if (heads.contains("filename=\"")) { parts.put(name, v); p.put(name, heads.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")); }
                else p.putIfAbsent(name, new String(v, UTF_8));
                i = next + 2;
            }
        }

        /** A parameter, with "", "null" (what the app sends for a null) and absence all read as null. */
        String p(String k) { String v = p.get(k); return v == null || v.isEmpty() || v.equals("null") ? null : v.trim(); }
    }

    static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            synchronized (LOCK) { r = route(q); }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, m("status", "error", "error", String.valueOf(e)));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + r.code);
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", r.type);
            r.hdr.forEach(h::set);
            if ("HEAD".equals(ex.getRequestMethod()) || r.body.length == 0) {
                h.set("Content-Length", String.valueOf(r.body.length));
                ex.sendResponseHeaders(r.code, -1);
            } else {
                ex.sendResponseHeaders(r.code, r.body.length);
                ex.getResponseBody().write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    static Reply json(int code, Object o) { return new Reply(code, "application/json; charset=utf-8", js(o).getBytes(UTF_8)); }

    static Reply ok(Object o) { return json(200, o); }

    static Reply text(String type, String s) { return new Reply(200, type, s.getBytes(UTF_8)); }

    static Map<String, Object> err(int code, String msg) { return m("status", "error", "code", code, "error", msg); }

    static Reply route(Req q) throws Exception {
        switch (q.path) {
            case "/api/get_nonce": return nonce(q);
            case "/api/user/register_user": return register(q);
            case "/api/user/verify_otp": return verifyOtp(q);
            case "/api/user/resend_otp": case "/api/user/make_call": return resendOtp(q);
            case "/api/user/activate_user": return activate(q);
            case "/api/user/authenticate_user": return login(q);
            case "/api/user/retrieve_password": return retrievePassword(q);
            case "/api/user/delete": return deleteUser(q);
            case "/api/user/update_user_data": case "/api/user/update_user_profile": return updateProfile(q);
            case "/api/user/update_user_preferred_language": return preferredLanguage(q);
            case "/api/user/post_comment": return postComment(q);
            case "/api/user/update_user_status": case "/api/options/register_notification_devices":
                record(q.path.endsWith("status") ? "user_statuses" : "devices", params(q));
                return ok(m("status", "ok"));
            case "/api/options/getGeographicLocations": return geographic(q);
            case "/api/options/get_states": return states(q);
            case "/api/options/getcriticalversion":
                return ok(m("is_available", l(data.get("critical_version")) > l(q.p("critical_version")), "version_name", s(data, "version_name")));
            case "/api/get_theater_movies_only": case "/api/get_theater_movies": return catalogue(q);
            case "/api/get_movies_metadata": return metadata(q);
            case "/api/get_posts": return posts(q);
            case "/api/payments/checkPayment": return checkPayment(q);
            case "/api/payments/initializePayment": case "/api/payments/redeemCoupon": case "/api/payments/updatePayment":
                return ok(m("status", "error", "success", false, "error", "This billing stand-in takes no payment; a test sets a user paid."));
            case "/api/payments/updateMovieStatus": return movieStatus(q);
            case "/api/register_dnd": return dnd(q);
            case "/api/options/save_prebook_movie": return prebook(q);
            case "/api/options/get_surveydata": return survey(q);
            case "/api/options/save_surveyresponse": return surveyAnswer(q);
            case "/api/options/getValidUrl": case "/api/getValidUrl": return validUrl(q);
            case "/api/get_ads_by_location": return oldAds();
            case "/manager/service/public/full-manifest": return manifest();
            case "/manager/service/public/srv/banner": case "/manager/service/public/srv/interstitial": return adPage(q);
            case "/apis/subads": case "/api/ads/log_impressions": case "/api/analytics/trailer_analytics":
                record(q.path.contains("analytics") ? "analytics" : "impressions", params(q));
                return ok(m("status", "ok", "success", true));
            case "/movie_logs.php": record("logs", params(q)); return ok(m("status", "ok", "success", true));
            case "/watchman/log/event": record("events", params(q)); return ok(m("status", "ok"));
            case "/watchman/update": record("reports", params(q)); return ok(m("status", "ok"));
            case "/putLogs.php": record("crashes", m("method", q.method, "body", new String(q.body, UTF_8))); return ok(m("status", "ok"));
            case "/api/send/recording": return upload(q);
            case "/maps/api/place/autocomplete/json": case "/maps/api/geocode/json": case "/maps/api/place/search/json": return google(q);
            case "/preferred-languages.properties": case "/languages.properties": {
                StringBuilder sb = new StringBuilder();
                for (Map<String, Object> lg : L(data, "languages")) sb.append(s(lg, "code")).append('=').append(s(lg, "label")).append('\n');
                return text("text/plain; charset=utf-8", sb.toString());
            }
            case "/docs/phone-country-list": {
                StringBuilder sb = new StringBuilder();
                M(data, "country_codes").forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
                return text("text/plain; charset=utf-8", sb.toString());
            }
            case "/docs/terms-and-privacy.html": return text("text/html; charset=utf-8", s(data, "terms"));
        }
        Blob b = files.get(q.path);
        if (b == null) return json(404, m("status", "error", "error", "Not found: " + q.path));
        if (!q.method.equals("GET") && !q.method.equals("HEAD")) return json(405, m("status", "error", "error", "GET or HEAD only"));
        if (b.signed && !signedOk(q)) return json(403, m("status", "error", "error", "This file needs a URL signed by getValidUrl"));
        Reply r = new Reply(200, b.type, b.bytes);
        r.hdr.put("ETag", "\"" + b.md5 + "\"");
        return r;
    }

    static Map<String, Object> params(Req q) {
        Map<String, Object> r = new LinkedHashMap<>(q.p);
        r.put("path", q.path);
        r.put("user", q.h.getFirst("user"));
        r.put("time", System.currentTimeMillis());
        r.put("tls", q.tls);
        if (q.h.getFirst("wqnbwqp") != null) r.put("referrer", q.h.getFirst("wqnbwqp")); // the install referrer header
        return r;
    }

    static void record(String kind, Map<String, Object> r) { records.computeIfAbsent(kind, k -> new ArrayList<>()).add(r); }

    // ---------------------------------------------------------------- users

    static User byLogin(String s) {
        if (s != null) for (User u : users.values()) if (s.equalsIgnoreCase(u.email) || s.equalsIgnoreCase(u.username)) return u;
        return null;
    }

    static User byId(String id) { return id == null || !id.matches("\\d+") ? null : users.get(Long.parseLong(id)); }

    static String phone(String s) { return s == null ? "" : s.replace("%2B", "").replaceAll("\\D", ""); }

    /** The same number with or without its country code. */
    static boolean samePhone(String a, String b) { return a.length() >= 7 && b.length() >= 7 && (a.endsWith(b) || b.endsWith(a)); }

    static boolean validEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    static int registeredAs(String auth) { return "google".equals(auth) ? 485 : "facebook".equals(auth) ? 486 : 487; }

    static String token(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return hex(b); }

    static String cookie(User u) { String c = u.id + "." + token(16); cookies.put(c, u.id); return c; }

    static void sendOtp(User u, String channel) {
        u.otp = String.valueOf(100000 + RND.nextInt(900000)); // the app takes a code of 5 or 6 digits (SignUpPopUpUtil.verifyClick)
        Map<String, Object> r = m("email", u.email, "mobile", "+" + (u.pendingMobile != null ? u.pendingMobile : u.mobile), "otp", u.otp, "channel", channel, "time", System.currentTimeMillis());
        record("otps", r);
        if (verbose) System.out.println("one-time code (no " + channel + " can be sent from here): " + r);
    }

    static Map<String, Object> profile(User u) {
        return m("id", u.id, "username", u.username, "email", u.email, "first_name", u.first, "last_name", u.last, "auth_type", u.auth,
                "preferred_language", u.lang, "te_user_mobile", "+" + u.mobile, "city", u.city, "state", u.state, "country", u.country,
                "latitude", u.lat, "longitude", u.lng, "info_share_consent", u.consent, "is_notify", u.notify, "is_call", u.call, "is_sms", u.sms, "is_mail", u.mail);
    }

    static List<Object> subscriptions(User u, String device) {
        if (u == null || !u.paid) return List.of();
        long now = System.currentTimeMillis();
        return List.of(m("subscription_id", 1, "subscription_type", "stand-in", "device_id", device, "subscription_available_count", 1,
                "subscription_total_count", 1, "purchase_date", now, "subscription_end_date", now + 30L * 86400000));
    }

    static Reply nonce(Req q) {
        if (!"user".equals(q.p("controller")) || !"register".equals(q.p("method"))) return ok(err(0, "No nonce for that controller and method"));
        String n = token(5);
        nonces.add(n);
        return ok(m("status", "ok", "controller", "user", "method", "register", "nonce", n));
    }

    static Reply register(Req q) {
        if (!nonces.remove(String.valueOf(q.p("nonce")))) return ok(err(0, "Invalid nonce"));
        String email = q.p("email"), mobile = phone(q.p("te_user_mobile"));
        if (!validEmail(email)) return ok(err(478, "Incorrect email"));
        if (mobile.length() < 7) return ok(err(480, "Invalid mobile number"));
        User old = byLogin(email);
        if (old != null && old.verified) return ok(err(registeredAs(old.auth), "Already registered (" + old.auth + ")"));
        if (old != null) users.remove(old.id); // an unfinished sign-up starts again
        deleted.remove(email.toLowerCase());
        User u = new User();
        u.id = nextUser++; u.email = email; u.username = q.p("username") != null ? q.p("username") : email; u.pass = q.p("user_pass");
        u.first = q.p("first_name"); u.last = q.p("last_name"); u.auth = q.p("auth_type") != null ? q.p("auth_type") : "native";
        u.mobile = mobile; u.lang = q.p("preferred_language"); u.lat = d(q.p("latitude")); u.lng = d(q.p("longitude"));
        if (q.p("device_id") != null) u.devices.add(q.p("device_id"));
        users.put(u.id, u);
        sendOtp(u, "sms");
        return ok(m("status", "ok", "user_id", u.id, "cookie", cookie(u)));
    }

    static Reply verifyOtp(Req q) {
        User u = q.p("user_id") != null ? byId(q.p("user_id")) : byLogin(q.p("user_email"));
        if (u == null) return ok(err(478, "Unknown user"));
        if (u.otp == null || !u.otp.equals(q.p("otp"))) return ok(err(458, "Incorrect code"));
        u.otp = null; u.verified = true;
        if (q.p("device_id") != null) u.devices.add(q.p("device_id"));
        if (u.pendingMobile != null) { u.mobile = u.pendingMobile; u.pendingMobile = null; }
        return ok(m("status", "ok"));
    }

    /** resend_otp (a new code by SMS, to a new number if one is given) and make_call (the code read out by a call). */
    static Reply resendOtp(Req q) {
        User u = byLogin(q.p("user_email"));
        if (u == null) return ok(err(478, "Unknown email"));
        String mobile = phone(q.p("te_user_mobile"));
        if (q.p("te_user_mobile") != null && mobile.length() < 7) return ok(err(480, "Invalid mobile number"));
        if (mobile.length() >= 7 && !samePhone(mobile, u.mobile)) u.pendingMobile = mobile;
        sendOtp(u, q.path.endsWith("make_call") ? "call" : "sms");
        return ok(m("status", "ok"));
    }

    static Reply activate(Req q) {
        User u = byId(q.p("user_id"));
        if (u == null) return ok(err(484, "User not found"));
        if (!u.verified) return ok(err(458, "Phone number not verified"));
        if (!"true".equals(q.p("terms_agreed")) || !"true".equals(q.p("privacy_policy_agreed"))) return ok(err(0, "Terms and privacy policy must be accepted"));
        u.active = true;
        if (q.p("city") != null) u.city = q.p("city");
        if (q.p("state") != null) u.state = q.p("state");
        if (q.p("country") != null) u.country = q.p("country");
        if (q.p("device_id") != null) u.devices.add(q.p("device_id"));
        return ok(m("status", "ok", "user_id", u.id, "cookie", cookie(u)));
    }

    /** Native log-ins check the password (5 misses lock until a reset); Google and Facebook tokens are not checkable here. */
    static Reply login(Req q) {
        User u = byLogin(q.p("username"));
        String auth = q.p("auth_type") != null ? q.p("auth_type") : "native", device = q.p("device_id");
        if (u == null) return ok(err(484, "User not found"));
        if (!auth.equalsIgnoreCase(u.auth)) return ok(err(registeredAs(u.auth), "Registered with " + u.auth));
        if ("native".equals(u.auth)) {
            if (u.failed >= 5) return ok(err(497, "Too many attempts; reset your password"));
            if (!String.valueOf(u.pass).equals(q.p.get("password"))) { u.failed++; return ok(err(u.failed >= 5 ? 497 : 483, "Incorrect password")); }
        }
        u.failed = 0;
        if (!u.verified || device == null || !u.devices.contains(device)) return ok(err(457, "New device: verify your phone number"));
        if (!u.active) return ok(err(0, "Accept the terms to activate the account"));
        Map<String, Object> r = profile(u);
        r.putAll(m("status", "ok", "device_id", device, "cookie", cookie(u), "user_subscriptions", subscriptions(u, device)));
        return ok(r);
    }

    static Reply retrievePassword(Req q) {
        User u = byLogin(q.p("user_login"));
        if (u == null) return ok(err(478, "Unknown email"));
        if ("facebook".equals(u.auth)) return ok(err(491, "Facebook account"));
        if ("google".equals(u.auth)) return ok(err(492, "Google account"));
        u.pass = u.newPass = token(4);
        u.failed = 0;
        if (verbose) System.out.println("new password (no mail can be sent from here) for " + u.email + ": " + u.newPass);
        return ok(m("status", "ok", "msg", "A new password was sent to " + u.email + "."));
    }

    static Reply deleteUser(Req q) {
        User u = byId(q.p("uid"));
        if (u == null) return ok(m("status", "error", "success", false, "error", "User not found"));
        users.remove(u.id);
        cookies.values().removeIf(id -> id == u.id);
        deleted.add(u.email.toLowerCase());
        return ok(m("status", "ok", "success", true));
    }

    /** The session of cookie-carrying calls: null when the cookie is missing (499) or not known (498). */
    static User session(Req q) { Long id = q.p("cookie") == null ? null : cookies.get(q.p("cookie")); return id == null ? null : users.get(id); }

    static Reply noSession(Req q) { return ok(q.p("cookie") == null ? err(499, "Missing cookie") : err(498, "Invalid cookie")); }

    /** update_user_data (profile; a new phone asks for an OTP first, code 456) and update_user_profile (hearing profile). */
    static Reply updateProfile(Req q) {
        User u = session(q);
        if (u == null) return noSession(q);
        boolean emailChanged = false;
        if (q.path.endsWith("update_user_profile")) {
            for (String f : new String[]{"f_375", "f_750", "f_1250", "f_2250", "f_4500"}) u.hearing.put(f, q.p(f));
        } else {
            String email = q.p("email"), mobile = phone(q.p("te_user_mobile"));
            emailChanged = email != null && !email.equalsIgnoreCase(u.email);
            if (emailChanged && !validEmail(email)) return ok(err(478, "Incorrect email"));
            if (emailChanged && byLogin(email) != null) return ok(err(449, "Email already in use"));
            if (mobile.length() > 0 && !samePhone(mobile, u.mobile)) {
                if (mobile.length() < 7) return ok(err(480, "Invalid mobile number"));
                u.pendingMobile = mobile;
                sendOtp(u, "sms");
                return ok(err(456, "Verify the new phone number"));
            }
            if (emailChanged) { if (u.username.equalsIgnoreCase(u.email)) u.username = email; u.email = email; }
            if (q.p("first_name") != null) u.first = q.p("first_name");
            if (q.p("last_name") != null) u.last = q.p("last_name");
            if (q.p("preferred_language") != null) u.lang = q.p("preferred_language");
            if (q.p("country") != null) u.country = q.p("country");
            if (q.p("state") != null) u.state = q.p("state");
            if (q.p("city") != null) u.city = q.p("city");
            if (q.p("info_share_consent") != null) u.consent = (int) l(q.p("info_share_consent"));
            if (q.p("latitude") != null && q.p("longitude") != null) { u.lat = d(q.p("latitude")); u.lng = d(q.p("longitude")); }
        }
        return ok(m("status", "ok", "email_updated", emailChanged ? "ok" : "no", "user_profile", profile(u), "user_subscriptions", subscriptions(u, null)));
    }

    static Reply preferredLanguage(Req q) {
        User u = byLogin(q.h.getFirst("user"));
        if (u == null) return ok(err(495, "Unknown user"));
        if (q.p("preferred_language") != null) u.lang = q.p("preferred_language");
        return ok(m("status", "ok", "email_updated", "no", "user_profile", profile(u), "user_subscriptions", subscriptions(u, null)));
    }

    static Reply dnd(Req q) {
        User u = byLogin(q.p("email"));
        if (u == null) return ok(m("status", "error", "success", false, "error", "Unknown email"));
        u.call = !"1".equals(q.p("call_dnd")); u.mail = !"1".equals(q.p("email_dnd")); u.sms = !"1".equals(q.p("sms_dnd")); u.notify = !"1".equals(q.p("notify_dnd"));
        return ok(m("status", "ok", "success", true));
    }

    // ---------------------------------------------------------------- places

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** The places or theaters (lat, lng) within withinKm of the point, nearest first. */
    static List<Map<String, Object>> near(List<Map<String, Object>> all, double lat, double lng, double withinKm) {
        List<Map<String, Object>> r = new ArrayList<>(all);
        r.removeIf(p -> km(lat, lng, d(p.get("lat")), d(p.get("lng"))) > withinKm);
        r.sort(Comparator.comparingDouble(p -> km(lat, lng, d(p.get("lat")), d(p.get("lng")))));
        return r;
    }

    static Reply geographic(Req q) {
        List<Map<String, Object>> ps = near(L(data, "places"), d(q.p("latitude")), d(q.p("longitude")), 100);
        if (ps.isEmpty()) return ok(err(601, "No city near this place"));
        Map<String, Object> p = ps.get(0);
        return ok(m("status", "ok", "city", s(p, "city"), "state", s(p, "state"), "country", s(p, "country")));
    }

    static Reply states(Req q) {
        Map<String, List<String>> byState = new LinkedHashMap<>();
        for (Map<String, Object> p : L(data, "places"))
            if (q.p("country") == null || q.p("country").equalsIgnoreCase(s(p, "country"))) byState.computeIfAbsent(s(p, "state"), k -> new ArrayList<>()).add(s(p, "city"));
        List<Object> states = new ArrayList<>();
        byState.forEach((k, v) -> states.add(m("name", k, "cities", v)));
        return ok(m("status", "ok", "states", states));
    }

    /** Google's Places autocomplete, Geocoding and nearby search (theaters), answered from data.json. */
    static Reply google(Req q) {
        if (q.p("key") == null) return ok(m("status", "REQUEST_DENIED", "error_message", "You must use an API key.", "results", List.of()));
        List<Object> out = new ArrayList<>();
        if (q.path.contains("autocomplete")) {
            String in = String.valueOf(q.p("input")).toLowerCase();
            for (Map<String, Object> p : L(data, "places"))
                if (s(p, "description").toLowerCase().contains(in)) out.add(m("description", s(p, "description"), "place_id", s(p, "place_id")));
            return ok(m("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", out));
        }
        if (q.path.contains("geocode")) {
            String a = String.valueOf(q.p("address")).toLowerCase();
            for (Map<String, Object> p : L(data, "places"))
                if (a.contains(s(p, "city").toLowerCase()) || s(p, "description").toLowerCase().contains(a))
                    out.add(m("formatted_address", s(p, "description"), "place_id", s(p, "place_id"), "geometry", m("location", m("lat", d(p.get("lat")), "lng", d(p.get("lng"))))));
            return ok(m("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out.isEmpty() ? out : out.subList(0, 1)));
        }
        String[] at = String.valueOf(q.p("location")).split(",");
        double lat = at.length == 2 ? d(at[0]) : 0, lng = at.length == 2 ? d(at[1]) : 0;
        for (Map<String, Object> t : near(L(data, "theaters"), lat, lng, 50))
            out.add(m("name", s(t, "title"), "place_id", "th-" + l(t.get("id")), "vicinity", s(t, "address"), "types", List.of("movie_theater"),
                    "geometry", m("location", m("lat", d(t.get("lat")), "lng", d(t.get("lng"))))));
        return ok(m("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out));
    }

    // ---------------------------------------------------------------- catalogue

    static Map<String, Object> movie(long id) {
        for (Map<String, Object> mv : L(data, "movies")) if (l(mv.get("id")) == id) return mv;
        return null;
    }

    static String label(String code) {
        for (Map<String, Object> lg : L(data, "languages")) if (code.equals(s(lg, "code"))) return s(lg, "label");
        return code;
    }

    static List<Map<String, Object>> comments(long movie) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> c : records.getOrDefault("comments", List.of())) if (l(c.get("movie")) == movie) r.add(c);
        return r;
    }

    /** The get_theater_movies reply: theaters within radius_km of the given point and what they show today, gzipped always. */
    static Reply catalogue(Req q) throws IOException {
        double lat = d(q.p("latitude")), lng = d(q.p("longitude"));
        Map<String, Object> r;
        if (q.p("xuid") != null && deleted.contains(q.p("xuid").toLowerCase())) {
            r = m("status", "logout", "error", "This account was deleted");
        } else {
            Set<Long> ids = new HashSet<>();
            List<Object> theaters = new ArrayList<>(), movies = new ArrayList<>();
            for (Map<String, Object> t : near(L(data, "theaters"), lat, lng, d(data.get("radius_km")))) {
                ids.add(l(t.get("id")));
                theaters.add(m("id", l(t.get("id")), "title", s(t, "title"), "thumbnail_images", thumb("/media/img/theater-" + l(t.get("id")) + ".png", 96, 64),
                        "custom_fields", m("formatted_address", s(t, "address"), "is_anywhere", false,
                                "geo-coordinates", m("lat", String.valueOf(t.get("lat")), "lng", String.valueOf(t.get("lng"))))));
            }
            for (Map<String, Object> mv : L(data, "movies")) { Map<String, Object> j = movieJson(mv, ids); if (j != null) movies.add(j); }
            r = m("status", "ok", "count", movies.size(), "theaters", theaters, "movies", movies, "configs", data.get("config"));
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bo)) { z.write(js(r).getBytes(UTF_8)); }
        Reply rep = new Reply(200, "application/json; charset=utf-8", bo.toByteArray());
        rep.hdr.put("Content-Encoding", "gzip");
        return rep;
    }

    static Reply metadata(Req q) {
        List<Object> movies = new ArrayList<>();
        for (String id : String.valueOf(q.p("movies")).split(",")) {
            Map<String, Object> mv = id.trim().matches("\\d+") ? movie(Long.parseLong(id.trim())) : null;
            if (mv != null) movies.add(movieJson(mv, null));
        }
        return ok(m("status", "ok", "count", movies.size(), "movies", movies));
    }

    static Map<String, Object> thumb(String path, int w, int h) { return m("full", m("url", media + path, "width", w, "height", h)); }

    /** One movie as the app's MoviePost reads it; null when it plays at none of the given theaters (null = all). */
    static Map<String, Object> movieJson(Map<String, Object> mv, Set<Long> theaters) {
        long id = l(mv.get("id"));
        List<Object> showtimes = new ArrayList<>();
        shows.get(id).forEach((t, times) -> { if (theaters == null || theaters.contains(t)) showtimes.add(m("theater_id", t, "showtime", times)); });
        if (showtimes.isEmpty() && theaters != null) return null;
        Map<String, Object> cf = new LinkedHashMap<>();
        for (String k : new String[]{"release_date", "duration", "genre", "mpaa_rating", "director", "cast", "synopsis", "es_synopsis", "price",
                "primary_language", "primary_language_label", "sync_time", "max_sync_peak", "initial_strictness", "initial_sync_time", "initial_duration"})
            cf.put(k, mv.get(k));
        List<Map<String, Object>> cs = comments(id);
        double sum = 0; int rated = 0;
        for (Map<String, Object> c : cs) if (s(c, "rating") != null && s(c, "rating").matches("\\d+") && l(s(c, "rating")) > 0) { sum += l(s(c, "rating")); rated++; }
        cf.put("user_rating", rated == 0 ? s(mv, "user_rating") : String.format(java.util.Locale.US, "%.1f", sum / rated));
        cf.put("pre_book", Boolean.TRUE.equals(mv.get("pre_book")));
        cf.put("one_time_use", !Boolean.FALSE.equals(mv.get("one_time_use")));
        cf.put("redirect", "");
        cf.put("primary_language_audio_track_index", media + "/media/" + id + "/index.fpi");
        List<Object> tracks = new ArrayList<>();
        for (Object o : (List<?>) mv.get("tracks")) {
            String lang = (String) o, base = media + "/media/" + id + "/" + lang;
            tracks.add(m("language", lang, "language_label", label(lang), "track", base + ".mp3", "subtitles", base + ".srt", "assistive_listening_track", "",
                    "descriptive_audio", files.containsKey("/media/" + id + "/" + lang + "-desc.mp3") ? base + "-desc.mp3" : "", "descriptive_assistive_listening_track", ""));
        }
        cf.put("audio_tracks", tracks);
        cf.put("showtimes", showtimes);
        cf.put("wrong_sync_params", mv.get("wrong_sync") == null ? List.of() : mv.get("wrong_sync"));
        cf.put("warning_message", mv.get("warning") == null ? List.of() : List.of(mv.get("warning")));
        List<Object> cast = new ArrayList<>(), photos = new ArrayList<>();
        int i = 0;
        for (Object name : (List<?>) mv.get("cast_members")) { i++; cast.add(m("name", name, "picture", media + "/media/img/cast-" + id + "-" + i + ".png", "index", i)); }
        for (i = 1; i <= l(mv.get("photos")); i++) photos.add(m("photo_id", id * 100 + i, "lang", "en", "photo", media + "/media/img/photo-" + id + "-" + i + ".png", "index", i));
        cf.put("cast_members", cast);
        cf.put("movie_photos", photos);
        cf.put("trailers", mv.get("trailers") == null ? List.of() : mv.get("trailers"));
        return m("id", id, "title", s(mv, "title"), "comment_count", cs.size(), "comments", cs, "thumbnail_images", thumb("/media/img/poster-" + id + ".png", 120, 180), "custom_fields", cf);
    }

    static Reply posts(Req q) {
        List<Object> posts = new ArrayList<>();
        if ("faqs".equals(q.p("post_type"))) {
            int i = 0;
            for (Map<String, Object> f : L(data, "faqs")) {
                i++;
                if (q.p("meta_value") == null || q.p("meta_value").equalsIgnoreCase(s(f, "lang")))
                    posts.add(m("id", 600 + i, "type", "faqs", "title", s(f, "q"), "custom_fields", m("answer", s(f, "a"), "lang", s(f, "lang"))));
            }
        } else if ("subscription".equals(q.p("post_type"))) {
            for (Map<String, Object> sp : L(data, "subscriptions")) {
                Map<String, Object> cf = new LinkedHashMap<>(sp);
                cf.remove("id"); cf.remove("title");
                posts.add(m("id", l(sp.get("id")), "type", "subscription", "title", s(sp, "title"), "custom_fields", cf));
            }
        }
        return ok(m("status", "ok", "count", posts.size(), "posts", posts));
    }

    static Reply postComment(Req q) {
        User u = session(q);
        if (u == null) return noSession(q);
        long movie = l(q.p("post_id"));
        String rating = q.p("rating"), content = q.p("content");
        if (movie(movie) == null) return ok(err(0, "Unknown movie"));
        if ((rating == null || !rating.matches("\\d+") || l(rating) > 10) && content == null) return ok(err(0, "A rating from 1 to 10 or a review is needed"));
        long id = nextComment++;
        records.getOrDefault("comments", new ArrayList<>()).removeIf(c -> l(c.get("movie")) == movie && u.email.equals(c.get("name"))); // one comment a user and movie
        record("comments", m("id", id, "movie", movie, "name", u.email, "rating", rating == null ? "0" : rating, "content", content == null ? "" : content,
                "date", LocalDateTime.now().format(SHOW), "author", m("first_name", u.first, "last_name", u.last)));
        return ok(m("status", "ok", "comment_id", id));
    }

    // ---------------------------------------------------------------- billing, statuses, pre-books, surveys

    static Reply checkPayment(Req q) {
        User u = byId(q.p("user_id"));
        Map<String, Object> mv = movie(l(q.p("movie_id")));
        if (u == null || mv == null) return ok(m("status", "error", "success", false, "error", u == null ? "Unknown user" : "Unknown movie"));
        boolean free = d(mv.get("price")) <= 0;
        return ok(m("status", "ok", "success", free || u.paid, "user_subscriptions", subscriptions(u, q.p("device_id"))));
    }

    static final Set<String> STATUSES = Set.of("is_downloaded", "is_watched", "is_complete", "is_sync_fail", "is_cancel", "is_pause");

    static Reply movieStatus(Req q) {
        if (byId(q.p("user_id")) == null || movie(l(q.p("movie_id"))) == null || !STATUSES.contains(String.valueOf(q.p("movie_status"))))
            return ok(m("status", "error", "success", false, "error", "Unknown user, movie or status"));
        record("statuses", params(q));
        return ok(m("status", "ok", "success", true));
    }

    static Reply prebook(Req q) {
        Map<String, Object> mv = movie(l(q.p("movie_id")));
        if (byId(q.p("user_id")) == null || mv == null) return ok(m("status", "error", "error", "Unknown user or movie"));
        if (!Boolean.TRUE.equals(mv.get("pre_book"))) return ok(m("status", "error", "error", "This movie is out; download it instead"));
        record("prebooks", params(q));
        return ok(m("status", "ok"));
    }

    static boolean answered(long user, long movie) {
        for (Map<String, Object> a : records.getOrDefault("surveys", List.of()))
            if (l(a.get("user_id")) == user && l(a.get("movie_id")) == movie) return true;
        return false;
    }

    static Reply survey(Req q) {
        long movie = l(q.p("movie_id"));
        if (byId(q.p("user_id")) == null || movie(movie) == null) return ok(m("status", "error", "error", "Unknown user or movie"));
        if (answered(l(q.p("user_id")), movie)) return ok(m("status", "error", "error", "Survey already answered"));
        Map<String, Object> sv = new LinkedHashMap<>(M(data, "survey"));
        sv.put("movie_id", movie);
        return ok(m("status", "ok", "survey", sv));
    }

    static Reply surveyAnswer(Req q) {
        Map<String, Object> a;
        try { a = cast(new Json(String.valueOf(q.p("response"))).value()); } catch (RuntimeException e) { return ok(m("status", "error", "error", "Unreadable response")); }
        if (l(a.get("survey_id")) != l(M(data, "survey").get("survey_id")) || byId(String.valueOf(a.get("user_id"))) == null || !(a.get("answers") instanceof List))
            return ok(m("status", "error", "error", "Unknown survey or user"));
        a.put("time", System.currentTimeMillis());
        record("surveys", a);
        return ok(m("status", "ok"));
    }

    static Reply upload(Req q) {
        byte[] f = q.parts.get("recorded_file");
        if (f == null) return ok(m("status", "error", "error", "No recorded_file part"));
        Map<String, Object> r = params(q);
        r.putAll(m("recorded_file", q.p("recorded_file"), "size", f.length, "md5", md5(f)));
        record("uploads", r);
        return ok(m("status", "ok", "success", true));
    }

    // ---------------------------------------------------------------- media URLs

    static String sig(String path, long exp) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        return hex(mac.doFinal((path + "|" + exp).getBytes(UTF_8)));
    }

    static boolean signedOk(Req q) throws Exception {
        String exp = q.p("exp"), sig = q.p("sig");
        return exp != null && sig != null && exp.matches("\\d+") && Long.parseLong(exp) > System.currentTimeMillis() / 1000
                && MessageDigest.isEqual(sig.getBytes(UTF_8), sig(q.path, Long.parseLong(exp)).getBytes(UTF_8));
    }

    /** getValidUrl: authorises one file for the user of the 'user' header and answers Base64(AES-CBC(JSON)). */
    static Reply validUrl(Req q) throws Exception {
        Map<String, Object> r = authorise(q);
        return text("text/plain; charset=utf-8", Base64.getEncoder().encodeToString(aes(URL_KEY, URL_IV, js(r).getBytes(UTF_8))));
    }

    static Map<String, Object> authorise(Req q) throws Exception {
        User u = byLogin(q.h.getFirst("user"));
        if (u == null) return err(495, "Unknown user");
        String url = q.p("file_url"), type = q.p("file_type");
        URI uri;
        try { uri = URI.create(String.valueOf(url).replace("\\", "")); } catch (IllegalArgumentException e) { uri = URI.create("/"); }
        Blob b = files.get(String.valueOf(uri.getPath()));
        Map<String, Object> mv = b == null ? null : movie(b.movie);
        String no = b == null || !b.signed ? "No such file" : !b.kind.equals(type) ? "Not a " + type + " file"
                : q.p("theater_id") != null && !shows.get(b.movie).containsKey(l(q.p("theater_id"))) ? "The movie does not play at this theater"
                : "audio_track".equals(type) && l(q.p("movie_id")) != b.movie ? "The track is of another movie"
                : "audio_track".equals(type) && d(mv.get("price")) > 0 && !u.paid ? "Payment required" : null;
        if (no != null) return m("status", "ok", "success", false, "error", no);
        long exp = System.currentTimeMillis() / 1000 + 6 * 3600;
        Map<String, Object> r = m("status", "ok", "success", true, "new_url", uri.getScheme() + "://" + uri.getRawAuthority() + b.path + "?exp=" + exp + "&sig=" + sig(b.path, exp),
                "checksum", b.md5, "file_meta", m("ext", b.path.substring(b.path.lastIndexOf('.') + 1)), "is_survey_mandatory", false);
        if ("audio_track".equals(type)) {
            r.put("is_survey_mandatory", Boolean.TRUE.equals(mv.get("survey_mandatory")) && !answered(u.id, b.movie));
            for (Map<String, Object> lg : L(data, "languages"))
                if (s(lg, "code").equals(b.lang)) r.put("syncing_voice", "https://admin-dev.app-backend.example" + voicePath(s(lg, "voice")));
        }
        return r;
    }

    static byte[] aes(String key, String iv, byte[] in) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(ISO_8859_1), "AES"), new IvParameterSpec(iv.getBytes(ISO_8859_1)));
            return c.doFinal(in);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- ads

    static List<Map<String, Object>> liveAds(int category) {
        String today = LocalDate.now().format(DAY);
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> a : L(data, "ads"))
            if ((category == 0 || l(a.get("ad_category")) == category) && s(a, "start_date").compareTo(today) <= 0 && s(a, "end_date").compareTo(today) >= 0) r.add(a);
        return r;
    }

    static Reply manifest() {
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> a : liveAds(0)) { Map<String, Object> j = new LinkedHashMap<>(a); j.put("media_url", media + "/media/img/ad-" + l(a.get("ad_id")) + ".png"); ads.add(j); }
        return ok(m("status", "ok", "payload", m("count", m("banner", liveAds(1).size(), "interstitial", liveAds(2).size()), "ads", ads)));
    }

    static Reply oldAds() {
        List<Object> posts = new ArrayList<>();
        for (Map<String, Object> a : liveAds(0))
            posts.add(m("id", l(a.get("ad_id")), "title", s(a, "post_title"), "custom_fields", m("ad_url", s(a, "ad_url"), "ad_type", String.valueOf(a.get("ad_type")),
                    "frequency", String.valueOf(a.get("frequency")), "start_date", s(a, "start_date"), "end_date", s(a, "end_date"), "company_name", s(a, "company_name"),
                    "ad_message", s(a, "ad_message"), "is_active", true, "media_file", m("url", media + "/media/img/ad-" + l(a.get("ad_id")) + ".png"))));
        return ok(m("status", "ok", "count", posts.size(), "posts", posts));
    }

    /** The banner (ad_index-th live banner) and interstitial web pages that the app's WebViews load. */
    static Reply adPage(Req q) {
        List<Map<String, Object>> ads = liveAds(q.path.endsWith("banner") ? 1 : 2);
        if (ads.isEmpty()) return new Reply(204, "text/html", new byte[0]);
        Map<String, Object> a = ads.get((int) (Math.abs(l(q.p("ad_index"))) % ads.size()));
        record("impressions", params(q));
        return text("text/html; charset=utf-8", "<html><body style=\"margin:0\"><a href=\"" + s(a, "ad_url") + "\"><img alt=\"" + s(a, "post_title")
                + "\" style=\"width:100%\" src=\"" + media + "/media/img/ad-" + l(a.get("ad_id")) + ".png\"></a></body></html>");
    }

    // ---------------------------------------------------------------- small helpers and JSON

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) { return (T) o; }

    static String s(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? null : String.valueOf(v); }

    static Map<String, Object> M(Map<String, Object> m, String k) { return cast(m.get(k)); }

    static List<Map<String, Object>> L(Map<String, Object> m, String k) { return m.get(k) == null ? List.of() : cast(m.get(k)); }

    static long l(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return o == null ? 0 : (long) Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
    }

    static double d(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return o == null ? 0 : Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
    }

    static String hex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }

    static String md5(byte[] b) {
        try { return hex(MessageDigest.getInstance("MD5").digest(b)); } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String js(Object o) { StringBuilder sb = new StringBuilder(); write(sb, o); return sb.toString(); }

    static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            int i = 0;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { if (i++ > 0) sb.append(','); write(sb, String.valueOf(e.getKey())); sb.append(':'); write(sb, e.getValue()); }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            int i = 0;
            for (Object e : (Collection<?>) o) { if (i++ > 0) sb.append(','); write(sb, e); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(o).toCharArray())
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            sb.append('"');
        }
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays Lists, integers Longs, other numbers Doubles. */
    static final class Json {
        final String s; int i;

        Json(String s) { this.s = s; }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    String k = (String) value(); ws();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                    m.put(k, value()); ws();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) { l.add(value()); ws(); if (s.charAt(i++) == ']') return l; }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char x; (x = s.charAt(i++)) != '"'; ) {
                    if (x != '\\') { b.append(x); continue; }
                    x = s.charAt(i++);
                    if (x == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    else b.append(x == 'n' ? '\n' : x == 't' ? '\t' : x == 'r' ? '\r' : x == 'b' ? '\b' : x == 'f' ? '\f' : x);
                }
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
            int j = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(j, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON value expected at " + j);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }
    }
}
