/*
 * Tests the account login page with two accounts saved on the device. Each test registers them,
 * cancels the automatic-login bar and walks to account login. It then checks the prefilled form,
 * picking and deleting accounts in the drop-down, and a password refused on the device or by the
 * server.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserAccountLoginFragment;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;

/** Account and password login, with the drop-down of the accounts saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private Game game;
    private String older;
    private String newer;

    /** Two saved accounts; the user cancels the automatic login and goes to account login. */
    private YYXXLoginActivity accountPage() {
        game = new Game();
        older = game.account("older123");
        newer = game.account("newer123");
        YYXXLoginActivity screen = game.openLogin();
        // The saved accounts bring up the automatic-login bar first; cancelling it stops its timer
        // before anything is logged in.
        Game.tap(Game.dialogView(), "auto_login_cancel_text");
        Game.tap(screen, "tv_other_login_type");
        Game.tap(screen, "btn_account_login");
        Game.on(screen, UserAccountLoginFragment.class);
        return screen;
    }

    private static String text(YYXXLoginActivity screen, String id) {
        return Game.<EditText>view(screen, id).getText().toString();
    }

    @Test
    public void pickingASavedAccountLogsItIn() {
        YYXXLoginActivity screen = accountPage();
        // newer was registered last, so it is the last session and fills both fields; its password
        // is newer123.
        assertEquals(newer, text(screen, "reg_account_edit"));
        assertEquals("newer123", text(screen, "reg_pwd_edit"));

        Game.tap(screen, "down_btn");
        ListView list = Game.view(screen, "account_listview");
        assertEquals(2, list.getCount());
        // Position 1 holds the older account, as the next assertion checks.
        shadowOf(list).performItemClick(1);
        assertEquals(older, text(screen, "reg_account_edit"));
        Game.tap(screen, "reg_compete_btn");
        // The game hears of the login only once the real-name page is put off.
        game.skipRealName();
        assertEquals(older, SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void deletingASavedAccountRemovesItsRowAndSession() {
        YYXXLoginActivity screen = accountPage();
        Game.tap(screen, "down_btn");
        ListView list = Game.view(screen, "account_listview");
        Game.tap(Game.view(shadowOf(list).findItemContainingText(newer), "item_close"));
        assertEquals(1, list.getCount());
        // With newer gone, the last session falls back to older, and one saved session remains.
        assertEquals(older, UserSessionManager.getInstance().getLocalLastSession().uname);
        assertEquals(1, UserSessionManager.getInstance().getLocalSession().size());
    }

    @Test
    public void aShortPasswordIsRejectedBeforeAnyRequest() {
        YYXXLoginActivity screen = accountPage();
        // Five characters; the toast appears at once, with no server round trip.
        Game.type(screen, "reg_pwd_edit", "12345");
        Game.tap(screen, "reg_compete_btn");
        assertEquals(Game.string("yyxx_ui_pwd_limit_6"), Game.toast());
    }

    @Test
    public void aWrongPasswordShowsTheServersReasonAndStays() {
        YYXXLoginActivity screen = accountPage();
        Game.type(screen, "reg_pwd_edit", "wrong123");
        Game.tap(screen, "reg_compete_btn");
        // The server's answer comes back asynchronously, so the test waits for the toast before
        // reading it.
        TestHost.await("toast", () -> Game.toast() != null);
        assertEquals("wrong password", Game.toast());
        // The screen stays open and the game's login callback hears nothing.
        assertFalse(screen.isFinishing());
        assertFalse(game.login.any());
    }
}
