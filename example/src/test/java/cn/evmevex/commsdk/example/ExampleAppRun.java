package cn.evmevex.commsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.testkit.TestHost;
import cn.evmevex.stub.oaid.OaidProvider;
import cn.evmevex.stub.server.StubServer;

/**
 * Runs the example game under Robolectric against the stub server and plays it as a user would:
 * taps the game's buttons, answers the SDK's screens and prints what each SdkBridge call answers,
 * checking it. Built against the platform channel, or yingyongbao with -Dyingyongbao; the two
 * differ in login, charge, share and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppRun {

    private static final boolean YINGYONGBAO = ExampleAppRun.class.getClassLoader()
            .getResource("cn/evmevex/commsdk/impl/merge/channel/yingyongbao/ChannelBridgeImpl.class") != null;
    /** What the system's permission screen hands back (PackageManager's hidden extras). */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** A page's call on the SDK's JavaScript bridge "yyrhsdk": sdk('method'[, "json string"]). */
    private static final Pattern PAGE_CALL = Pattern.compile("sdk\\('(\\w+)'(?:,(\"(?:[^\"\\\\]|\\\\.)*\"))?\\)");

    private StubServer server;
    private Activity game;

    @Test
    public void playTheGame() throws Exception {
        server = TestHost.server();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue("the manifest's application", game.getApplication() instanceof GameApplication);
        // The game reads the host from yyxx_cfg.properties; follow the server to a free port.
        if (!NetworkConfig.host.startsWith(server.base)) {
            NetworkConfig.host = server.base + "/sdk";
            NetworkConfig.eventRecordUrl = server.base + "/event-record";
        }
        System.out.println("== example game " + game.getPackageName() + ", channel "
                + (YINGYONGBAO ? "yingyongbao" : "platform") + ", stub server " + server.base);

        tap("initAgreement");
        tapDialog("btn_agree");
        allowPermissions();
        expect("initAgreement", "1 .+");

        tap("initialize");
        expect("initialize", "1 .+");

        tap("login");
        if (YINGYONGBAO) {
            tapDialog("qq_login_btn");
        } else {
            registerByPhone();
        }
        expect("login", "1 \\p{XDigit}{32}");
        if (!YINGYONGBAO) { // then the platform offers to bind an e-mail address: "Later"
            pageCall(webPage("wb_user_info", "/email"), "zfColse", null);
        }

        roleReport("createRole");
        roleReport("enterGame");

        tap("charge");
        if (YINGYONGBAO) {
            expect("charge", "-1 not paid");
        } else {
            WebView pay = webPage("wb_with_xd", "/pay");
            runPageScripts(pay, http(shadowOf(pay).getLastLoadedUrl(), null));
            click(shown(pay.getRootView(), "iv_reback_close"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the order is queried 5 s later
            expect("charge", "-1 支付取消");
        }

        tap("share");
        if (YINGYONGBAO) {
            TestHost.await("share", () -> true);
            assertNull("yingyongbao has no share", lineOf("shareToSdk"));
            System.out.println("shareToSdk -> (no answer: the channel has no share)");
        } else {
            expect("shareToSdk", "-1 Not shared.*");
        }

        tap("requestPermission");
        allowPermissions();
        expect("requestPermission", "0 \\{\"permissions\":\\[\"android.permission.RECORD_AUDIO\"]}");

        tap("reportGameEvent");
        TestHost.await("the event recorder", () -> event("tutorial_finish") != null);
        System.out.println("reportGameEvent -> event recorder got " + event("tutorial_finish"));

        tap("getOaid");
        expect("getOaid", Pattern.quote(OaidProvider.getOaid(game)));

        tap("exit");
        expect("hasExitView", String.valueOf(!YINGYONGBAO));
        if (!YINGYONGBAO) {
            tapDialog("find_pwd_confirm_btn");
            expect("openExitView", "1 .+");
        }
        assertTrue("the game quits", game.isFinishing());
    }

    /** The login screen opens on phone login: a new number gets an SMS code, then sets a password. */
    private void registerByPhone() throws Exception {
        Intent intent;
        do { // skips the permission screens started before
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertNotNull("the login screen is started", intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        ((EditText) shown(root, "et_user_phone")).setText(phone);
        click(shown(root, "btn_get_code"));
        TestHost.await("the SMS code", () -> server.smsCode(phone) != null);
        ((EditText) shown(root, "et_user_code")).setText(server.smsCode(phone));
        tick(shown(root, "cb_register"));
        click(shown(root, "btn_reg_compete"));
        TestHost.await("the set-password page", () -> shown(root, "reg_pwd_edit") != null);
        ((EditText) shown(root, "reg_pwd_edit")).setText("secret123");
        tick(shown(root, "cb_register"));
        click(shown(root, "reg_compete_btn"));
        TestHost.await("the login screen to close", screen::isFinishing);
        // The real-name page: the user submits the form, the answered page reports to the SDK.
        WebView page = webPage("wb_user_info", "/realname");
        runPageScripts(page, http(shadowOf(page).getLastLoadedUrl(), "name=Li+Lei&id_card=11010519491231002X"));
    }

    private void roleReport(String event) {
        long before = sdkLogs("上报角色成功");
        tap(event);
        TestHost.await(event + " to be reported", () -> sdkLogs("上报角色成功") > before);
        System.out.println(event + " -> 上报角色成功 (report_role_info 1)");
    }

    private void tap(String label) {
        click(find(game.getWindow().getDecorView(),
                v -> v instanceof Button && label.equals(((Button) v).getText().toString())));
    }

    /** Waits for the game's log line "call -> answer", prints it and checks the answer. */
    private void expect(String call, String answerRegex) {
        TestHost.await(call + " to answer", () -> lineOf(call) != null);
        String line = lineOf(call);
        System.out.println(line);
        assertTrue(line, line.matches(Pattern.quote(call + " -> ") + answerRegex));
    }

    private String lineOf(String call) {
        TextView log = (TextView) find(game.getWindow().getDecorView(), v -> v.getClass() == TextView.class);
        for (String line : log.getText().toString().split("\n")) {
            if (line.startsWith(call + " -> ")) {
                return line;
            }
        }
        return null;
    }

    /** The showing dialog's visible view of that id, or null. */
    private static View dialogView(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? shown(d.getWindow().getDecorView(), id) : null;
    }

    private static void tapDialog(String id) {
        TestHost.await("a dialog with " + id, () -> dialogView(id) != null);
        click(dialogView(id));
    }

    /** The web view of that id in the showing dialog, once it has loaded a page under path. */
    private static WebView webPage(String id, String path) {
        TestHost.await("the page " + path, () -> dialogView(id) != null
                && String.valueOf(shadowOf((WebView) dialogView(id)).getLastLoadedUrl()).contains(path));
        return (WebView) dialogView(id);
    }

    /** The system's permission screen: the user allows what the SDK asked for. */
    private void allowPermissions() {
        TestHost.await("a permission request", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(game.getApplication()).grantPermissions(names);
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    /** Does what the page's scripts do when it loads: its sdk(...) calls on the bridge. */
    private static void runPageScripts(WebView page, String html) throws Exception {
        Matcher script = Pattern.compile("<script>(.*?)</script>").matcher(html);
        while (script.find()) {
            Matcher call = PAGE_CALL.matcher(script.group(1));
            while (call.find()) {
                String arg = call.group(2) == null ? null : (String) new JSONTokener(call.group(2)).nextValue();
                pageCall(page, call.group(1), arg);
            }
        }
    }

    /** A page's call on the bridge "yyrhsdk", made on a bridge thread as a WebView makes it. */
    private static void pageCall(WebView page, String method, String arg) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("yyrhsdk");
        Method m = arg == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, arg == null ? new Object[0] : new Object[]{arg}));
        new Thread(call, "JavaBridge").start();
        call.get();
        TestHost.await("yyrhsdk." + method, () -> true);
    }

    private static View shown(View root, String id) {
        int resId = ResourceUtil.getId(root.getContext(), id);
        return find(root, v -> v.getId() == resId && v.isShown());
    }

    private static View find(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View v) {
        assertNotNull("a view to tap", v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(View box) {
        if (!((CheckBox) box).isChecked()) {
            click(box);
        }
    }

    private static long sdkLogs(String msg) {
        return ShadowLog.getLogsForTag("YYXX_SDK").stream().filter(l -> msg.equals(l.msg)).count();
    }

    private JSONObject event(String name) {
        return server.events().stream().filter(e -> name.equals(e.optString("pn"))).findFirst().orElse(null);
    }

    /** What the web view does with a page address: GET it, or POST a form to it. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, 200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
