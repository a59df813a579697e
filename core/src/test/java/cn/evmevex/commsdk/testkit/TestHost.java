package cn.evmevex.commsdk.testkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.SdkBridge;
import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.stub.server.StubServer;
import cn.evmevex.support.volley.VolleySingleton;

/**
 * What the tests of every module share: the stub server, a game that sets the SDK up the way
 * its Application and Activity do, and waiting on the main looper while answers arrive.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * The in-process stub server, started once per JVM on the configured port, or on a free one
     * when another test run holds that port.
     */
    public static StubServer server() {
        StubServer server = StubServer.startOnce(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        return server != null ? server : StubServer.startOnce(0);
    }

    /**
     * new SdkBridge, attachBaseContext and initApplication, as a game's Application does, with the
     * server's game set-up at its defaults.
     */
    public static SdkBridge bridge() {
        freshRequestQueue();
        Application app = RuntimeEnvironment.getApplication();
        SdkBridge bridge = new SdkBridge(app);
        StubServer server = server();
        server.resetSetUp();
        if (!NetworkConfig.host.startsWith(server.base)) {
            NetworkConfig.host = server.base + "/sdk";
            NetworkConfig.eventRecordUrl = server.base + "/event-record";
        }
        bridge.attachBaseContext(app, app.getBaseContext());
        bridge.initApplication(app);
        return bridge;
    }

    /**
     * Gives the test its own Volley queue. Volley holds back a request while another to the same
     * URL is in flight; one whose answer was dropped with the main looper at the end of an earlier
     * test would hold back every later request to that URL.
     */
    private static void freshRequestQueue() {
        try {
            Field instance = VolleySingleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A started game activity. */
    public static Activity activity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        return controller.get();
    }

    /** initialize, as a game does after the agreement; fails unless the SDK answers 1. */
    public static void initialize(SdkBridge bridge, Activity activity) {
        Answers answers = new Answers();
        bridge.initialize(activity, answers);
        int code = answers.await("initialize");
        assertEquals(answers.msg(), 1, code);
    }

    /** Registers a new account through the login layer (logs it in); returns its name. */
    public static String login(Activity activity) {
        String uname = "p_" + Long.toHexString(System.nanoTime());
        Answers answers = new Answers();
        new LoginViewModel(new Answers()).accountRegister(activity, uname, "secret123", answers);
        int code = answers.await("register " + uname);
        assertEquals(answers.msg(), 1, code);
        return uname;
    }

    /** A routes host on 127.0.0.1 where nothing listens: every request fails with a network error. */
    public static String unreachableHost() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/sdk";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the permission request of PermissionKit's headless fragment as the user would. */
    public static void answerPermissions(Activity activity, String[] names, int... results) {
        String tag = "cn.evmevex.support.permission.PermissionKit";
        await("permission request", () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        activity.getFragmentManager().findFragmentByTag(tag).onRequestPermissionsResult(0, names, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, before checking that nothing (more) arrived. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await("idle", () -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game callback that keeps what it is told. */
    public static final class Answers implements ICallback {
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> msgs = new ArrayList<>();

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
            msgs.add(msg);
        }

        public boolean any() {
            return !codes.isEmpty();
        }

        public int code() {
            return codes.get(codes.size() - 1);
        }

        public String msg() {
            return msgs.get(msgs.size() - 1);
        }

        /** Waits for the first answer and returns its code. */
        public int await(String what) {
            TestHost.await(what, this::any);
            return code();
        }
    }
}
