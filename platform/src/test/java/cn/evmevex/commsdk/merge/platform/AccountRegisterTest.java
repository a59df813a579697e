/*
 * Tests the register page reached from the first page. A new name registers and logs in after the
 * real-name page is put off, a digits-only name is refused on the device, and a name the server
 * already holds is refused with the server's message.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** Account register: one tap on the prefilled form logs the new account in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    private static YYXXLoginActivity registerPage(Game game) {
        YYXXLoginActivity screen = game.openLogin();
        Game.tap(screen, "btn_guest_register");
        Game.tap(screen, "cb_register");
        return screen;
    }

    @Test
    public void registeringLogsTheNewAccountIn() {
        Game game = new Game();
        YYXXLoginActivity screen = registerPage(game);
        // A name of the form tu followed by seven random digits, for example tu1234567.
        String name = Game.newName();
        Game.type(screen, "reg_account_edit", name);
        Game.tap(screen, "reg_compete_btn");
        // skipRealName returns the login message, which is the session token.
        String token = game.skipRealName();
        assertEquals(SdkLoginInfo.getInstance().token, token);
        assertEquals(name, SdkLoginInfo.getInstance().uname);
        assertEquals(name, UserSessionManager.getInstance().getLocalLastSession().uname);
        // The ad channel's registration hook, replaced in Game, was told of this name and nothing
        // else.
        assertEquals(Collections.singletonList(name), game.adRegistrations);
    }

    @Test
    public void aNameOfDigitsOnlyIsRejectedBeforeAnyRequest() {
        Game game = new Game();
        YYXXLoginActivity screen = registerPage(game);
        Game.type(screen, "reg_account_edit", "12345678");
        Game.tap(screen, "reg_compete_btn");
        assertEquals(Game.string("yyxx_ui_acount_not_only_number"), Game.toast());
        // Refused on the device: the toast shows and the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTakenNameShowsTheServersReasonAndOffersAnotherName() {
        Game game = new Game();
        String taken = game.account("secret123");
        UserSessionManager.getInstance().removeSession(taken); // taken on another device
        YYXXLoginActivity screen = registerPage(game);
        Game.type(screen, "reg_account_edit", taken);
        Game.tap(screen, "reg_compete_btn");
        TestHost.await("toast", () -> Game.toast() != null);
        assertEquals("account already exists: " + taken, Game.toast());
        // The form replaces the taken name with another one.
        assertNotEquals(taken, Game.<EditText>view(screen, "reg_account_edit").getText().toString());
        // A refused register never reaches the game's login callback.
        assertFalse(game.login.any());
    }
}
