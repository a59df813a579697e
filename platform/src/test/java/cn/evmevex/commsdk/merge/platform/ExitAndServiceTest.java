/*
 * Tests the exit dialog the game opens through the bridge, whose two buttons answer 1 to exit or
 * -1 to keep playing. It also tests the customer-service button of the login screen, which opens
 * the service page unless the server hides it.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.CustomExitGameDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.testkit.TestHost.Answers;

/** The exit dialog the game opens, and the customer-service page of the login screens. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndServiceTest {

    /**
     * Opens the exit dialog, taps the given button and checks that the dialog has closed; returns
     * the answers the game got.
     */
    private static Answers exit(Game game, String button) {
        assertTrue(game.bridge.hasExitView(game.activity));
        Answers answers = new Answers();
        game.bridge.openExitView(game.activity, answers);
        CustomExitGameDialog dialog = Game.dialog(CustomExitGameDialog.class);
        Game.tap(Game.dialogView(), button);
        assertFalse(dialog.isShowing());
        return answers;
    }

    @Test
    public void confirmingTheExitDialogTellsTheGameToExit() {
        // find_pwd_confirm_btn is the exit dialog's confirm button here.
        Answers answers = exit(new Game(), "find_pwd_confirm_btn");
        assertEquals(1, answers.code());
        assertEquals(Game.string("yyxx_ui_exit_game"), answers.msg());
    }

    @Test
    public void theOtherButtonKeepsTheGameRunning() {
        Answers answers = exit(new Game(), "find_pwd_cancel_btn");
        assertEquals(-1, answers.code());
        assertEquals(Game.string("yyxx_ui_continue_game"), answers.msg());
    }

    @Test
    public void theServiceButtonOpensTheCustomerServicePage() {
        YYXXLoginActivity screen = new Game().openLogin();
        Game.tap(screen, "btn_kefu");
        WvPageListDialog page = Game.dialog(WvPageListDialog.class);
        // The page loads the service-center URL from the init answer.
        assertEquals(CommonOperationManager.initBean.service_center,
                shadowOf(Game.web(page, "wb_user_info")).getLastLoadedUrl());
    }

    @Test
    public void aQqLinkOnTheServicePageWithNoQqInstalledKeepsThePageOpen() {
        Game.tap(new Game().openLogin(), "btn_kefu");
        WebView web = Game.web(Game.dialog(WvPageListDialog.class), "wb_user_info");
        // checkActivities(true) makes starting an activity with no handler fail, as on a device
        // without QQ.
        Game.qqChatWithNoQqInstalled(web);
        // The failed launch leaves the service page showing.
        assertTrue(Game.dialog(WvPageListDialog.class).isShowing());
    }

    @Test
    public void theServiceButtonIsHiddenWhenTheServerTurnsItOff() {
        // isShowKf is a server set-up key, turned off for this game.
        Game game = new Game("isShowKf", false);
        assertEquals(View.GONE, Game.view(game.openLogin(), "btn_kefu").getVisibility());
    }
}
