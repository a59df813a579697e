package cn.evmevex.commsdk.testkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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

    /** new SdkBridge, attachBaseContext and initApplication, as a game's Application does. */
    public static SdkBridge bridge() {
        Application app = RuntimeEnvironment.getApplication();
        SdkBridge bridge = new SdkBridge(app);
        StubServer server = server();
        if (!NetworkConfig.host.startsWith(server.base)) {
            NetworkConfig.host = server.base + "/sdk";
            NetworkConfig.eventRecordUrl = server.base + "/event-record";
        }
        bridge.attachBaseContext(app, app.getBaseContext());
        bridge.initApplication(app);
        return bridge;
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
        String uname = "player_" + Long.toHexString(System.nanoTime());
        Answers answers = new Answers();
        new LoginViewModel(new Answers()).accountRegister(activity, uname, "secret123", answers);
        int code = answers.await("register " + uname);
        assertEquals(answers.msg(), 1, code);
        return uname;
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
