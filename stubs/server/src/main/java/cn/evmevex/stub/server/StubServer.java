/*
 * Stand-in for the game's backend server, which can't be had: the SDK's routes host
 * (NetworkConfig.host, every request a POST to /sdk whose JSON body names its route_path), the
 * web pages the SDK opens (agreements, customer service, real-name, user centre, e-mail, pay),
 * the SMS gateway (phone_captcha prints the code on stdout) and the data-point event recorder
 * (NetworkConfig.eventRecordUrl, POST /event-record). State is kept in memory. Billing is a
 * stand-in too: no order is ever paid.
 * Start: java -cp server.jar:json.jar cn.evmevex.stub.server.StubServer [port [set-up.properties]]
 * (or -Dstub.port). The properties file changes the game's set-up (see resetSetUp for its keys).
 */
package cn.evmevex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    public static final int DEFAULT_PORT = 18765;

    private static final Set<String> ROUTES = Set.of("agreement_init", "activate", "fast_register",
            "user_login", "phone_captcha", "phone_sms_login", "phone_register", "phone_reset_pwd",
            "channel_login", "report_role_info", "recharge_init", "order_query", "rn_user_action");

    private static StubServer started;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account; password null = not set yet (a phone number logged in by SMS only, or a channel user). */
    static final class Account {
        final int uid;
        final String uname;
        final String channelUid;
        String password;
        String loginToken;
        String realName;
        String email;

        Account(int uid, String uname, String channelUid) {
            this.uid = uid;
            this.uname = uname;
            this.channelUid = channelUid;
        }
    }

    public final String base;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Set<String> onlineSi = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    /**
     * The game's set-up: what activate answers beside its access_token, and the sdk_pay and
     * order_ext that recharge_init answers. One for the server, as neither route carries a game_code.
     */
    private final Map<String, Object> setUp = new HashMap<>();
    final Map<String, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    private StubServer(HttpServer http) {
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        StubPages pages = new StubPages(this);
        http.createContext("/sdk", ex -> json(() -> sdk(ex)));
        http.createContext("/event-record", ex -> json(() -> eventRecord(ex)));
        http.createContext("/", pages::handle);
        resetSetUp();
        http.start();
    }

    /**
     * Starts the server once per JVM on 127.0.0.1:port and returns it. Returns null when the port
     * is already bound by another process, which is then taken to be a running stub server.
     */
    public static synchronized StubServer startOnce(int port) {
        if (started == null) {
            try {
                started = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
                log("stub server listening on " + started.base + " (routes " + started.base + "/sdk)");
            } catch (BindException e) {
                log("port " + port + " is in use; taking it for a running stub server");
                return null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = startOnce(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT));
        if (server != null && args.length > 1) {
            Properties file = new Properties();
            try (Reader in = new FileReader(args[1], StandardCharsets.UTF_8)) {
                file.load(in);
            }
            try {
                for (String key : file.stringPropertyNames()) {
                    String text = file.getProperty(key).trim();
                    server.setUp(key, text.matches("true|false") ? Boolean.valueOf(text)
                            : text.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(text) : text);
                }
            } catch (IllegalArgumentException e) {
                log(args[1] + ": " + e.getMessage());
                System.exit(2);
            }
            log("set-up " + server.setUp);
        }
    }

    /** Puts the game's set-up back to its defaults; these are its keys. */
    public synchronized void resetSetUp() {
        setUp.clear();
        setUp.put("sdk_login", 1);
        setUp.put("rn_bh", 60);
        setUp.put("service_center", base + "/service");
        setUp.put("agreement_user", base + "/agreement/user");
        setUp.put("agreement_privacy", base + "/agreement/privacy");
        setUp.put("isOpenFloatView", true);
        setUp.put("isOpenRealName", true);
        setUp.put("isForceRealName", false);
        setUp.put("isShowKf", true);
        setUp.put("isHideAccountRegister", false);
        setUp.put("isShowPhoneRegFrist", true);
        setUp.put("sdk_pay", 1);
        setUp.put("order_ext", "{\"ratio\":10}");
    }

    /** Changes one value of the game's set-up. */
    public synchronized void setUp(String key, Object value) {
        if (!setUp.containsKey(key))
            throw new IllegalArgumentException("no such set-up key: " + key);
        setUp.put(key, value);
    }

    /** The last SMS code sent to this phone that is still unused (what the user would read on the phone), or null. */
    public synchronized String smsCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** Every request received on /sdk, in order, as its JSON body. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    /** Every data point received by the event recorder, in order: {"pn","pv"[,"device_id","id_type"]}. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    static void log(String line) {
        System.out.println("[stub] " + line);
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    // ------------------------------------------------------------------ routes

    private void sdk(HttpExchange ex) throws IOException, JSONException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain;charset=UTF-8", "POST only");
            log(ex.getRequestMethod() + " /sdk -> 405");
            return;
        }
        String route = "?";
        JSONObject answer = new JSONObject();
        try {
            JSONObject q = new JSONObject(read(ex));
            route = q.optString("route_path", "?");
            answer.put("code", 1).put("msg", "ok").put("data", route(route, q));
        } catch (Fail | JSONException e) {
            answer.put("code", -1).put("msg", e instanceof Fail ? e.getMessage() : "bad request: " + e.getMessage()).put("data", "");
        }
        send(ex, 200, "text/plain;charset=UTF-8", answer.toString());
        log("POST /sdk " + route + " -> " + answer.getInt("code") + " " + answer.getString("msg"));
    }

    private synchronized JSONObject route(String route, JSONObject q) throws JSONException {
        requests.add(q);
        if (!ROUTES.contains(route))
            throw new Fail("unknown route_path: " + route);
        // invokeJob adds the access_token given by activate as client_signature.
        if (!route.equals("agreement_init") && !route.equals("activate")
                && !accessTokens.contains(q.optString("client_signature")))
            throw new Fail("invalid client_signature, activate first");
        switch (route) {
            case "agreement_init":
                need(q, "game_code");
                return new JSONObject().put("agreement_url", base + "/agreement");
            case "activate": {
                need(q, "ifa", "ifa_type");
                String accessToken = newToken(32);
                accessTokens.add(accessToken);
                JSONObject answer = new JSONObject(setUp).put("access_token", accessToken);
                answer.remove("sdk_pay");
                answer.remove("order_ext");
                return answer;
            }
            case "fast_register": {
                String[] up = split(need(q, "uname_pwd")[0], 2, "uname_pwd");
                if (!up[0].matches("[A-Za-z0-9_]{6,20}") || up[0].matches("\\d+"))
                    throw new Fail("account name must be 6-20 letters, digits or _, not digits only");
                if (accounts.containsKey(up[0]))
                    throw new Fail("account already exists: " + up[0]);
                password(up[1]);
                Account a = create(up[0], null);
                setPassword(a, up[1]);
                return login(a, 0);
            }
            case "user_login": {
                if (q.has("login_token")) {
                    String loginToken = need(q, "login_token")[0];
                    for (Account a : accounts.values())
                        if (loginToken.equals(a.loginToken))
                            return login(a, 0);
                    throw new Fail("login expired, please log in with the password");
                }
                String[] up = split(need(q, "uname_pwd")[0], 2, "uname_pwd");
                Account a = account(up[0]);
                if (!up[1].equals(a.password))
                    throw new Fail("wrong password");
                return login(a, 0);
            }
            case "phone_captcha": {
                String[] f = need(q, "phone", "action");
                phone(f[0]);
                if (!f[1].equals("register") && !f[1].equals("modify_pwd"))
                    throw new Fail("unknown action: " + f[1]);
                if (f[1].equals("modify_pwd"))
                    account(f[0]);
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                smsCodes.put(f[0], new String[]{code, f[1]});
                log("SMS to " + f[0] + " (" + f[1] + "): " + code);
                return new JSONObject();
            }
            case "phone_sms_login": {
                String[] f = need(q, "phone", "sms");
                checkCode(f[0], f[1], "register");
                Account a = accounts.get(f[0]);
                if (a == null)
                    a = create(phone(f[0]), null);
                if (a.password == null) // a new number: the code stays valid for phone_register
                    return login(a, 1);
                smsCodes.remove(f[0]);
                return login(a, 0);
            }
            case "phone_register": {
                String[] f = need(q, "sms", "uname_pwd");
                String[] up = split(f[1], 2, "uname_pwd");
                checkCode(phone(up[0]), f[0], "register");
                Account a = accounts.get(up[0]);
                if (a != null && a.password != null)
                    throw new Fail("phone number already registered: " + up[0]);
                password(up[1]);
                if (a == null)
                    a = create(up[0], null);
                setPassword(a, up[1]);
                smsCodes.remove(up[0]);
                return login(a, 0);
            }
            case "phone_reset_pwd": {
                String[] f = split(need(q, "phone_pwd")[0], 3, "phone_pwd");
                Account a = account(f[0]);
                checkCode(f[0], f[2], "modify_pwd");
                setPassword(a, f[1]);
                smsCodes.remove(f[0]);
                return new JSONObject().put("uname", a.uname);
            }
            case "channel_login": {
                JSONObject p;
                try {
                    p = new JSONObject(need(q, "sdk_params")[0]);
                } catch (JSONException e) {
                    throw new Fail("sdk_params is not JSON");
                }
                String[] f = need(p, "openid", "platform", "usertoken");
                // The usertoken only has to be present. It is never checked with the channel,
                // although a real backend would check it before logging the user in. The account
                // is keyed by platform and openid; for example, openid 42 on platform qq gives the
                // account qq_42, which the next channel login finds again.
                String uname = f[1] + "_" + f[0];
                Account a = accounts.get(uname);
                return login(a != null ? a : create(uname, f[0]), 0);
            }
            case "report_role_info": {
                String[] f = need(q, "uname", "report_role_type", "server_id", "role_id", "role_name", "role_level");
                account(f[0]);
                return new JSONObject();
            }
            case "recharge_init": {
                String[] f = need(q, "uname", "cp_order_id", "money", "product_id", "server_id", "role_id");
                account(f[0]);
                if (!f[2].matches("[1-9]\\d{0,8}"))
                    throw new Fail("money must be a whole number of cents: " + f[2]);
                String orderId = "SO" + System.currentTimeMillis() + newToken(4);
                // Every order starts at order_status 0, and nothing in this server ever changes
                // it, so order_query keeps answering 0. A billing backend would move an order on
                // once it had been paid.
                JSONObject order = new JSONObject(q.toString()).put("order_id", orderId)
                        .put("query_params", "sign=" + newToken(16)).put("order_status", 0);
                order.remove("route_path");
                order.remove("client_signature");
                orders.put(orderId, order);
                return new JSONObject().put("order_id", orderId).put("pay_web_url", base + "/pay?order_id=" + orderId)
                        .put("sdk_pay", setUp.get("sdk_pay")).put("query_params", order.getString("query_params"))
                        .put("order_ext", setUp.get("order_ext"));
            }
            case "order_query": {
                String[] f = need(q, "order_id", "query_params");
                JSONObject order = orders.get(f[0]);
                if (order == null || !order.getString("query_params").equals(f[1]))
                    throw new Fail("unknown order: " + f[0]);
                return new JSONObject().put("order_id", f[0]).put("order_status", order.getInt("order_status"));
            }
            default: { // rn_user_action
                String[] f = need(q, "si", "bt");
                if (!onlineSi.contains(f[0]))
                    throw new Fail("unknown si");
                if (f[1].equals("0"))
                    onlineSi.remove(f[0]);
                else if (!f[1].equals("2"))
                    throw new Fail("unknown bt: " + f[1]);
                return new JSONObject();
            }
        }
    }

    /** The login answer that SdkLoginInfo.initLoginInfo reads; is_new 1 = the number has no password yet. */
    private JSONObject login(Account a, int isNew) throws JSONException {
        String token = newToken(32);
        String si = newToken(16);
        sessions.put(token, a);
        onlineSi.add(si);
        // A channel user is checked by the channel (YSDK), so gets no real-name or e-mail page.
        boolean own = a.channelUid == null;
        JSONObject links = new JSONObject()
                .put("authentication", own && a.realName == null ? base + "/realname?token=" + token : "")
                .put("user_center", base + "/user-center?token=" + token)
                .put("solo_email", own && a.email == null ? base + "/email?token=" + token : "");
        return new JSONObject().put("uname", a.uname).put("token", token).put("login_token", a.loginToken)
                .put("rn_si", si).put("channel_uid", a.channelUid != null ? a.channelUid : String.valueOf(a.uid))
                .put("is_new", isNew).put("links", links);
    }

    private Account create(String uname, String channelUid) {
        Account a = new Account(100000 + accounts.size() + 1, uname, channelUid);
        a.loginToken = newToken(32);
        accounts.put(uname, a);
        return a;
    }

    void setPassword(Account a, String password) {
        a.password = password(password);
        a.loginToken = newToken(32); // a changed password ends the saved logins
    }

    private Account account(String uname) {
        Account a = accounts.get(uname);
        if (a == null)
            throw new Fail("account does not exist: " + uname);
        return a;
    }

    synchronized Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    private void checkCode(String phone, String code, String action) {
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(action))
            throw new Fail("wrong verification code");
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 20)
            throw new Fail("password must be 6-20 characters");
        return password;
    }

    private static String phone(String phone) {
        if (!phone.matches("\\d{10,15}"))
            throw new Fail("invalid phone number: " + phone);
        return phone;
    }

    private static String[] need(JSONObject q, String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = q.optString(keys[i], "");
            if (values[i].isEmpty())
                throw new Fail("missing field: " + keys[i]);
        }
        return values;
    }

    private static String[] split(String value, int parts, String field) {
        String[] s = value.split("\\|", -1);
        if (s.length != parts || s[0].isEmpty() || s[parts - 1].isEmpty())
            throw new Fail("malformed " + field);
        return s;
    }

    static String newToken(int hexChars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < hexChars)
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    // ------------------------------------------------------------------ event recorder

    /** POST {"p": Base64 of the data-point JSON, "ts": ...}; answers code 0 as HttpRequests.postJson expects. */
    private void eventRecord(HttpExchange ex) throws IOException, JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject());
        try {
            JSONObject q = new JSONObject(read(ex));
            need(q, "p", "ts");
            JSONObject p = new JSONObject(new String(Base64.getMimeDecoder().decode(q.getString("p")), StandardCharsets.UTF_8));
            JSONArray data = p.getJSONArray("data");
            if (p.getInt("row") != data.length())
                throw new Fail("row does not match data");
            List<JSONObject> points = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject point = data.getJSONObject(i);
                need(point, "pn");
                if (p.has("device_id"))
                    point.put("device_id", p.get("device_id")).put("id_type", p.opt("id_type"));
                points.add(point);
                log("event " + point);
            }
            synchronized (this) {
                events.addAll(points);
            }
        } catch (Fail | JSONException | IllegalArgumentException e) {
            answer.put("code", -1).put("msg", "bad event record: " + e.getMessage());
        }
        send(ex, 200, "application/json;charset=UTF-8", answer.toString());
        log(ex.getRequestMethod() + " /event-record -> " + answer.getInt("code") + " " + answer.getString("msg"));
    }

    // ------------------------------------------------------------------ HTTP helpers

    interface JsonHandler {
        void run() throws IOException, JSONException;
    }

    /** Android's org.json (as the tests run it) throws a checked JSONException. */
    static void json(JsonHandler handler) throws IOException {
        try {
            handler.run();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
