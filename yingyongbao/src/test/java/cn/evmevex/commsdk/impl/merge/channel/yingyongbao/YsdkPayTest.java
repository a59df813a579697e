/*
 * Checks how a game charge becomes a YSDK goods purchase and how the answers flow back. The unit
 * price is the charge's money in fen cut to whole yuan, times the ratio from the order ext the
 * server answers, or times 10 when that ext is empty. The count becomes the item's num and the
 * product id becomes its id. The game is answered -1 "not paid" as soon as goods are bought, and a
 * failing YSDK pay result sends a second -1 with YSDK's message. An ext that is not JSON answers
 * -1 without buying anything.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.zennerel.yyxx.yingyongbao.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkPayTest {

    private static SdkChargeInfo charge(String payMoney) {
        SdkChargeInfo c = new SdkChargeInfo();
        // nanoTime gives each charge its own game order number, since the second test charges
        // three times.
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

        PayRet failed = new PayRet(); // a payment YSDK itself fails
        failed.ret = -1;
        failed.msg = "network error";
        ((PayListener) buy[7]).OnPayNotify(failed);
        // The first -1 is the unpaid answer given right after buyGoods; the second comes from the
        // failed pay result.
        assertEquals(Arrays.asList(-1, -1), pay.codes);
        assertEquals("network error", pay.msg());
    }

    /** The ratio comes from the order ext that recharge_init answers, 10 when it is empty. */
    @Test
    public void thePriceUsesTheOrdersRatioElseTenAndABadExtBuysNothing() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        String[] exts = {"{\"ratio\":20}", ""};
        // 1200 fen is 12 yuan, so 12 x 20 = 240 with the ratio ext and 12 x 10 = 120 when the ext
        // is empty.
        int[] prices = {240, 120};
        for (int i = 0; i < exts.length; i++) {
            TestHost.server().setUp("order_ext", exts[i]);
            TestHost.Answers pay = new TestHost.Answers();
            game.bridge.charge(game.activity, charge("1200"), pay);
            assertEquals(exts[i], -1, pay.await("pay, order ext " + exts[i]));
            assertEquals(exts[i], prices[i], ((PayItem) YSDKApi.lastCall("buyGoods")[2]).price);
        }
        // The order id of the last good purchase; if it is unchanged later, no buyGoods call
        // followed.
        Object bought = YSDKApi.lastCall("buyGoods")[5];
        TestHost.server().setUp("order_ext", "not json");
        TestHost.Answers pay = new TestHost.Answers();
        game.bridge.charge(game.activity, charge("1200"), pay);
        assertEquals(-1, pay.await("pay, bad order ext"));
        assertEquals(bought, YSDKApi.lastCall("buyGoods")[5]); // nothing bought
    }
}
