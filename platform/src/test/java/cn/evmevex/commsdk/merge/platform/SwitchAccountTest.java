/*
 * Tests the switch-account page that lists saved sessions. With four accounts saved, the newest
 * auto-logs in and then logs out; the page then shows the three newest, newest first, and tapping
 * a row logs that account in. Deleting a row first shows a confirm dialog naming the account, and
 * confirming removes it from the saved sessions. row reads the account name shown in a numbered
 * row, or null when that row is hidden.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.CustomExitGameDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserSwitchAccountLoginFragment;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

/** The switch-account page: the three most recent saved accounts, one tap logs one in. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    /**
     * Rows have ids all_item_ followed by a 1-based index; a hidden row reads as null, so stale
     * text in it is ignored.
     */
    private static String row(YYXXLoginActivity screen, int i) {
        View row = Game.view(screen, "all_item_" + i);
        return row.getVisibility() != View.VISIBLE ? null
                : Game.<TextView>view(row, "tv_account").getText().toString();
    }

    @Test
    public void afterALogoutTheGameCanSwitchToAnotherSavedAccount() {
        Game game = new Game();
        game.account("secret123"); // the oldest, not offered
        String second = game.account("secret123");
        String third = game.account("secret123");
        String fourth = game.account("secret123");
        // With sessions saved, opening login shows the auto-login dialog, and passing real-name
        // completes the first login.
        game.openLogin();
        Game.dialog(AutoLoginDialog.class);
        game.skipRealName();
        game.bridge.logout();

        YYXXLoginActivity screen = game.openLogin();
        Game.on(screen, UserSwitchAccountLoginFragment.class);
        // Rows run from newest to oldest: row 1 is the fourth account, row 3 the second.
        assertEquals(fourth, row(screen, 1));
        assertEquals(third, row(screen, 2));
        assertEquals(second, row(screen, 3));
        Game.tap(screen, "all_item_3");
        game.skipRealName();
        assertEquals(second, SdkLoginInfo.getInstance().uname);
        // The game's login callback received two codes, the auto-login and this switch.
        assertEquals(2, game.login.codes.size());
    }

    @Test
    public void deletingAnAccountAsksFirstThenForgetsIt() {
        Game game = new Game();
        String older = game.account("secret123");
        String newer = game.account("secret123");
        YYXXLoginActivity screen = game.openLogin();
        // Cancelling auto-login leaves the switch-account page showing.
        Game.tap(Game.dialogView(), "auto_login_cancel_text");
        Game.on(screen, UserSwitchAccountLoginFragment.class);

        Game.tap(screen, "ib_edit_account");
        // Edit mode shows a delete button in each row; row 1 holds the newer account.
        Game.tap(Game.view(screen, "all_item_1"), "btn_delete");
        CustomExitGameDialog confirm = Game.dialog(CustomExitGameDialog.class);
        // The confirm text is the delete tip followed by the account name.
        assertEquals(Game.string("yyxx_ui_delete_account_tip") + newer,
                Game.<TextView>view(Game.dialogView(), "issure_exit").getText().toString());
        Game.tap(Game.dialogView(), "find_pwd_confirm_btn");
        assertFalse(confirm.isShowing());
        UserSession left = UserSessionManager.getInstance().getLocalLastSession();
        assertEquals(older, left.uname);
        // Only the older session remains saved.
        assertEquals(1, UserSessionManager.getInstance().getLocalSession().size());
    }
}
