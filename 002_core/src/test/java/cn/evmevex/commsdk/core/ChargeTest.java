package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.testkit.TestHost;

/**
 * Job 5: charge. Without a channel the order's startPay goes nowhere, so the order answer is
 * read from the step charge takes before it (CommonOperationManager.pay).
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    private final TestHost.Answers answers = new TestHost.Answers();

    @Before
    public void setUp() {
        TestHost.initialize(bridge, activity);
    }

    @Test
    public void theOrderOfALoggedInPlayerIsMadeAndItsAnswerReadIntoTheOrderInfo() throws JSONException {
        TestHost.login(activity);
        SdkChargeInfo info = order();
        CommonOperationManager.getInstance().pay(activity, info, answers);
        assertEquals(1, answers.await("recharge_init"));

        SdkOrderInfo order = new SdkOrderInfo();
        order.initOrderInfo(info, answers.msg());
        assertSame(info, order.getSdkChargeInfo());
        assertEquals(1, order.getSdk_pay());
        assertTrue(order.getOrder_id(), order.getOrder_id().startsWith("SO"));
        assertEquals(TestHost.server().base + "/pay?order_id=" + order.getOrder_id(), order.getPay_web_url());
        assertTrue(order.getQuery_params(), order.getQuery_params().startsWith("sign="));
        assertEquals(10, new JSONObject(order.getOrder_ext()).getInt("ratio"));
    }

    @Test
    public void theChecksStopAChargeBeforeAnyRequest() {
        TestHost.login(activity);
        NetworkConfig.host = TestHost.unreachableHost();
        SdkChargeInfo noProduct = order();
        noProduct.setProduct_id("");
        bridge.charge(activity, noProduct, answers);
        assertEquals(0, ShadowToast.shownToastCount());

        SdkLoginInfo.getInstance().reset();
        bridge.charge(activity, order(), answers);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        TestHost.idleFor(1000);
        assertFalse(answers.any());
    }

    @Test
    public void aFailedOrderReachesTheGameAsMinusOne() {
        TestHost.login(activity);
        NetworkConfig.host = TestHost.unreachableHost();
        bridge.charge(activity, order(), answers);
        assertEquals(-1, answers.await("charge"));
        assertEquals("网络异常", answers.msg());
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
