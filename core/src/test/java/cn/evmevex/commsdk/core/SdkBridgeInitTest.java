/*
 * Tests initialize. It activates the device, fills CommonOperationManager.initBean from the
 * server's answer and sets up the signing of later requests. It also covers the failure paths. An
 * answer that cannot be read gives -1 with the init-fail message. A network error instead shows
 * the network error dialog and sends no callback. Tests point NetworkConfig.host elsewhere to
 * reach those paths.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.core.ui.dialog.IosStyleDialog;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.testkit.TestHost;

/** Job 3: initialize activates the device and signs the later requests. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeInitTest {

    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    private final TestHost.Answers answers = new TestHost.Answers();

    @Test
    public void initializeActivatesWithTheDeviceIdsAndAnswersOne() {
        bridge.initialize(activity, answers);
        // A repeated call must be answered too. The test waits for two codes, and the last one
        // must be 1.
        bridge.initialize(activity, answers); // the game taps initialize twice
        TestHost.await("initialize twice", () -> answers.codes.size() == 2);
        assertEquals(1, answers.code());
        // Every dialog shown during initialization, such as a loading dialog, must be closed by
        // the time both answers arrive.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no loading dialog is left open", d.isShowing());
        }

        // These fields come from the server's activate answer with its default set-up. For
        // example, the access token must be 32 lowercase hex characters.
        InitBean bean = CommonOperationManager.initBean;
        String base = TestHost.server().base;
        assertTrue(bean.access_token, bean.access_token.matches("[0-9a-f]{32}"));
        assertEquals(1, bean.sdk_login);
        assertEquals(60, bean.rn_bh);
        assertEquals(base + "/service", bean.service_center);
        assertEquals(base + "/agreement/privacy", bean.agreement_privacy);
        assertTrue(bean.isOpenFloatView && bean.isOpenRealName && bean.isShowKf && bean.isShowPhoneRegFrist);
        assertFalse(bean.isForceRealName || bean.isHideAccountRegister);
    }

    @Test
    public void theAccessTokenOfActivateSignsTheLaterRequests() {
        // Clearing the client signature makes the captcha request go unsigned, and the server
        // answers -1.
        SdkDrive.setClientSignature("");
        TestHost.Answers unsigned = new TestHost.Answers();
        LoginViewModel.getPhoneCaptcha(activity, "13800000001", "register", unsigned);
        assertEquals(-1, unsigned.await("unsigned captcha"));

        // After a successful initialize, the same captcha request is signed and answered 1.
        TestHost.initialize(bridge, activity);
        LoginViewModel.getPhoneCaptcha(activity, "13800000001", "register", answers);
        assertEquals(1, answers.await("signed captcha"));
    }

    @Test
    public void anUnreadableAnswerToActivateAnswersMinusOne() {
        // The host is pointed at the agreement page, so activate gets an answer it cannot parse.
        // The callback gets -1 and the init-fail message.
        NetworkConfig.host = TestHost.server().base + "/agreement";
        bridge.initialize(activity, answers);
        assertEquals(-1, answers.await("initialize"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_init_fail")), answers.msg());
    }

    @Test
    public void aNetworkErrorShowsTheNetworkErrorDialogInsteadOfAnAnswer() {
        // A host with no listener makes both calls fail at the network level. Each call adds one
        // more network error dialog and no callback answer.
        NetworkConfig.host = TestHost.unreachableHost();
        bridge.initAgreement(activity, answers);
        assertNetworkErrorDialog(1);
        bridge.initialize(activity, answers);
        assertNetworkErrorDialog(2);
        assertFalse(answers.any());
    }

    private void assertNetworkErrorDialog(int count) {
        // Counts every IosStyleDialog shown so far, including closed ones, so the second call must
        // raise the count from 1 to 2.
        TestHost.await("network error dialog " + count, () -> {
            int n = 0;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                n += d instanceof IosStyleDialog ? 1 : 0;
            }
            return n == count;
        });
        TextView content = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "content"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_network_error_tip")),
                content.getText().toString());
    }
}
