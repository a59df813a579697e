/*
 * Tests the phone-with-password register page that the guest register button opens when the game
 * is configured with isHideAccountRegister set. Registering sends the user back to account login
 * without logging in; typing the new number and password there completes the login. A tap with the
 * agreement unticked is refused with a toast.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserAccountLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneRegisterWithPasswordFragment;
import cn.evmevex.commsdk.testkit.TestHost;

/** Phone register with password, offered for guest register when account register is hidden. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    /**
     * Opens login, taps guest register and waits for the phone register page, which only appears
     * with the flag set.
     */
    private static YYXXLoginActivity registerPage(Game game) {
        YYXXLoginActivity screen = game.openLogin();
        Game.tap(screen, "btn_guest_register");
        Game.on(screen, UserPhoneRegisterWithPasswordFragment.class);
        return screen;
    }

    @Test
    public void registeringLeadsToAccountLoginWithTheNewNumber() {
        // The flag passed to Game routes guest register to the phone register page.
        Game game = new Game("isHideAccountRegister", true);
        YYXXLoginActivity screen = registerPage(game);
        String phone = Game.newPhone();
        Game.type(screen, "et_user_phone", phone);
        Game.tap(screen, "btn_get_code");
        TestHost.await("SMS", () -> game.server.smsCode(phone) != null);
        Game.type(screen, "et_user_code", game.server.smsCode(phone));
        Game.type(screen, "et_user_pwd", "pass1234");
        Game.tap(screen, "cb_register");
        Game.tap(screen, "reg_compete_btn");
        Game.on(screen, UserAccountLoginFragment.class);
        // Registering reports no login to the game but records one ad registration for the number.
        assertFalse(game.login.any());
        assertEquals(Collections.singletonList(phone), game.adRegistrations);

        // The account login form takes the phone number as the account name.
        Game.type(screen, "reg_account_edit", phone);
        Game.type(screen, "reg_pwd_edit", "pass1234");
        Game.tap(screen, "reg_compete_btn");
        game.skipRealName();
        assertEquals(phone, SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void theAgreementMustBeTickedFirst() {
        Game game = new Game("isHideAccountRegister", true);
        YYXXLoginActivity screen = registerPage(game);
        // Nothing is typed or ticked, and the toast is the agreement one, so the agreement is
        // checked before the fields.
        Game.tap(screen, "reg_compete_btn");
        assertEquals(Game.string("yyxx_ui_pls_checked_reg_tip"), Game.toast());
    }
}
