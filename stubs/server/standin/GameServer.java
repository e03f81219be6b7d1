/*
 * Stand-in for the game's servers (the SDK API, its sign-in and purchase pages, the game event
 * API, the ad server and the OBB download server), which are not rebuilt. One in-process server,
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; the code's *.example host names reach it
 * through the hosts file given to the JVM (stubs/hosts). It keeps its state in memory and is
 * written from the calls in this app: users, session keys that change on each answer, missions,
 * items, the server version, the event flag, the current ad image and the OBB files' folder.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    /** Result codes sent in the result header, as the app reads them. */
    public static final int OK = 0, NON_MEMBER = -1, UNPAID = -2, NOT_LOGGED_IN = -3, NO_ITEM = -4;
    static final String RESULT_HEADER = "X-Spw-Result";
    static final String RESULT_URL = "spwsdk://result";

    public static class User {
        public final String name, password;
        public String nick;
        public int lives;
        public boolean member, paid;
        /** Cleared mission id -> date. */
        public final Map<String, String> missions = new LinkedHashMap<>();
        /** Bought item id -> count. */
        public final Map<Integer, Integer> items = new LinkedHashMap<>();

        User(String name, String password, String nick, int lives, boolean member) {
            this.name = name;
            this.password = password;
            this.nick = nick;
            this.lives = lives;
            this.member = member;
        }
    }

    private static GameServer instance;

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    /** Item id -> {price, name, content}. */
    public final Map<Integer, String[]> itemPrices = new LinkedHashMap<>();
    /** Requests to the collect API, the event score API, the ad image and OBB downloads, in order. */
    public final List<String> log = new ArrayList<>();
    public String version = "1.0.0";
    public String updateUrl = "http://www.vendor.example/spsp/update/";
    public boolean forceUpdate;
    public boolean event;
    public String adName = "";
    public byte[] adImage = new byte[0];
    public File obbDir;
    /** Milliseconds every answer waits (a slow server). */
    public volatile int delay;
    /** When not 0, every answer has this HTTP status and no body (a failing server). */
    public volatile int status;
    /** False: the download server ignores Range and sends the whole file. */
    public volatile boolean ranges = true;
    private final List<HttpServer> servers = new ArrayList<>();

    /** The one server of this JVM, started on first use. */
    public static synchronized GameServer get() throws Exception {
        if (instance == null) {
            instance = new GameServer();
            instance.start();
        }
        return instance;
    }

    /** Forgets all state (between tests). */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        itemPrices.clear();
        log.clear();
        version = "1.0.0";
        forceUpdate = false;
        event = false;
        adName = "";
        adImage = new byte[0];
        obbDir = null;
        delay = 0;
        status = 0;
        ranges = true;
    }

    public synchronized User addUser(String name, String password, String nick, int lives, boolean member) {
        User u = new User(name, password, nick, lives, member);
        users.put(name, u);
        return u;
    }

    /** Signs the user in as the sign-in page does and returns the session key. */
    public synchronized String login(String name) {
        String skey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(skey, users.get(name));
        return skey;
    }

    /** Stops listening (the server is down); start() listens again with the same state. */
    public synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    public synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Robolectric puts Conscrypt first among the providers; the JDK's own TLS server does not
        // work with it, so the server's context is Conscrypt's too.
        SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            servers.add(s);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (delay > 0) Thread.sleep(delay);
            if (status != 0) {
                send(ex, status, new byte[0], "text/plain");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.contains("/dl/")) {
                obb(ex, path.substring(path.indexOf("/dl/") + 4));
            } else if (path.contains("/archive/adv/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                log.add("adv " + name);
                send(ex, 200, adName.equals(name) ? adImage : new byte[0], "image/jpeg");
            } else if (path.contains("/sdk/auth/")) {
                signIn(ex, form);
            } else if (path.contains("/sdk/buyitem/")) {
                String[] parts = path.substring(path.indexOf("/buyitem/") + 9).split("/");
                purchase(ex, parts[0], Integer.parseInt(parts[1]), form);
            } else {
                String api = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
                if (path.contains("/collect/")) api = "collect/" + api;
                JSONObject reply;
                int code;
                synchronized (this) {
                    reply = new JSONObject();
                    code = api(api, form, reply);
                }
                ex.getResponseHeaders().set(RESULT_HEADER, String.valueOf(code));
                send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** The JSON APIs: fills the reply and returns the result code. */
    private int api(String api, Map<String, String> form, JSONObject reply) throws Exception {
        String skey = form.getOrDefault("skey", "");
        if (api.startsWith("collect/")) {
            log.add(api + " " + skey);
            reply.put("skey", skey);
            return OK;
        }
        User user = sessions.get(skey);
        if (user == null) return NOT_LOGGED_IN;
        // The game event API checks the key and keeps it; the other APIs answer with a new one.
        if (api.equals("checkDate")) {
            reply.put("date", event ? "1" : "0");
            return OK;
        }
        if (api.equals("insertBall")) {
            log.add("insertBall " + form.get("dedama") + " " + form.get("region"));
            reply.put("skey", skey).put("usid", user.name).put("region", form.get("region")).put("dedama", form.get("dedama"));
            return OK;
        }
        sessions.remove(skey);
        if (api.equals("logout")) return OK;
        // A new key with each answer; after an error the old one stays valid.
        String next = login(user.name);
        reply.put("skey", next);
        int code = answer(api, user, form, reply);
        if (code != OK) {
            sessions.remove(next);
            sessions.put(skey, user);
        }
        return code;
    }

    private int answer(String api, User user, Map<String, String> form, JSONObject reply) throws Exception {
        switch (api) {
            case "getuprof":
                if (!user.member) return NON_MEMBER;
                reply.put("nick", user.nick).put("liv", String.valueOf(user.lives));
                return OK;
            case "getversionup":
                reply.put("up", forceUpdate ? 1 : 0).put("ver", version).put("url", updateUrl);
                return OK;
            case "putmission": {
                String when = String.valueOf(System.currentTimeMillis() / 1000);
                JSONArray satisfied = new JSONArray();
                for (String id : form.getOrDefault("missions", "").trim().split(" +")) {
                    if (id.isEmpty() || user.missions.containsKey(id)) continue;
                    user.missions.put(id, when);
                    satisfied.put(new JSONObject().put("when", when).put("itid", id)
                            .put("mime", "").put("name", "mission " + id).put("info", ""));
                }
                reply.put("when", when).put("satisfies", satisfied);
                return OK;
            }
            case "listmiss": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> m : user.missions.entrySet()) {
                    list.put(new JSONObject().put("when", m.getValue()).put("msid", m.getKey()));
                }
                reply.put("missions", list);
                return OK;
            }
            case "clearmiss":
                user.missions.clear();
                return OK;
            case "listbuyitem": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Integer> i : user.items.entrySet()) {
                    list.put(new JSONObject().put("bitid", i.getKey()).put("count", i.getValue()));
                }
                reply.put("buyitems", list);
                return OK;
            }
            case "listitemprice": {
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String[]> i : itemPrices.entrySet()) {
                    list.put(new JSONObject().put("bitid", i.getKey()).put("price", i.getValue()[0])
                            .put("name", i.getValue()[1]).put("content", i.getValue()[2]));
                }
                reply.put("buyitems", list);
                return OK;
            }
            case "decbuyitem": {
                int id = Integer.parseInt(form.get("bitid"));
                int count = user.items.getOrDefault(id, 0);
                if (count == 0) return NO_ITEM;
                user.items.put(id, count - 1);
                reply.put("bitid", id).put("count", count - 1);
                return OK;
            }
            case "clearitem":
                user.items.remove(Integer.parseInt(form.get("bitid")));
                return OK;
            case "getArc_img":
                reply.put("imgname", adName);
                return OK;
            default:
                return NOT_LOGGED_IN;
        }
    }

    /** The sign-in page: a form, then on to the result URL. */
    private void signIn(HttpExchange ex, Map<String, String> form) throws IOException {
        String location;
        synchronized (this) {
            User user = users.get(form.get("user"));
            if (!"POST".equals(ex.getRequestMethod()) || user == null || !user.password.equals(form.get("password"))) {
                String page = "<html><body><form method=\"post\">"
                        + (form.containsKey("user") ? "<p>IDまたはパスワードが違います</p>" : "")
                        + "<input name=\"user\"><input name=\"password\" type=\"password\">"
                        + "<input type=\"submit\" value=\"ログイン\"></form></body></html>";
                send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
                return;
            }
            location = user.member
                    ? RESULT_URL + "?SessionKey=" + login(user.name) + "&UserName=" + URLEncoder.encode(user.nick, "UTF-8")
                            + "&LiveIn=" + user.lives
                    : RESULT_URL + "?error=" + NON_MEMBER;
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, new byte[0], "text/html");
    }

    /** The purchase page: a form, then on to the result URL; unpaid unless the user is set paid. */
    private void purchase(HttpExchange ex, String skey, int item, Map<String, String> form) throws IOException {
        String location;
        synchronized (this) {
            if (!"POST".equals(ex.getRequestMethod())) {
                String page = "<html><body><form method=\"post\"><p>item " + item + "</p>"
                        + "<input type=\"submit\" value=\"購入\"></form></body></html>";
                send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
                return;
            }
            User user = sessions.remove(skey);
            if (user == null) {
                location = RESULT_URL + "?error=" + NOT_LOGGED_IN;
            } else if (!user.paid) {
                sessions.put(skey, user);
                location = RESULT_URL + "?error=" + UNPAID;
            } else {
                user.items.put(item, user.items.getOrDefault(item, 0) + 1);
                location = RESULT_URL + "?SessionKey=" + login(user.name);
            }
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, new byte[0], "text/html");
    }

    /** OBB files from obbDir (its path after /dl/): HEAD gives the length, GET with Range the asked part. */
    private void obb(HttpExchange ex, String name) throws IOException {
        File file = obbDir == null ? null : new File(obbDir, name);
        if (file == null || !file.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        long length = file.length();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        long from = 0, to = length - 1;
        String range = ranges ? ex.getRequestHeaders().getFirst("Range") : null;
        synchronized (this) {
            log.add("obb " + (ex instanceof HttpsExchange ? "https " : "http ") + name + " " + range);
        }
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from >= length) {
                send(ex, 416, new byte[0], "text/plain");
                return;
            }
        }
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            long left = to - from + 1;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            // the app went away mid-download
        }
        ex.close();
    }

    /** Makes a sparse file of the given size (no data written), its folder too. */
    public static File sparse(File f, long size) throws IOException {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    /** A plain JPEG image of the given size (an ad image the server can hold). */
    public static byte[] jpeg(int w, int h) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The user's browser: posts the form to the page and returns where it is sent on to. */
    public static String submit(String url, String body) throws IOException {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        con.getResponseCode();
        return con.getHeaderField("Location");
    }
}
