// Stand-in for the app's backend server (tests and the start only); see the class comment.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the API host, the page hosts and the image hosts), for the
 * tests and the start only. It is a JDK HttpServer on 127.0.0.1
 * and a free port that keeps its state in memory and computes every answer from the requests and
 * that state: accounts and cookie sessions, wishes, cherished messages, calendar dates, chats
 * imported from an export file (keyword history and reports are counted from them), analyses that
 * end after two polls, energy spent on reports and added by purchases. Store, toolbox, profile
 * defaults, prices, card texts and the collection come from the small data files in
 * src/test/resources/stubs/. This file holds the server, the sessions and the account endpoints;
 * BackendChat and BackendFeed hold the rest.
 */
public final class BackendStub {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN40DUHK2IYWhIAqraBgZAjlAkAAAAASUVORK5CYII=");
    private static final String COOKIE = "BXTSID";

    private static HttpServer server;
    private static String base;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    static final Set<String> purchaseTokens = new HashSet<>();
    private static String minVersion = "0";
    private static int seq;
    private static long lastMillis;

    /** One account: the user and partner as the app reads them, plus everything stored for them. */
    static final class Account {
        JsonObject user, your, profile = new JsonObject();
        String storedToken;
        final List<JsonObject> wishes = new ArrayList<>(), cherished = new ArrayList<>(),
                cards = new ArrayList<>(), reports = new ArrayList<>(), messages = new ArrayList<>(), moods = new ArrayList<>();
        final Map<String, JsonObject> dates = new HashMap<>();
        final Set<String> analyzedMonths = new HashSet<>(), declinedDays = new HashSet<>();
        final Map<String, String> symbolStarts = new HashMap<>();
        final List<String> registrations = new ArrayList<>();
        boolean calendarTutorialDone;
        String greetedDay;

        String id() { return user.get("id").getAsString(); }
        int energy() { return user.get("energy").getAsInt(); }
        void energy(int e) { user.addProperty("energy", e); }
    }

