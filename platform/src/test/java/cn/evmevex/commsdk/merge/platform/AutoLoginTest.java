/*
 * Tests the automatic-login bar with a saved session that has an empty password and a login token.
 * A valid token logs in after the bar, cancelling leads to the switch-account page, and a token
 * the server rejects falls back to that page.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserSwitchAccountLoginFragment;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** A saved session without password (as an SMS login leaves it) logs in by its login token. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private static String savedSession(Game game, boolean expired) {
        String name = game.account("secret123");
        // The valid token comes from the login that account() just performed; the other string is
        // one the server does not know.
        String loginToken = expired ? "unknown-to-the-server" : SdkLoginInfo.getInstance().login_token;
        UserSessionManager.getInstance().saveSession(new UserSession(name, "", loginToken));
        return name;
    }

    @Test
    public void theLastSessionLogsInAfterTheBar() {
        Game game = new Game();
        String name = savedSession(game, false);
        game.openLogin();
        Game.dialog(AutoLoginDialog.class);
        // The bar's text is the name followed by the enter-game tip, as Create builds it.
        assertEquals(name + Game.string("yyxx_ui_enter_game_tip"),
                Game.<TextView>view(Game.dialogView(), "auto_login_account_text").getText().toString());
        game.skipRealName();
        assertEquals(name, SdkLoginInfo.getInstance().uname);
        // Waits until no thread runs code of AutoLoginDialog or its inner classes; the timer
        // task's anonymous class inside Builder matches the prefix until its looper quits.
        TestHost.await("the bar's timer thread to end", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith(AutoLoginDialog.class.getName())));
    }

    @Test
    public void cancellingOpensTheSwitchPageAndLogsNothingIn() throws InterruptedException {
        Game game = new Game();
        savedSession(game, false);
        YYXXLoginActivity screen = game.openLogin();
        Game.tap(Game.dialogView(), "auto_login_cancel_text");
        Game.on(screen, UserSwitchAccountLoginFragment.class);
        Thread.sleep(2500); // past the bar's 2 s
        TestHost.await("idle", () -> true);
        // The cancel tap stopped the timer, so nothing was logged in once the two seconds had
        // passed.
        assertFalse(game.login.any());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExpiredTokenFallsBackToTheSwitchPage() {
        Game game = new Game();
        savedSession(game, true);
        YYXXLoginActivity screen = game.openLogin();
        // The failed token login ends on the switch page without any answer to the game.
        Game.on(screen, UserSwitchAccountLoginFragment.class);
        assertFalse(game.login.any());
    }
}
