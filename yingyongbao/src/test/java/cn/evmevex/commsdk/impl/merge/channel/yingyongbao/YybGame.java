package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.robolectric.shadows.ShadowDialog;

import cn.evmevex.commsdk.core.SdkBridge;
import cn.evmevex.commsdk.testkit.TestHost;

/** A game on the yingyongbao channel, set up as its Application and Activity do. */
final class YybGame {
    final SdkBridge bridge = TestHost.bridge();
    final Activity activity = TestHost.activity();

    /** initialize answered 1 (YSDK is initialised then); YSDK has no login record yet. */
    static YybGame initialized() {
        YSDKApi.logout();
        YybGame game = new YybGame();
        TestHost.Answers init = new TestHost.Answers();
        game.bridge.initialize(game.activity, init);
        assertEquals(1, init.await("initialize"));
        return game;
    }

    /** login, picking the platform button (R.id.qq_login_btn / wechat_login_btn) in the picker. */
    TestHost.Answers loginWith(int button) {
        TestHost.Answers login = new TestHost.Answers();
        bridge.login(activity, login);
        click(button);
        login.await("login");
        return login;
    }

    /** Clicks a view of the dialog on top. */
    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The root view of the shown window holding the view id, or null. */
    static View windowWith(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(id) != null) return root;
        }
        return null;
    }

    /** The account channel_login makes of YSDK's login: platform_openid. */
    static String ysdkAccount() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return (ret.platform == 1 ? "qq_" : "weixin_") + ret.open_id;
    }
}
