/*
 * Stand-in for the SDK (game platform) server: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, nothing else) answering the paths the Android SDK (com.evsavio.firstsdk)
 * calls: RestfulApi's /plf/... endpoints and the Constants.URL_* pages. It holds one game (app key,
 * secret, language, billing hash key) and a small in-memory state: devices, accounts and access
 * tokens, push ids, uploads, orders, client events, characters, callbacks, Zalo codes and the
 * headers (cookies too) of the last request to each path; every answer is built from the request
 * and that state. A request carrying "sign" (ts + "." + md5hex(appKey + ts + [account_id] + secret))
 * is checked (403 when wrong); encoded answers are {"data": Base64(Blowfish/ECB/PKCS5Padding(json))}.
 * Tests start it in-process; by hand: java sdkserver.SdkServer [port appKey secret [lang hashkey]].
 */
package sdkserver;

import static sdkserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    /** An issue image received on updateReport.json&lt;issueId&gt;. */
    public record Upload(String path, String issueId, int bytes, boolean png) {
    }

    /** A call to a page callback (/plf/InterToolls/cb...): path, account id (or null), form fields. */
    public record Callback(String path, String account, Map<String, String> form) {
    }

    private static final String IT = "/plf/InterToolls/";
    private static final Set<String> KNOWN = Set.of("oneStep.json", "lastStep.json", "saveFCM.json",
            "lohonb.json", "logclient.json", "personName.json", "zalotok", "picNow", "cheeToFacebook",
            "Zaoso", "cheeFB", "kogin", "sungly", "yapment", "shCamTop", "balihast", "wenevent");
    private static final String[][] PRICES = {{"0.99", "100"}, {"1.99", "220"}, {"4.99", "600"},
            {"9.99", "1300"}, {"19.99", "2800"}};

    private static final class Account {
        final String id, name;
        final int ntf; // the one unread notification id, derived from the account
        boolean withNtf = true, ads = true;
        Object dashboard = Boolean.TRUE;

        Account(String id, String name) {
            this.id = id;
            this.name = name;
            ntf = 10000 + Math.floorMod(id.hashCode(), 90000);
        }
    }

    private final int port;
    private final String appKey, secret, lang, hashKey;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextId = new AtomicInteger(100001);
    private HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, String> links = new ConcurrentHashMap<>(); // "fb:"/"gg:" + token -> account
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> pushIds = ConcurrentHashMap.newKeySet();
    private final Set<String> zaloCodes = ConcurrentHashMap.newKeySet();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> characters = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();

    public SdkServer(int port, String appKey, String secretKey, String lang, String iabHashKey) {
        this.port = port;
        this.appKey = appKey;
        this.secret = secretKey;
        this.lang = lang;
        this.hashKey = iabHashKey;
    }

    public static void main(String[] args) {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 18765,
                args.length > 1 ? args[1] : "dmcen-7f3a", args.length > 2 ? args[2] : "k9Tz2qLm8Rw4",
                args.length > 3 ? args[3] : "eng",
                args.length > 4 ? args[4] : "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAstandin").start();
        System.out.println("SDK server stand-in listening on http://127.0.0.1:" + s.port());
    }

    /** Binds 127.0.0.1:port (0 = any free port, see {@link #port()}) and serves. */
    public SdkServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- state, for tests ----

    /** Creates the account if unknown (username "user_" + id) and a new access token for it. */
    public String issueToken(String accountId) {
        account(accountId, "user_" + accountId);
        String token = hex(16);
        tokens.put(token, accountId);
        return token;
    }

    public void acceptZaloCode(String code) {
        zaloCodes.add(code);
    }

    /** lastStep for this account: "ntf" only if withNtf, "enable_dashboard" only if dashboard is not
     *  null (sent as given, so a string makes a field of the wrong type), show_pu = showAds,
     *  show_qc = showAds ? 1 : 0 (defaults: true, TRUE, true). */
    public void setFlags(String accountId, boolean withNtf, Object dashboard, boolean showAds) {
        Account a = account(accountId, "user_" + accountId);
        a.withNtf = withNtf;
        a.dashboard = dashboard;
        a.ads = showAds;
    }

    /** account id -> username */
    public Map<String, String> accounts() {
        Map<String, String> m = new LinkedHashMap<>();
        accounts.forEach((id, a) -> m.put(id, a.name));
        return m;
    }

    /** mac_address -> account id */
    public Map<String, String> devices() { return Collections.unmodifiableMap(devices); }

    /** access token -> account id */
    public Map<String, String> tokens() { return Collections.unmodifiableMap(tokens); }

    public Set<String> pushIds() { return Collections.unmodifiableSet(pushIds); }

    public List<Upload> uploads() { return Collections.unmodifiableList(uploads); }

    /** Each order as lohonb.json answered it (status, user_id, order_id, order_product, ...). */
    public List<Map<String, Object>> orders() { return Collections.unmodifiableList(orders); }

    /** The "data" field of each logclient.json call. */
    public List<String> events() { return Collections.unmodifiableList(events); }

    /** Each personName.json call: roleid, areaid, rolename, areaname, account. */
    public List<Map<String, String>> characters() { return Collections.unmodifiableList(characters); }

    public List<Callback> callbacks() { return Collections.unmodifiableList(callbacks); }

    /** Headers of the last request to path (lower-case names, repeats joined by ", "; Cookie too). */
    public Map<String, String> lastHeaders(String path) { return headers.getOrDefault(path, Map.of()); }

    // ---- HTTP ----

    private record Answer(int code, String type, String body) {
    }

    private final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query, form;
        final byte[] body;
        final Account acc; // the account of the access token header, or null

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            query = Json.form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
            form = header("Content-Type").startsWith("multipart/") ? Map.of()
                    : Json.form(new String(body, StandardCharsets.UTF_8));
            String id = tokens.get(header("inter-asrqwr"));
            acc = id == null ? null : accounts.get(id);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String param(String name) {
            return form.getOrDefault(name, query.getOrDefault(name, ""));
        }

        boolean signed() {
            return query.containsKey("sign");
        }
    }

    private void handle(HttpExchange ex) {
        Answer a;
        try {
            Req r = new Req(ex);
            Map<String, String> h = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), String.join(", ", v)));
            headers.put(r.path, h);
            a = route(r);
        } catch (Exception e) {
            a = err(500, String.valueOf(e));
        }
        try {
            if (!ex.getRequestHeaders().containsKey("Cookie")) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + hex(8) + "; Path=/");
            }
            byte[] out = a.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", a.type + "; charset=utf-8");
            ex.sendResponseHeaders(a.code, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Answer route(Req r) {
        String name = r.path.equals("/plf/Zozaos/zalotok.json") ? "zalotok"
                : r.path.startsWith(IT) && !r.path.equals(IT + "zalotok") ? r.path.substring(IT.length()) : "";
        boolean upload = name.matches("updateReport\\.json[0-9]*");
        boolean callback = name.matches("cb[A-Za-z0-9_]+");
        if (!KNOWN.contains(name) && !upload && !callback) {
            return err(404, "no such path");
        }
        if (name.equals("oneStep.json") && !appKey.equals(r.header("X-Request"))) {
            return err(404, "unknown game");
        }
        if (r.signed() && !signOk(r.query.get("sign"), r.param("account_id"))) {
            return err(403, "bad sign");
        }
        String who = r.acc == null ? "" : r.acc.id;
        switch (name) {
            case "oneStep.json":
                return encoded(obj("lang", lang, "google_iab", obj("hashkey", hashKey), "app_key", appKey));
            case "lastStep.json":
                return lastStep(r);
            case "saveFCM.json":
                if (r.param("regid").isEmpty()) {
                    return err(400, "empty regid");
                }
                pushIds.add(r.param("regid"));
                return json(200, "status", "0", "regid", r.param("regid"));
            case "zalotok": {
                String code = r.param("zl_oauthCode");
                if (!zaloCodes.contains(code)) {
                    return json(400, "status", "400");
                }
                String zaloId = "zl" + Json.hex("MD5", code).substring(0, 12);
                return json(200, "data", Json.write(obj("zalo_id", zaloId, "oauth_code", code)));
            }
            case "lohonb.json":
                return order(r);
            case "logclient.json":
                if (r.param("data").isEmpty()) {
                    return err(400, "empty data");
                }
                events.add(r.param("data"));
                return json(200, "status", "0");
            case "personName.json": {
                if (r.param("roleid").isEmpty()) {
                    return err(400, "empty roleid");
                }
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[] {"roleid", "areaid", "rolename", "areaname"}) {
                    c.put(k, r.param(k));
                }
                c.put("account", who);
                characters.add(c);
                return json(200, "status", "0");
            }
            case "picNow": {
                String mac = r.param("mac_address");
                if (mac.isEmpty() || !Json.hex("SHA-1", mac + "abc").equalsIgnoreCase(r.param("key"))) {
                    return err(400, "bad key");
                }
                String id = devices.get(mac);
                Account a = id == null ? newAccount("guest") : accounts.get(id);
                devices.put(mac, a.id);
                return login(r, a, id == null, "playnow");
            }
            case "cheeToFacebook":
                return social(r, "fb", r.param("access_token"), "facebook");
            case "Zaoso":
                return social(r, "gg", r.param("id_token"), "google");
            case "cheeFB":
                return upgrade(r);
            default:
                break;
        }
        if (upload) {
            return upload(r, name.substring("updateReport.json".length()));
        }
        if (callback) {
            callbacks.add(new Callback(r.path, r.acc == null ? null : who, r.form));
            return page(r, obj("status", "0"), null);
        }
        String html = "<h1>" + name + "</h1><p id=\"account\">" + (r.acc == null ? "" : who + " " + esc(r.acc.name))
                + "</p>" + (name.equals("sungly") ? "<p id=\"callbacks\">/InterToolls/cbShare /InterToolls/cbInvite"
                + " /InterToolls/cbFanpage /InterToolls/cbFriends</p>" : "");
        return page(r, obj("status", "0", "page", name, "account_id", who), html);
    }

    private Answer lastStep(Req r) {
        Account a = r.acc;
        if (a == null) {
            // Not logged in: a plain status answer, with no data.
            return json(200, "status", "401", "message", "not logged in");
        }
        Map<String, Object> m = obj("saveLogin", "1",
                "userInfo", obj("user", obj("account_id", a.id, "username", a.name)));
        if (a.withNtf) {
            m.put("ntf", List.of(obj("id", a.ntf, "noti", true)));
        }
        m.put("show_pu", a.ads);
        m.put("show_qc", a.ads ? 1 : 0);
        if (a.dashboard != null) {
            m.put("enable_dashboard", a.dashboard);
        }
        String host = r.header("Host");
        m.put("new_link", "http://" + (host.isEmpty() ? "127.0.0.1:" + port() : host) + IT + "wenevent?acc=" + a.id);
        return encoded(m);
    }

    private Answer order(Req r) {
        String receipt = r.param("transaction_receipt").trim();
        String purchase = receipt.startsWith("{") ? Json.field(receipt, "originalJson") : null;
        String product = purchase == null ? null : Json.field(purchase, "productId");
        String orderId = purchase == null ? null : Json.field(purchase, "orderId");
        if (product == null || product.isEmpty() || orderId == null || orderId.isEmpty()) {
            return json(200, "status", "1", "message", "bad receipt");
        }
        String[] price = PRICES[Math.floorMod(product.hashCode(), PRICES.length)];
        Map<String, Object> o = obj("status", "0", "user_id", r.acc == null ? "guest" : r.acc.id,
                "order_id", orderId, "order_product", product,
                "details", price[1] + " gems (" + product + ") via Google Play",
                "time", String.valueOf(System.currentTimeMillis() / 1000), "platform_price", price[0],
                "game_price", price[1], "state", r.param("state"),
                "game_role_id", r.header("inter-dhfdhd"), "game_area_id", r.header("inter-fwrwr"));
        orders.add(o);
        return new Answer(200, "application/json", Json.write(o)); // all values are strings
    }

    private Answer social(Req r, String kind, String token, String via) {
        if (token.isEmpty()) {
            return err(400, "empty token");
        }
        String id = links.get(kind + ":" + token);
        Account a = id == null ? newAccount(kind) : accounts.get(id);
        links.put(kind + ":" + token, a.id);
        return login(r, a, id == null, via);
    }

    /** cheeFB links a Facebook token to the session's account: with "native" (the API call) a
     *  LoginResponse JSON, without it the page. */
    private Answer upgrade(Req r) {
        String token = r.param("token");
        if (token.isEmpty()) {
            return err(400, "empty token");
        }
        if (r.acc == null) {
            return err(401, "unknown token");
        }
        links.put("fb:" + token, r.acc.id);
        Map<String, Object> user = obj("account_id", r.acc.id, "username", r.acc.name, "facebook", true);
        if (r.form.containsKey("native")) {
            return json(200, "status", "0", "message", "upgraded", "data", Json.write(user));
        }
        return page(r, obj("status", "0", "upgraded", user),
                "<h1>Upgraded " + esc(r.acc.name) + "</h1><p id=\"account\">" + r.acc.id + "</p>");
    }

    /** A new session for the account: the login page, or (signed) the josinsingtc-shaped JSON. */
    private Answer login(Req r, Account a, boolean fresh, String via) {
        String token = issueToken(a.id);
        String user = Json.write(obj("account_id", a.id, "username", a.name,
                "is_register", fresh ? 1 : 0, "register_name", via));
        return page(r, obj("status", "0", "access_token", token, "User", user),
                "<h1>Welcome " + esc(a.name) + "</h1><p id=\"token\">" + token + "</p>");
    }

    /** One multipart part with a filename: its bytes, between the blank line and CRLF--boundary. */
    private Answer upload(Req r, String issueId) {
        String type = r.header("Content-Type");
        int b = type.indexOf("boundary=");
        String delim = "--" + (b < 0 ? "" : type.substring(b + 9).replace("\"", "").trim());
        String s = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = b < 0 ? -1 : s.indexOf(delim);
        int head = start < 0 ? -1 : s.indexOf("\r\n\r\n", start);
        int end = head < 0 ? -1 : s.indexOf("\r\n" + delim, head + 4);
        if (end < 0 || !s.substring(start, head).toLowerCase().contains("filename=")) {
            return err(400, "no file part");
        }
        int n = end - head - 4;
        boolean png = s.startsWith("\u0089PNG\r\n\u001a\n", head + 4) && n >= 8;
        uploads.add(new Upload(r.path, issueId, n, png));
        return page(r, obj("status", "0", "issue_id", issueId, "bytes", n), null);
    }

    // ---- helpers ----

    private Account account(String id, String name) {
        return accounts.computeIfAbsent(id, k -> new Account(k, name));
    }

    private Account newAccount(String prefix) {
        String id = String.valueOf(nextId.getAndIncrement());
        return account(id, prefix + "_" + id);
    }

    private boolean signOk(String sign, String accountId) {
        int dot = sign.indexOf('.');
        String ts = dot < 0 ? "" : sign.substring(0, dot);
        return ts.matches("[0-9]+")
                && sign.substring(dot + 1).equals(Json.hex("MD5", appKey + ts + accountId + secret));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer json(int code, Object... kv) {
        return new Answer(code, "application/json", Json.write(obj(kv)));
    }

    private static Answer err(int code, String message) {
        return json(code, "status", String.valueOf(code), "message", message);
    }

    private Answer encoded(Map<String, Object> m) {
        return json(200, "data", Json.encrypt(secret, Json.write(m)));
    }

    /** Signed request: the encoded JSON; else the HTML page, or the JSON itself when there is no page. */
    private Answer page(Req r, Map<String, Object> m, String html) {
        if (r.signed()) {
            return encoded(m);
        }
        return html == null ? new Answer(200, "application/json", Json.write(m))
                : new Answer(200, "text/html", "<html><body>" + html + "</body></html>");
    }
}
