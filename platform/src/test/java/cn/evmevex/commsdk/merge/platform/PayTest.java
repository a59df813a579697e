/*
 * Drives a 6-yuan charge from a logged-in game into the pay dialog's web page, then closes the
 * dialog and checks the code and message the game's pay callback receives. payPage starts the
 * charge and returns the dialog's web view. close dismisses the dialog, checks nothing was
 * reported yet, advances the main looper 5 seconds and waits for the order query's answer. Each
 * test calls payPage before close.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.merge.platform.view.dialog.HnPayDialog;
import cn.evmevex.commsdk.testkit.TestHost.Answers;

/** charge: recharge_init, the pay page, and on closing it the order query that tells the game. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final Game game = new Game();
    /**
     * Passed as the charge callback; close waits on it, and the tests then read its code and
     * message.
     */
    private final Answers pay = new Answers();

    /** The game charges 6 yuan; returns the pay page the SDK opens. */
    private WebView payPage() {
        game.loggedIn();
        SdkChargeInfo info = new SdkChargeInfo();
        // The nanosecond suffix gives each run its own game order number.
        info.setGame_no("cp" + System.nanoTime());
        // 600 here is the 6 yuan the description names, so the amount is in hundredths of a yuan.
        info.setPay_money("600");
        info.setServer_id("s1");
        info.setServer_name("Server 1");
        info.setRole_id("r1");
        info.setRole_name("Hero");
        info.setRole_level("10");
        info.setExt("ext");
        info.setOrder_name("60 gems");
        info.setOrder_desc("60 gems");
        info.setProduct_id("gems60");
        game.bridge.charge(game.activity, info, pay);
        return Game.web(Game.dialog(HnPayDialog.class), "wb_with_xd");
    }

    /** The user closes the pay page; the order is queried 5 s later. */
    private int close() {
        HnPayDialog dialog = Game.dialog(HnPayDialog.class);
        Game.tap(Game.dialogView(), "iv_reback_close");
        assertFalse(dialog.isShowing());
        assertFalse(pay.any());
        // Advancing the main looper's clock by 5 seconds runs the delayed order query without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return pay.await("order query");
    }

    @Test
    public void anUnpaidOrderReachesTheGameAsCancelled() {
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        // The page reports the order id it was loaded with: an order the server created but that
        // was never paid, which the query turns into -1.
        Game.fromPage(page, js -> js.zfOrder(Uri.parse(url).getQueryParameter("order_id")));
        assertEquals(-1, close());
        assertEquals("支付取消", pay.msg());
    }

    @Test
    public void aFailedOrderQueryReachesTheGameAs400() {
        // An order id the server does not know makes the query fail, which reaches the game as
        // 400.
        Game.fromPage(payPage(), js -> js.zfOrder("SO-unknown"));
        assertEquals(400, close());
        assertEquals("订单查询失败", pay.msg());
    }
}
