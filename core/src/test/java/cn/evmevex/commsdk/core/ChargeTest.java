/*
 * Runs SdkBridge.charge under Robolectric against TestHost's test server, after setUp has
 * initialized the bridge with the activity. One test checks that a charge with no product or no
 * login stops before any request and never calls back. Another checks that a failed order reaches
 * the game's callback as -1 with an empty message. The last checks that an sdk_pay of 0 makes the
 * core open its own pay page in a WebDialog, which the page's close link dismisses.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.core.ui.dialog.WebDialog;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.testkit.TestHost;

/** Job 5: charge. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /**
     * JUnit builds a new instance for each test, so answers records only the callbacks of the test
     * that is running.
     */
    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    private final TestHost.Answers answers = new TestHost.Answers();

    @Before
    public void setUp() {
        TestHost.initialize(bridge, activity);
    }

    @Test
    public void theChecksStopAChargeBeforeAnyRequest() {
        TestHost.login(activity);
        // With an unreachable host, any request that did go out would fail and call back with -1,
        // which answers.any() would then catch.
        NetworkConfig.host = TestHost.unreachableHost();
        SdkChargeInfo noProduct = order();
        noProduct.setProduct_id("");
        bridge.charge(activity, noProduct, answers);
        assertEquals(0, ShadowToast.shownToastCount());

        SdkLoginInfo.getInstance().reset();
        bridge.charge(activity, order(), answers);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Gives any late callback a second of idle time before checking that none arrived.
        TestHost.idleFor(1000);
        assertFalse(answers.any());
    }

    @Test
    public void aFailedOrderReachesTheGameAsMinusOne() {
        TestHost.login(activity);
        NetworkConfig.host = TestHost.unreachableHost();
        bridge.charge(activity, order(), answers);
        assertEquals(-1, answers.await("charge"));
        assertEquals("", answers.msg());
    }

    @Test
    public void withSdkPayZeroTheCoreOpensThePayPageAndItsCloseLinkClosesIt() throws Exception {
        TestHost.login(activity);
        // An sdk_pay of 0 in the order answer keeps the payment off the channel, so the core shows
        // the pay page itself.
        TestHost.server().setUp("sdk_pay", 0);
        bridge.charge(activity, order(), answers);
        TestHost.await("pay page", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(ResourceUtil.getId(activity, "wb_with_xd"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestHost.server().base + "/pay?order_id=SO"));
        try (Scanner html = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertNotNull(html.findWithinHorizon("href=\"yyrhsdk://pay_close\"", 0));
        }
        // Feeds the close link to the page's WebViewClient as a click would; the dialog must then
        // close and the game must get no charge answer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yyrhsdk://pay_close");
        assertFalse(dialog.isShowing());
        assertFalse(answers.any());
    }

    /** An order as the example game fills it. */
    private static SdkChargeInfo order() {
        SdkChargeInfo info = new SdkChargeInfo();
        info.setGame_no("cp" + System.nanoTime());
        info.setPay_money("600");
        info.setServer_id("1");
        info.setServer_name("S1 Dawn");
        info.setRole_id("100001");
        info.setRole_name("Hero");
        info.setRole_level("10");
        info.setExt("cp_ext_demo");
        info.setOrder_name("60 gems");
        info.setOrder_desc("A pack of 60 gems");
        info.setProduct_id("com.demo.gem60");
        info.setRoleCreateTime("1700000000");
        return info;
    }
}
