/*
 * Stand-in for the backend's web pages that the SDK opens in its web dialogs: the privacy consent
 * page (agreement_init's agreement_url), the user agreement, privacy policy and customer-service
 * pages (activate), the real-name form, user centre and e-mail form (a login's links, addressed by
 * its token) and the pay page (recharge_init's pay_web_url; billing stand-in, nothing can be paid).
 * The pages talk to the SDK through its JavaScript bridge "yyrhsdk" when it is there.
 */
package cn.evmevex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class StubPages {

    private final StubServer server;

    StubPages(StubServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        if (post)
            f.putAll(form(StubServer.read(ex)));
        String html = page(path, post, f);
        int status = html == null ? 404 : 200;
        StubServer.send(ex, status, "text/html;charset=UTF-8", html == null ? html("Not found", "<p>No such page.</p>") : html);
        StubServer.log(ex.getRequestMethod() + " " + path + " -> " + status);
    }

    private String page(String path, boolean post, Map<String, String> f) {
        switch (path) {
            case "/agreement":
                return html("Privacy consent", "<p>To play, the game needs your consent to the user agreement and the"
                        + " privacy policy: it stores your account, device identifiers and game roles on its servers.</p>");
            case "/agreement/user":
                return html("User agreement", "<p>Accounts are personal. Do not share your password.</p>");
            case "/agreement/privacy":
                return html("Privacy policy", "<p>We keep your account name, phone number, device identifiers and"
                        + " game roles only to run the game.</p>");
            case "/service":
                return html("Customer service", "<p>Customer service answers every day, 9:00-21:00.</p>"
                        + "<p><a href=\"#\" onclick=\"sdk('openq0q0','mqqwpa://');return false\">Chat on QQ</a></p>");
            case "/pay":
                return pay(f.get("order_id"));
            case "/realname":
            case "/user-center":
            case "/email":
                return accountPage(path, post, f);
            default:
                return null;
        }
    }

    private String pay(String orderId) {
        JSONObject order;
        synchronized (server) {
            order = orderId == null ? null : server.orders.get(orderId);
        }
        if (order == null)
            return null;
        // Unlike a real pay page, this one offers no way to pay. It shows the order, turns the
        // stored money from cents into yuan (600 gives 6.00), and asks the SDK to query the order.
        return html("Pay", "<p>Order " + esc(orderId) + ": " + esc(order.optString("order_name")) + ", "
                + String.format("%.2f", Integer.parseInt(order.optString("money")) / 100.0) + " yuan</p>"
                + "<p>Status: unpaid. This test server has no payment provider; closing the page queries the order.</p>"
                + "<p><a href=\"yyrhsdk://pay_close\">Close</a></p>"
                + "<script>sdk('zfOrder'," + JSONObject.quote(orderId) + ")</script>");
    }

    private String accountPage(String path, boolean post, Map<String, String> f) {
        synchronized (server) {
            StubServer.Account a = server.session(f.get("token"));
            if (a == null)
                return html("Login expired", "<p>Please log in again.</p>");
            String action = path + "?token=" + esc(f.get("token"));
            String error = "";
            try {
                if (path.equals("/realname")) {
                    if (post) {
                        String name = f.getOrDefault("name", "").trim();
                        if (name.isEmpty() || name.length() > 20)
                            throw new StubServer.Fail("Enter your name (at most 20 characters)");
                        // Only the form of the ID number is checked: 17 digits, then a digit or X.
                        // No identity record is looked up, as a real-name service would do, so any
                        // well-formed number passes and marks the account verified.
                        if (!f.getOrDefault("id_card", "").matches("\\d{17}[\\dXx]"))
                            throw new StubServer.Fail("The ID card number has 18 characters");
                        a.realName = name;
                        return html("Real-name check", "<p>Verified: " + esc(name) + "</p><script>sdk('realNameResult',"
                                + JSONObject.quote(new JSONObject().put("uname", a.uname).put("name", name).toString())
                                + ");sdk('zfColse')</script>");
                    }
                } else if (path.equals("/email")) {
                    if (post) {
                        String email = f.getOrDefault("email", "").trim();
                        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                            throw new StubServer.Fail("Enter a valid e-mail address");
                        a.email = email;
                        return html("E-mail", "<p>Bound: " + esc(email) + "</p><script>sdk('zfColse')</script>");
                    }
                } else if (post) { // user centre: modify password
                    if (a.password == null || !a.password.equals(f.get("old_password")))
                        throw new StubServer.Fail("wrong password");
                    String pwd = f.getOrDefault("new_password", "");
                    server.setPassword(a, pwd);
                    return html("User centre", "<p>Password changed.</p><script>sdk('modifyPwd',"
                            + JSONObject.quote(pwd) + ")</script>");
                }
            } catch (StubServer.Fail | org.json.JSONException e) {
                error = "<p style=\"color:red\">" + esc(e.getMessage()) + "</p><script>sdk('showJsMsg',"
                        + JSONObject.quote(e.getMessage()) + ")</script>";
            }
            switch (path) {
                case "/realname":
                    return html("Real-name check", a.realName != null ? "<p>Verified: " + esc(a.realName) + "</p>"
                            : error + "<form method=\"post\" action=\"" + action + "\">Name <input name=\"name\">"
                            + " ID card <input name=\"id_card\"> <button>Submit</button></form>"
                            + "<p><a href=\"#\" onclick=\"sdk('zfColse');return false\">Later</a></p>");
                case "/email":
                    return html("E-mail", error + "<p>Bind an e-mail address to recover the account " + esc(a.uname) + ".</p>"
                            + "<form method=\"post\" action=\"" + action + "\"><input name=\"email\"> <button>Bind</button></form>"
                            + "<p><a href=\"#\" onclick=\"sdk('zfColse');return false\">Later</a></p>");
                default:
                    return html("User centre", error + "<p>Account: " + esc(a.uname) + "</p>"
                            + "<form method=\"post\" action=\"" + action + "\">Old password <input name=\"old_password\" type=\"password\">"
                            + " New password <input name=\"new_password\" type=\"password\"> <button>Change password</button></form>"
                            + "<p><button onclick=\"sdk('switchAccount')\">Switch account</button>"
                            + " <button onclick=\"sdk('zfColse')\">Close</button></p>");
            }
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function sdk(m,a){if(window.yyrhsdk&&yyrhsdk[m]){a===undefined?yyrhsdk[m]():yyrhsdk[m](a);}}</script>"
                + "</head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }
}