    /** An error answer: {"result": result} with the given status. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement result;
        Fail(int status, JsonElement result) { super(String.valueOf(result)); this.status = status; this.result = result; }
    }

    /** One request: method, path split after "/api/", query and form parameters, body. */
    static final class Req {
        final String method, path;
        final String[] seg;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        final HttpExchange ex;
        String setCookie;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            seg = path.startsWith("/api/") ? path.substring(5).split("/") : new String[0];
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(method) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                // a bare key is how the client sends a null value
                params.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : dec(pair.substring(eq + 1)));
            }
        }

        String p(String key) { return params.get(key); }

        String seg(int i) { return i < seg.length ? seg[i] : ""; }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    private BackendStub() {
    }

    /**
     * Starts the server once per class loader and points the server setting ("bxt.server") at it.
     * Returns its base, http://127.0.0.1:PORT.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", BackendStub::handle);
            // the OAuth endpoints
            OAuthStub.register(server);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("bxt.server", base);
        return base;
    }

    /** Forgets every account, session and purchase, and the minimum version. */
    public static synchronized void reset() {
        accounts.clear();
        sessions.clear();
        purchaseTokens.clear();
        BackendFeed.analyses.clear();
        minVersion = "0";
    }

    /** Requests whose Version header is older than this get 409 and the update alert. */
    public static synchronized void setMinVersion(String version) {
        minVersion = version;
    }

    /** Rejects every stored token from now on, so /api/me/login answers 406 until a fresh sign-in. */
    public static synchronized void revokeStoredTokens() {
        for (Account a : accounts.values()) {
            a.storedToken = null;
            a.user.add("storedToken", JsonNull.INSTANCE);
        }
    }

    /** Ends every session, so the next call gets 401 and the app logs in again. */
    public static synchronized void endSessions() {
        sessions.clear();
    }

    /**
     * Creates an account for betweenId, as a past sign-up would have, and returns its user JSON
     * as LoginHandler stores it (UserHandler.setUser).
     */
    public static synchronized String seedUser(String betweenId) {
        return newAccount(betweenId, null).user.toString();
    }

    public static synchronized void setEnergy(String userId, int energy) {
        accounts.get(userId).energy(energy);
    }

    public static synchronized int getEnergy(String userId) {
        return accounts.get(userId).energy();
    }

    /** Puts a report on offer for the user, as the operators do: listed in user.reports with its notification. */
    public static synchronized void offerReport(String userId, String type, JsonObject notification) {
        JsonObject user = accounts.get(userId).user;
        if (!user.getAsJsonArray("reports").contains(new com.google.gson.JsonPrimitive(type))) user.getAsJsonArray("reports").add(type);
        setNotification(userId, type, notification);
    }

    /** Whether the user has the notification and it is unread (its dot shows). */
    public static synchronized boolean isNotificationNew(String userId, String key) {
        JsonObject n = accounts.get(userId).user.getAsJsonObject("notifications").getAsJsonObject(key);
        return n != null && !(n.has("read") && n.get("read").getAsBoolean());
    }

    /** Sets one of the user's notifications (a menu dot, a banner, an offer). */
    public static synchronized void setNotification(String userId, String key, JsonObject notification) {
        accounts.get(userId).user.getAsJsonObject("notifications").add(key, notification.deepCopy());
    }

    /** How often the app logged a view of the card (GET .../card/{id}/logging). */
    public static synchronized int cardViews(String userId, String cardId) {
        for (JsonObject c : accounts.get(userId).cards) if (str(c, "id").equals(cardId)) return c.has("views") ? c.get("views").getAsInt() : 0;
        return 0;
    }

    /** The push registration ids the app sent for the user (POST /api/{userId}/notification), oldest first. */
    public static synchronized List<String> registrations(String userId) {
        return new ArrayList<>(accounts.get(userId).registrations);
    }

    /** Imports a chat-export text for the user, as the app's chat upload does. */
    public static synchronized int importChat(String userId, String text) {
        return BackendChat.importChat(accounts.get(userId), text);
    }

    // ---------------------------------------------------------------- plumbing

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Req r = null;
        try {
            r = new Req(ex, readAll(ex.getRequestBody()));
            Object res;
            synchronized (BackendStub.class) {
                res = route(r);
            }
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = "image/png";
            } else if (res instanceof String) {
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JsonObject env = new JsonObject();
                env.add("result", res == null ? JsonNull.INSTANCE : (JsonElement) res);
                out = env.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject env = new JsonObject();
            env.add("result", f.result);
            out = env.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = "{\"result\":\"servererror\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (r != null && r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(Req r) {
        if (r.path.endsWith(".png") || r.path.contains("/photo/")) return PNG;
        if (!r.path.startsWith("/api/")) {
            if (r.path.equals("/update")) return page("Update", "<p>A newer version of the app is available.</p>", "");
            throw fail(404, "notfound");
        }
        String version = r.header("Version");
        if (version != null && older(version, minVersion)) {
            JsonObject update = new JsonObject();
            update.addProperty("message", "Version " + version + " is no longer supported; please update to " + minVersion + ".");
            update.addProperty("updateUrl", base + "/update");
            throw new Fail(409, update);
        }
        if (r.seg(0).equals("me")) return me(r);
        if (r.seg(0).equals("util")) return null;
        Account a = session(r);
        switch (r.seg(1)) {
            case "init": return init(r, a);
            case "delete": return delete(a);
            case "home": return userAndYour(a, new JsonObject());
            case "notification": return notification(r, a);
            case "profile": return profile(r, a);
            case "adult": a.user.addProperty("isAdult", Boolean.parseBoolean(r.p("adult"))); return null;
            case "address": return addressPage(r);
            case "store": return store(r, a);
            case "toolbox": return toolbox(r, a);
            case "notice": return page("Notice", "<p>Notices for " + esc(a.user.get("nickname").getAsString()) + ": none yet.</p>", "");
            case "faq": return page("FAQ", "<p>Questions and answers.</p>", "");
            case "message": case "keyword_history": case "cherished_message": case "calendar":
                return BackendChat.route(r, a);
            default: return BackendFeed.route(r, a);
        }
    }

    // ---------------------------------------------------------------- accounts

    private static Object me(Req r) {
        if (r.seg(1).equals("init") && r.seg(2).equals("start")) {
            JsonObject intro = new JsonObject();
            intro.addProperty("type", accounts.size() % 7);
            intro.addProperty("startId", "start" + (++seq));
            return intro;
        }
        if (!"POST".equals(r.method)) throw fail(404, "notfound");
        String betweenId = r.p("betweenId");
        if (betweenId == null || betweenId.isEmpty()) throw fail(400, "betweenidfalse");
        Account a = byBetweenId(betweenId);
        JsonObject res = new JsonObject();
        if (r.seg(1).equals("login")) {
            if (r.p("storedToken") != null || r.p("accessToken") == null) {
                if (a == null || a.storedToken == null || !a.storedToken.equals(r.p("storedToken"))) {
                    throw fail(406, "storedtokenfalse");
                }
            } else {
                // a login with fresh OAuth tokens after re-authorization: a new stored token
                if (a == null) throw fail(406, "accountfalse");
                issueToken(a);
            }
        } else {
            if (r.p("accessToken") == null || r.p("accessToken").isEmpty()) throw fail(400, "profilefalse");
            if (a == null) {
                a = newAccount(betweenId, r.p("answers"));
                res.add("analysisStatus", BackendFeed.status(BackendFeed.newAnalysis(a, "GINGER", null)));
            } else {
                issueToken(a);
            }
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.id());
        r.setCookie = COOKIE + "=" + sid + "; Path=/; HttpOnly";
        userAndYour(a, res);
        JsonObject prices = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data("catalog.json").getAsJsonObject("prices").entrySet()) {
            prices.add(e.getKey(), e.getValue());
        }
        res.add("prices", prices);
        res.addProperty("cardLogging", true);
        return res;
    }

    static Account newAccount(String betweenId, String answers) {
        JsonObject defaults = data("profile.json");
        Account a = new Account();
        a.user = defaults.getAsJsonObject("user").deepCopy();
        a.your = defaults.getAsJsonObject("your").deepCopy();
        String id = "u" + (accounts.size() + 1);
        a.user.addProperty("id", id);
        a.user.addProperty("betweenId", betweenId);
        a.user.addProperty("createTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        a.user.add("notifications", new JsonObject());
        a.your.addProperty("userId", "y" + id);
        a.your.addProperty("betweenId", "partner-of-" + betweenId);
        if (answers != null) a.profile.addProperty("answers", answers);
        issueToken(a);
        accounts.put(id, a);
        BackendFeed.addCard(a, "USERGUIDE", "GINGER", "Welcome, " + a.user.get("nickname").getAsString() + "! Here is how the app works.", 0);
        return a;
    }

    private static void issueToken(Account a) {
        a.storedToken = "st" + UUID.randomUUID().toString().replace("-", "");
        a.user.addProperty("storedToken", a.storedToken);
    }

    private static Account byBetweenId(String betweenId) {
        for (Account a : accounts.values()) {
            if (betweenId.equals(a.user.get("betweenId").getAsString())) return a;
        }
        return null;
    }

    /** The account of the request's session cookie; 401 without one or for another user's path. */
    private static Account session(Req r) {
        List<String> cookies = r.ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            // the app may send the whole Set-Cookie text, or it inside another cookie's value
            for (String header : cookies) {
                for (String token : header.split("[=;,\\s]+")) {
                    String userId = sessions.get(token);
                    if (userId != null && userId.equals(r.seg(0)) && accounts.containsKey(userId)) {
                        return accounts.get(userId);
                    }
                }
            }
        }
        throw fail(401, "sessionfalse");
    }

    private static Object init(Req r, Account a) {
        a.user.addProperty("birthday", r.p("userBirthday"));
        a.user.addProperty("relationday", r.p("relationday"));
        a.user.addProperty("married", Boolean.parseBoolean(r.p("married")));
        a.profile.addProperty("yourBirthday", r.p("yourBirthday"));
        return null;
    }

    private static Object delete(Account a) {
        accounts.remove(a.id());
        sessions.values().removeIf(a.id()::equals);
        return null;
    }

    static JsonObject userAndYour(Account a, JsonObject res) {
        res.add("user", a.user.deepCopy());
        res.add("your", a.your.deepCopy());
        return res;
    }

    /** GET marks a notification read (removes its dot); POST stores the push registration id. */
    private static Object notification(Req r, Account a) {
        if ("POST".equals(r.method)) {
            a.user.addProperty("registrationId", r.p("notificationId"));
            a.registrations.add(r.p("notificationId"));
        } else if (r.p("notification") != null) {
            // an offer (a price or a sale end) stays and is only marked read; a plain dot goes
            JsonObject n = a.user.getAsJsonObject("notifications").getAsJsonObject(r.p("notification"));
            if (n != null && (n.has("energy") || n.has("expiresIn"))) n.addProperty("read", true);
            else a.user.getAsJsonObject("notifications").remove(r.p("notification"));
        }
        return null;
    }

    static void notify(Account a, String key, String description) {
        JsonObject n = new JsonObject();
        n.addProperty("description", description);
        n.addProperty("read", false);
        a.user.getAsJsonObject("notifications").add(key, n);
    }

    private static Object profile(Req r, Account a) {
        if ("POST".equals(r.method)) {
            a.user.addProperty("birthday", r.p("userBirthday"));
            a.user.addProperty("relationday", r.p("relationday"));
            a.user.addProperty("married", Boolean.parseBoolean(r.p("married")));
            a.profile.addProperty("yourBirthday", r.p("yourBirthday"));
            a.profile.addProperty("userAddress", r.p("userAddress"));
            a.profile.addProperty("yourAddress", r.p("yourAddress"));
            a.profile.addProperty("weddingday", r.p("weddingday"));
            return userAndYour(a, new JsonObject());
        }
        JsonObject res = new JsonObject();
        JsonObject user = new JsonObject(), your = new JsonObject(), relation = new JsonObject();
        user.add("nickname", a.user.get("nickname"));
        user.add("sex", a.user.get("sex"));
        user.addProperty("birthday", str(a.user, "birthday"));
        user.addProperty("address", str(a.profile, "userAddress"));
        your.add("nickname", a.your.get("nickname"));
        your.add("sex", a.your.get("sex"));
        your.addProperty("birthday", str(a.profile, "yourBirthday"));
        your.addProperty("address", str(a.profile, "yourAddress"));
        relation.addProperty("relationday", str(a.user, "relationday"));
        relation.addProperty("married", a.user.get("married").getAsBoolean());
        relation.addProperty("weddingday", str(a.profile, "weddingday"));
        res.add("user", user);
        res.add("your", your);
        res.add("relation", relation);
        return res;
    }

    private static Object addressPage(Req r) {
        String current = r.p("address") == null ? "" : r.p("address");
        return page("Address", "<input id='a' value='" + esc(current) + "'>"
                + "<button onclick='BXT_BRIDGE.submit(document.getElementById(\"a\").value)'>OK</button>"
                + "<button onclick='BXT_BRIDGE.close()'>Cancel</button>", "");
    }

    /** The store list from store.json; a purchase adds the item's energy once per purchase token. */
    private static Object store(Req r, Account a) {
        JsonObject store = data("store.json");
        if (!"POST".equals(r.method)) return store;
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(r.p("signedData")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(400, "signeddatafalse");
        }
        // the Play Store stand-in's signature of the purchase data
        if (!BillingStub.verify(r.p("signedData"), r.p("signature"))) throw fail(400, "signaturefalse");
        String token = str(purchase, "purchaseToken");
        if (!purchaseTokens.add(token)) throw fail(400, "alreadypurchased");
        for (JsonElement item : store.getAsJsonArray("items")) {
            if (str(item.getAsJsonObject(), "item").equals(str(purchase, "productId"))) {
                a.energy(a.energy() + item.getAsJsonObject().get("count").getAsInt());
                return userAndYour(a, new JsonObject());
            }
        }
        purchaseTokens.remove(token);
        throw fail(400, "itemfalse");
    }

    /** The toolbox list from toolbox.json; a tool's page by its key. */
    private static Object toolbox(Req r, Account a) {
        JsonObject toolbox = data("toolbox.json");
        if (r.seg(2).isEmpty()) return toolbox;
        for (JsonElement e : toolbox.getAsJsonArray("items")) {
            JsonObject tool = e.getAsJsonObject();
            if (str(tool, "key").equals(r.seg(2))) {
                return page(str(tool, "subject"), "<p>" + esc(str(tool, "description")) + "</p>"
                        + "<p>" + a.messages.size() + " messages of yours are at hand for this tool.</p>"
                        + "<button onclick='BXT_BRIDGE.close(\"" + esc(str(tool, "subject")) + " done\")'>Done</button>", "");
            }
        }
        throw fail(400, "reportfalse");
    }

    // ---------------------------------------------------------------- helpers

    static Fail fail(int status, String code) {
        return new Fail(status, new com.google.gson.JsonPrimitive(code));
    }

    static String base() {
        return base;
    }

    static long now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return lastMillis;
    }

    static String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String page(String title, String body, String script) {
        return "<!DOCTYPE HTML><html><head><meta charset='utf-8'><title>" + esc(title) + "</title>"
                + "<script>" + script + "</script></head><body><h1 id='title'>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static JsonObject data(String name) {
        try (InputStream in = BackendStub.class.getResourceAsStream("/stubs/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray first(List<JsonObject> items, int size) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size() && i < size; i++) out.add(items.get(i));
        return out;
    }

    private static boolean older(String version, String min) {
        String[] v = version.split("\\."), m = min.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "0")) : 0;
            int b = i < m.length ? Integer.parseInt(m[i].replaceAll("\\D", "0")) : 0;
            if (a != b) return a < b;
        }
        return false;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
