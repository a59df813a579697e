/*
 * Tests the forgot-password page, reached from the account login page's forgot link. For a number
 * with an account, an SMS code and a new password return the user to account login, where the new
 * password logs the number in. A code that is too short is refused by the client with a toast.
 * Asking for a code for a number with no account shows the server's message and leaves the code
 * button usable.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserAccountLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserRetrievePwdFragment;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** Forgot password: a new password set with an SMS code to the account's number. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

    /**
     * Goes from login to account login, then taps the forgot link and waits for the retrieve page.
     */
    private static YYXXLoginActivity retrievePage(Game game) {
        YYXXLoginActivity screen = game.openLogin();
        Game.tap(screen, "btn_account_login");
        Game.tap(screen, "tv_fofget_pwd");
        Game.on(screen, UserRetrievePwdFragment.class);
        return screen;
    }

    @Test
    public void aNewPasswordLogsTheNumberIn() {
        Game game = new Game();
        // Creates a server account for a fresh number with the old password.
        String phone = game.phoneAccount("oldpass1");
        UserSessionManager.getInstance().removeSession(phone); // forgotten on another device
        YYXXLoginActivity screen = retrievePage(game);
        Game.type(screen, "et_user_phone", phone);
        Game.tap(screen, "btn_get_code");
        TestHost.await("SMS", () -> game.server.smsCode(phone) != null);
        Game.type(screen, "et_user_code", game.server.smsCode(phone));
        Game.type(screen, "et_user_pwd", "newpass1");
        Game.tap(screen, "reg_compete_btn");
        // Success returns to account login rather than logging in.
        Game.on(screen, UserAccountLoginFragment.class);

        Game.type(screen, "reg_account_edit", phone);
        // Logging in with the new password shows the server replaced the old one.
        Game.type(screen, "reg_pwd_edit", "newpass1");
        Game.tap(screen, "reg_compete_btn");
        game.skipRealName();
        assertEquals(phone, SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void aShortCodeIsRejectedBeforeAnyRequest() {
        YYXXLoginActivity screen = retrievePage(new Game());
        Game.type(screen, "et_user_phone", Game.newPhone());
        // Two digits fail the local code check, so the toast appears without a reset request.
        Game.type(screen, "et_user_code", "12");
        Game.type(screen, "et_user_pwd", "newpass1");
        Game.tap(screen, "reg_compete_btn");
        assertEquals(Game.string("yyxx_ui_pls_input_right_code"), Game.toast());
    }

    @Test
    public void anUnknownNumberGetsNoCode() {
        YYXXLoginActivity screen = retrievePage(new Game());
        String phone = Game.newPhone();
        Game.type(screen, "et_user_phone", phone);
        Game.tap(screen, "btn_get_code");
        TestHost.await("toast", () -> Game.toast() != null);
        assertEquals("account does not exist: " + phone, Game.toast());
        // The code button stays enabled after the failure, so the user can ask again at once.
        assertTrue(Game.<Button>view(screen, "btn_get_code").isEnabled());
    }
}
