/*
 * Covers channel login through YSDK as the game sees it: a platform picker dialog on first login,
 * a last-login dialog once YSDK holds a login record, and failures. A successful login answers the
 * game with code 1 and the core's token. The core's account name is the platform prefix, qq_ or
 * weixin_, plus YSDK's open id. The last-login dialog logs in again by itself on a timer unless
 * the user switches, which brings back the picker. After logout, charging is refused with a toast
 * and the next login shows the picker again.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.zennerel.yyxx.yingyongbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkLoginTest {

    /** The game got 1 with the token of the account channel_login made of YSDK's login. */
    private static void assertLoggedIn(TestHost.Answers login) {
        SdkLoginInfo info = SdkLoginInfo.getInstance();
        // The message of a successful answer is the token itself rather than a text, so both are
        // checked against the same SdkLoginInfo.
        assertEquals(1, login.code());
        assertFalse(info.token.isEmpty());
        assertEquals(info.token, login.msg());
        assertEquals(YybGame.ysdkAccount(), info.uname);
    }

    @Test
    public void qqPickedInThePickerLogsTheGameIn() {
        YybGame game = YybGame.initialized();
        assertLoggedIn(game.loginWith(R.id.qq_login_btn));
        assertTrue(SdkLoginInfo.getInstance().uname.startsWith("qq_"));
    }

    @Test
    public void aLoginRecordShowsTheLastLoginDialogWhichLogsInByItself() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        String account = SdkLoginInfo.getInstance().uname;
        TestHost.Answers again = new TestHost.Answers();
        game.bridge.login(game.activity, again);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_swtich_user));
        // No click happens here; the answer comes from the dialog's own timer, which the await
        // label puts at 3 seconds.
        again.await("auto login after 3 s");
        assertLoggedIn(again);
        // The same account as the first login shows that the stored record was used, not a new
        // pick.
        assertEquals(account, SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void switchingOnTheLastLoginDialogOffersThePicker() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        TestHost.Answers again = new TestHost.Answers();
        game.bridge.login(game.activity, again);
        YybGame.click(R.id.btn_swtich_user);
        YybGame.click(R.id.wechat_login_btn);
        again.await("login");
        assertLoggedIn(again);
        assertTrue(SdkLoginInfo.getInstance().uname.startsWith("weixin_"));
    }

    @Test
    public void aFailedYsdkLoginIsToldInAToastAndAnsweredMinusOne() {
        YybGame game = YybGame.initialized();
        TestHost.Answers login = new TestHost.Answers();
        game.bridge.login(game.activity, login);
        UserLoginRet cancelled = new UserLoginRet();
        // flag 1001 is not 0, so YSDK reports no sign-in. The channel shows the same text in a
        // toast and as the answer's message, answers code -1, and closes the picker.
        cancelled.flag = 1001;
        ((UserListener) YSDKApi.lastCall("setUserListener")[0]).OnLoginNotify(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ用户取消登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, login.code());
        assertEquals("QQ用户取消登录", login.msg());
    }

    @Test
    public void afterLogoutTheCoreAsksForALoginAndTheNextLoginOffersThePickerAgain() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        game.bridge.logout();
        game.bridge.charge(game.activity, new SdkChargeInfo(), new TestHost.Answers());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        game.bridge.login(game.activity, new TestHost.Answers());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qq_login_btn));
    }
}
