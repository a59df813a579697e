package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;
import com.zennerel.yyxx.yingyongbao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.impl.SdkFacade;
import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkPayTest {

    private static SdkChargeInfo charge(String payMoney) {
        SdkChargeInfo c = new SdkChargeInfo();
        c.setGame_no("cp-" + System.nanoTime());
        c.setPay_money(payMoney);
        c.setCount("2");
        c.setServer_id("s1");
        c.setServer_name("Server 1");
        c.setRole_id("r1");
        c.setRole_name("Hero");
        c.setRole_level("12");
        c.setExt("cp-ext");
        c.setOrder_name("60 gems");
        c.setOrder_desc("60 gems for Hero");
        c.setProduct_id("gem_60");
        c.setProduct_name("Gems");
        return c;
    }

    @Test
    public void chargeBuysTheGoodsWithYsdkAndTellsTheGameItIsUnpaid() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        TestHost.Answers pay = new TestHost.Answers();
        game.bridge.charge(game.activity, charge("650"), pay);
        assertEquals(-1, pay.await("pay"));
        assertEquals("not paid", pay.msg());
        Object[] buy = YSDKApi.lastCall("buyGoods");
        PayItem item = (PayItem) buy[2];
        assertEquals(60, item.price); // 650 fen = 6 yuan (whole), x ratio 10 of the stub's order
        assertEquals(2, item.num);
        assertEquals("gem_60", item.id);
        assertEquals("demo_midas_appkey", buy[3]);
        assertEquals(buy[5], buy[6]); // the order id, as midas and ysdk ext
    }

    /** The recharge_init answers the stub server cannot give, handed on as the core does. */
    @Test
    public void thePriceUsesTheOrdersRatioElseTenAndABadExtBuysNothing() throws Exception {
        YybGame game = new YybGame();
        SdkFacade core = new SdkFacade(RuntimeEnvironment.getApplication());
        String[] exts = {"{\"ratio\":20}", "{}", ""};
        int[] prices = {240, 120, 120};
        for (int i = 0; i < exts.length; i++) {
            SdkOrderInfo order = new SdkOrderInfo();
            order.initOrderInfo(charge("1200"), new JSONObject().put("sdk_pay", 1)
                    .put("order_id", "SO" + i).put("order_ext", exts[i]).toString());
            TestHost.Answers pay = new TestHost.Answers();
            core.startPay(game.activity, order, pay);
            assertEquals(exts[i], -1, pay.await("pay, order ext " + exts[i]));
            assertEquals(exts[i], prices[i], ((PayItem) YSDKApi.lastCall("buyGoods")[2]).price);
        }
        SdkOrderInfo bad = new SdkOrderInfo();
        bad.initOrderInfo(charge("1200"), new JSONObject().put("sdk_pay", 1)
                .put("order_id", "SO-bad").put("order_ext", "not json").toString());
        TestHost.Answers pay = new TestHost.Answers();
        core.startPay(game.activity, bad, pay);
        assertEquals(-1, pay.await("pay, bad order ext"));
        assertEquals("SO2", YSDKApi.lastCall("buyGoods")[5]); // nothing bought
    }
}
