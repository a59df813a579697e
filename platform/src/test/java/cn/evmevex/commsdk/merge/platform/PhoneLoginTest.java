/*
 * Exercises the SMS-code phone login screen against the test server. A new number goes on to a
 * set-password page before any login reaches the game. A known number logs in at once and is saved
 * with a login token instead of a password. An answer arriving after the screen closed logs
 * nothing in. Short codes, wrong codes and short passwords are rejected with a toast. smsLogin
 * enters the phone, waits until the server holds a code for it, types that code and ticks the
 * agreement before submitting.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneLoginFragment;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserPhoneLoginSetpwdFragment;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.testkit.TestHost;

/** Phone login by SMS code (first page when the server says so), and a new number's password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /** The user asks for a code, types it and ticks the agreement. */
    private static void smsLogin(Game game, YYXXLoginActivity screen, String phone) {
        Game.type(screen, "et_user_phone", phone);
        Game.tap(screen, "btn_get_code");
        // The code is produced by a request that answers later, so this polls the test server
        // until one exists for this number.
        TestHost.await("SMS", () -> game.server.smsCode(phone) != null);
        Game.type(screen, "et_user_code", game.server.smsCode(phone));
        // Each call ticks the agreement box, which toggles it; a caller that ran smsLogin before
        // must untick it first.
        Game.tap(screen, "cb_register");
        Game.tap(screen, "btn_reg_compete");
    }

    @Test
    public void newNumberSetsAPasswordAndIsLoggedIn() {
        Game game = new Game();
        YYXXLoginActivity screen = game.openLogin();
        smsLogin(game, screen, Game.newPhone()); // another new number first, then back
        // Reaching the set-password page shows the first number was treated as new.
        Game.on(screen, UserPhoneLoginSetpwdFragment.class);
        Game.tap(screen, "close_btn");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the code button counts down
        TestHost.idleFor(2000); // and the login button drops taps within 2 s of the last
        Game.tap(screen, "cb_register"); // still ticked: smsLogin ticks it again
        String phone = Game.newPhone();
        smsLogin(game, screen, phone);
        Game.on(screen, UserPhoneLoginSetpwdFragment.class);
        // Reaching the set-password page alone must not report a login to the game.
        assertFalse(game.login.any());

        Game.type(screen, "reg_pwd_edit", "pass1234");
        Game.tap(screen, "cb_register");
        Game.tap(screen, "reg_compete_btn");
        game.skipRealName();
        UserSession saved = UserSessionManager.getInstance().getLocalLastSession();
        assertEquals(phone, saved.uname);
        assertEquals("pass1234", saved.password);
        // Only the second number was recorded as a registration; the first, abandoned at the
        // password page, was not.
        assertEquals(Collections.singletonList(phone), game.adRegistrations);
    }

    @Test
    public void knownNumberIsLoggedInAtOnceAndSavedForTokenLogin() {
        Game game = new Game();
        String phone = game.phoneAccount("pass1234");
        // Without a saved session, the number has to go through the SMS code path rather than an
        // auto-login.
        UserSessionManager.getInstance().removeSession(phone); // another device: nothing saved here
        YYXXLoginActivity screen = game.openLogin();
        smsLogin(game, screen, phone);
        game.skipRealName();
        UserSession saved = UserSessionManager.getInstance().getLocalLastSession();
        assertEquals(phone, saved.uname);
        // A code login saves an empty password, so later logins of this session rely on the login
        // token checked next.
        assertEquals("", saved.password);
        assertFalse(saved.login_token.isEmpty());
    }

    @Test
    public void aLoginAnsweredAfterTheUserClosedTheScreenLogsNothingIn() {
        Game game = new Game();
        String phone = game.phoneAccount("pass1234");
        UserSessionManager.getInstance().removeSession(phone);
        // Resetting the shared login info lets the wait below tell when the server's answer has
        // been stored.
        SdkLoginInfo.getInstance().reset();
        YYXXLoginActivity screen = game.openLogin();
        smsLogin(game, screen, phone);
        screen.onBackPressed();
        // Drives the login activity through to destroyed, so the answer arrives with no screen
        // open.
        game.loginScreen.pause().stop().destroy();
        // The answer is still written to the login info after the screen is gone.
        TestHost.await("login answer", () -> phone.equals(SdkLoginInfo.getInstance().uname));
        // Half a second more gives any late callback time to reach the game before checking that
        // none did.
        TestHost.idleFor(500);
        assertFalse(game.login.any());
    }

    @Test
    public void shortCodeIsRejectedBeforeAnyRequest() {
        Game game = new Game();
        YYXXLoginActivity screen = game.openLogin();
        Game.type(screen, "et_user_phone", Game.newPhone());
        // Three digits fail the client's length check, so the toast is shown without a request and
        // the page stays.
        Game.type(screen, "et_user_code", "123");
        Game.tap(screen, "cb_register");
        Game.tap(screen, "btn_reg_compete");
        assertEquals(Game.string("yyxx_ui_pls_input_right_code"), Game.toast());
        assertTrue(Game.page(screen) instanceof UserPhoneLoginFragment);
    }

    @Test
    public void wrongCodeShowsTheServersReason() {
        Game game = new Game();
        YYXXLoginActivity screen = game.openLogin();
        Game.type(screen, "et_user_phone", Game.newPhone());
        // Four digits pass the length check, so the code goes to the server, whose rejection text
        // is shown as it is.
        Game.type(screen, "et_user_code", "0000");
        Game.tap(screen, "cb_register");
        Game.tap(screen, "btn_reg_compete");
        TestHost.await("toast", () -> Game.toast() != null);
        assertEquals("wrong verification code", Game.toast());
        assertFalse(game.login.any());
    }

    @Test
    public void setPasswordFormRejectsAShortPassword() {
        Game game = new Game();
        YYXXLoginActivity screen = game.openLogin();
        smsLogin(game, screen, Game.newPhone());
        Game.on(screen, UserPhoneLoginSetpwdFragment.class);
        // A five-character password is refused with the yyxx_ui_pwd_limit_6 message and the page
        // stays.
        Game.type(screen, "reg_pwd_edit", "12345");
        Game.tap(screen, "cb_register");
        Game.tap(screen, "reg_compete_btn");
        assertEquals(Game.string("yyxx_ui_pwd_limit_6"), Game.toast());
        assertTrue(Game.page(screen) instanceof UserPhoneLoginSetpwdFragment);
    }
}
