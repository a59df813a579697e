/*
 * Checks that SdkBridge calls reach the configured plug-ins by reading the static call logs of
 * StubAdvertise and ShareSdkBridge. Each log entry is an Object[] with the hook name at index 0
 * and that hook's arguments after it. The first test clears the ad log and then drives one session
 * in order: it builds the bridge, initializes, logs in a freshly registered account, reports a
 * role and a game event, opens a charge and sends two lifecycle calls. After each step it compares
 * the newest matching record with what was passed in. The second test does the same for sharing.
 */
package cn.evmevex.commsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.core.SdkBridge;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.platform.share.ShareSdkBridge;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.dialog.HnPayDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.testkit.TestHost;
import cn.evmevex.commsdk.testkit.TestHost.Answers;
import cn.evmevex.stub.plugins.StubAdvertise;

/** The plug-ins the example game configures: the ad channel and the share bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps record order, so the lifecycle check can look at the tail and failure messages can
     * list every hook seen.
     */
    private static List<String> hooks() {
        List<String> names = new ArrayList<>();
        for (Object[] call : StubAdvertise.CALLS) {
            names.add((String) call[0]);
        }
        return names;
    }

    /**
     * Scans backwards, so a hook recorded several times yields its newest arguments; with records
     * login, onResume, login, last("login") returns the third entry.
     */
    private static Object[] last(String hook) {
        for (int i = StubAdvertise.CALLS.size() - 1; i >= 0; i--) {
            if (StubAdvertise.CALLS.get(i)[0].equals(hook)) {
                return StubAdvertise.CALLS.get(i);
            }
        }
        throw new AssertionError("no " + hook + " in " + hooks());
    }

    /** A saved account logs in automatically; the user puts off the real-name page. */
    private void login(SdkBridge bridge, Activity activity) {
        Answers registered = new Answers();
        // The account name gets up to eight digits from nanoTime, so each run registers a name it
        // has not used before.
        new LoginViewModel(new Answers()).accountRegister(activity, "ad" + System.nanoTime() % 100000000, "secret123", registered);
        assertEquals(1, registered.await("register"));
        Answers login = new Answers();
        bridge.login(activity, login);
        // Robolectric only records the login screen's intent, so the test builds that activity
        // itself to let the automatic login go on.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(YYXXLoginActivity.class, intent).setup();
        TestHost.await("real-name page", () -> ShadowDialog.getLatestDialog() instanceof WvPageListDialog);
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(app, "wb_user_info"));
        ((PageJsInteraction) shadowOf(page).getJavascriptInterface("yyrhsdk")).zfColse();
        assertEquals(1, login.await("login"));
    }

    @Test
    public void theAdChannelHearsInitLoginRolePayAndGameEvents() throws Exception {
        // The log is static and shared across tests, so it is cleared first; after that, last()
        // sees only this test's records.
        StubAdvertise.CALLS.clear();
        SdkBridge bridge = TestHost.bridge();
        // Building the bridge must already have sent the application to the ad channel.
        assertSame(app, last("advertiseInitInApplication")[1]);
        Activity activity = TestHost.activity();
        TestHost.initialize(bridge, activity);
        assertSame(activity, last("advertiseInit")[1]);

        login(bridge, activity);
        // Index 2 of the login record holds the logged-in user name.
        assertEquals(SdkLoginInfo.getInstance().uname, last("login")[2]);

        SdkRoleInfo role = new SdkRoleInfo();
        role.setRoleId("r1");
        bridge.uploadRoleInfo(activity, "enterGame", role);
        assertEquals("enterGame", last("uploadRoleInfo")[2]);
        assertSame(role, last("uploadRoleInfo")[3]);

        JSONObject data = new JSONObject().put("step", 3);
        bridge.reportGameEvent(activity, "tutorial_finish", data);
        assertEquals("tutorial_finish", last("reportAdEvent")[1]);
        assertSame(data, last("reportAdEvent")[2]);

        SdkChargeInfo charge = new SdkChargeInfo();
        charge.setGame_no("cp" + System.nanoTime());
        charge.setPay_money("600");
        charge.setServer_id("s1");
        charge.setServer_name("Server 1");
        charge.setRole_id("r1");
        charge.setRole_name("Hero");
        charge.setRole_level("10");
        charge.setExt("ext");
        charge.setOrder_desc("60 gems");
        charge.setProduct_id("gems60");
        bridge.charge(activity, charge, new Answers());
        // The pay dialog shows only after callPayment has run; the order it received must wrap
        // this exact charge object.
        TestHost.await("pay page", () -> ShadowDialog.getLatestDialog() instanceof HnPayDialog);
        assertSame(charge, ((cn.evmevex.commsdk.base.entity.SdkOrderInfo) last("callPayment")[2]).getSdkChargeInfo());

        bridge.onResume(activity);
        bridge.onPause(activity);
        List<String> names = hooks();
        // Only the final two names are checked, because every earlier hook stays in the log.
        assertEquals(Arrays.asList("onResume", "onPause"), names.subList(names.size() - 2, names.size()));
    }

    @Test
    public void sharingIsHandedToTheBridgeWhichAnswersNotShared() {
        // This log is static too and is cleared before initialize, so index 0 must be the init
        // call.
        ShareSdkBridge.CALLS.clear();
        SdkBridge bridge = TestHost.bridge();
        Activity activity = TestHost.activity();
        TestHost.initialize(bridge, activity);
        assertEquals("shareSdkInit", ShareSdkBridge.CALLS.get(0)[0]);

        ShareSdkInfo info = new ShareSdkInfo();
        Answers shared = new Answers();
        bridge.shareToSdk(activity, info, shared);
        // The stub share bridge answers -1, meaning not shared.
        assertEquals(-1, shared.await("share"));
        Object[] call = ShareSdkBridge.CALLS.get(ShareSdkBridge.CALLS.size() - 1);
        assertEquals("shareToSdk", call[0]);
        assertSame(info, call[2]);
    }
}
