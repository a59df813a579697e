package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evmevex.commsdk.core.SdkBridge;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnqj.floating.FloatManager;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.advertisement.Advertise;
import cn.evmevex.commsdk.merge.platform.advertisement.AdvertiseManager;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.floating.FloatView;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;
import cn.evmevex.commsdk.testkit.TestHost;
import cn.evmevex.commsdk.testkit.TestHost.Answers;
import cn.evmevex.stub.server.StubServer;

/** A game that has set the SDK up and initialised it, and a user who taps through its screens. */
final class Game {
    private static final Random RANDOM = new Random();

    final StubServer server = TestHost.server();
    final SdkBridge bridge;
    Activity activity;
    final Answers login = new Answers();
    /** The thread each login answer came on. */
    final List<Thread> loginThreads = new ArrayList<>();
    /** The accounts the ad channel was told of as new (its registration hook). */
    final List<String> adRegistrations = new ArrayList<>();

    /**
     * A fresh game: process-wide SDK state of earlier tests cleared, the server's game set-up at its
     * defaults but for these key/value pairs, then initialize answered 1.
     */
    Game(Object... setUp) {
        SdkLoginInfo.getInstance().reset();
        FloatView.release();
        try { // the floating icon belongs to this game's activity, the ad channel tells this game
            Field icon = FloatManager.class.getDeclaredField("sInstance");
            icon.setAccessible(true);
            icon.set(null, null);
            Field ad = AdvertiseManager.class.getDeclaredField("advertise");
            ad.setAccessible(true);
            ad.set(AdvertiseManager.defaultManager(RuntimeEnvironment.getApplication()), new Advertise() {
                @Override
                public void registration(Activity screen, String uname) {
                    adRegistrations.add(uname);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (SdkPlatformImpl.sScheduledWorker != null) {
            SdkPlatformImpl.sScheduledWorker.cancel();
        }
        bridge = TestHost.bridge();
        for (int i = 0; i < setUp.length; i += 2) {
            server.setUp((String) setUp[i], setUp[i + 1]);
        }
        activity = TestHost.activity();
        Answers init = new Answers();
        bridge.initialize(activity, init);
        assertEquals(1, init.await("initialize"));
    }

    /** An account registered (and logged in) earlier on this device, so saved in its sessions. */
    String account(String password) {
        String name = newName();
        Answers done = new Answers();
        new LoginViewModel(new Answers()).accountRegister(activity, name, password, done);
        done.await("register " + name);
        assertEquals(done.msg(), 1, done.code());
        return name;
    }

    /** A phone number registered with a password earlier on this device. */
    String phoneAccount(String password) {
        String phone = newPhone();
        Answers sent = new Answers();
        LoginViewModel.getPhoneCaptcha(activity, phone, "register", sent);
        sent.await("code");
        assertEquals(sent.msg(), 1, sent.code());
        Answers done = new Answers();
        new LoginViewModel(new Answers()).setPassword(activity, phone, password, server.smsCode(phone), done);
        done.await("phone register");
        assertEquals(done.msg(), 1, done.code());
        return phone;
    }

    /** The login screen openLogin started, to close it as the system does. */
    ActivityController<YYXXLoginActivity> loginScreen;

    /** SdkBridge.login; returns the login screen it starts. */
    YYXXLoginActivity openLogin() {
        bridge.login(activity, (code, msg) -> {
            loginThreads.add(Thread.currentThread());
            login.onResult(code, msg);
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YYXXLoginActivity.class.getName(), intent.getComponent().getClassName());
        loginScreen = Robolectric.buildActivity(YYXXLoginActivity.class, intent).setup();
        return loginScreen.get();
    }

    /** The user registers the prefilled account (phone login, then guest register); returns its name. */
    String registerByUi() {
        YYXXLoginActivity screen = openLogin();
        tap(screen, "btn_guest_register");
        tap(screen, "cb_register");
        String name = Game.<EditText>view(screen, "reg_account_edit").getText().toString();
        tap(screen, "reg_compete_btn");
        return name;
    }

    /** A new account logged in by the user, who put off the real-name check; returns its name. */
    String loggedIn() {
        String name = registerByUi();
        skipRealName();
        return name;
    }

    /** The page on show in the login screen. */
    static Fragment page(FragmentActivity screen) {
        TestHost.await("a page", () -> visible(screen) != null);
        return visible(screen);
    }

    /** Waits until the login screen shows this page. */
    static void on(FragmentActivity screen, Class<? extends Fragment> page) {
        TestHost.await(page.getSimpleName(), () -> page.isInstance(visible(screen)));
    }

    private static Fragment visible(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    static <T extends View> T view(View root, String id) {
        T v = root.findViewById(ResourceUtil.getId(root.getContext(), id));
        assertTrue("no view " + id, v != null);
        return v;
    }

    static <T extends View> T view(FragmentActivity screen, String id) {
        return view(page(screen).getView(), id);
    }

    static void type(FragmentActivity screen, String id, String text) {
        EditText edit = view(screen, id);
        edit.setText(text);
    }

    static void tap(FragmentActivity screen, String id) {
        tap(view(screen, id));
    }

    static void tap(View root, String id) {
        tap(view(root, id));
    }

    static void tap(View v) {
        assertTrue("cannot tap " + v, v.isShown() && v.isEnabled());
        v.performClick();
        TestHost.await("idle", () -> true);
    }

    /** The text of the SDK's latest toast, or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        TextView text = view(t.getView(), "toast_text");
        return text.getText().toString();
    }

    static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getString(ResourceUtil.getStringId(c, name));
    }

    /** Waits for the SDK to show a dialog of this type and returns it. */
    static <T extends Dialog> T dialog(Class<T> type) {
        TestHost.await(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The content of the SDK's latest dialog. */
    static View dialogView() {
        TestHost.await("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The web page of a web dialog. */
    static WebView web(Dialog d, String id) {
        return view(d.getWindow().getDecorView(), id);
    }

    /**
     * The page calls the SDK's JavaScript bridge "yyrhsdk", which WebView runs on a thread of its
     * own ("JavaBridge", with a looper), not on the UI thread.
     */
    static void fromPage(WebView web, Consumer<PageJsInteraction> call) {
        PageJsInteraction js = (PageJsInteraction) shadowOf(web).getJavascriptInterface("yyrhsdk");
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        FutureTask<Void> task = new FutureTask<>(() -> call.accept(js), null);
        new Handler(bridge.getLooper()).post(task);
        try {
            task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            bridge.quitSafely();
        }
        TestHost.await("idle", () -> true);
    }

    /** The page follows a QQ chat link, then calls openq0q0 with it; no installed app takes it. */
    static void qqChatWithNoQqInstalled(WebView web) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=10000";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, qq));
        fromPage(web, js -> js.openq0q0(qq));
    }

    /** The user closes the real-name page with "Later"; the game then hears of the login. */
    String skipRealName() {
        Dialog d = dialog(WvPageListDialog.class);
        assertTrue(shadowOf(web(d, "wb_user_info")).getLastLoadedUrl().contains("/realname"));
        int before = login.codes.size();
        fromPage(web(d, "wb_user_info"), js -> js.zfColse());
        TestHost.await("login", () -> login.codes.size() > before);
        assertEquals(1, login.code());
        return login.msg();
    }

    /** Posts a form of the stub's web pages, as the page's own form does. */
    static String post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String newPhone() {
        return "139" + (10000000 + RANDOM.nextInt(89999999));
    }

    static String newName() {
        return "tu" + (1000000 + RANDOM.nextInt(8999999));
    }
}
