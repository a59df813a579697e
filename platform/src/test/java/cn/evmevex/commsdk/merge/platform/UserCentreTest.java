/*
 * Tests the floating icon the SDK adds over the game's content view after a login, and the user
 * centre dialog it opens, whose web view loads the login info's user_center url. The cases cover
 * reopening after the game's activity is created again, a QQ chat link with no QQ installed, a
 * password changed on the centre's page being saved for the next auto-login, and a switch-account
 * call from the page that logs out on the main thread, closes the centre and hides the icon.
 * floatingIcon waits for the icon; userCentre taps it and returns the page.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.UserCenterDialog;
import cn.evmevex.commsdk.merge.platform.view.fragment.UserSwitchAccountLoginFragment;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.commsdk.testkit.TestHost;
import cn.evmevex.commsdk.testkit.TestHost.Answers;

/** The floating icon shown after a login opens the user centre. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /** The icon the SDK put over the game's screen. */
    private static View floatingIcon(Game game) {
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        // The icon is expected to be the content view's only child, so waiting for exactly one
        // child finds it.
        TestHost.await("floating icon", () -> content.getChildCount() == 1);
        return content.getChildAt(0);
    }

    /** The user taps the floating icon; returns the user centre's web page. */
    private static WebView userCentre(Game game) {
        Game.tap(floatingIcon(game));
        WebView web = Game.web(Game.dialog(UserCenterDialog.class), "wb_user_info");
        // The page must be loaded from the user centre url in the shared login info.
        assertEquals(SdkLoginInfo.getInstance().user_center, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void theFloatingIconOpensTheUserCentre() {
        Game game = new Game();
        game.loggedIn();
        userCentre(game);

        game.bridge.onDestroy(game.activity); // the game's screen is created again in this process
        // A fresh activity is initialized with the same bridge and the saved session auto-logs in,
        // so the icon tapped next must sit on the new screen.
        game.activity = TestHost.activity();
        TestHost.initialize(game.bridge, game.activity);
        game.openLogin();
        Game.dialog(AutoLoginDialog.class);
        game.skipRealName();
        userCentre(game);
    }

    @Test
    public void aChatLinkWithNoChatAppInstalledKeepsTheUserCentreOpen() {
        Game game = new Game();
        game.loggedIn();
        WebView web = userCentre(game);
        Game.qqChatWithNoQqInstalled(web);
        // The failed chat link must not close the dialog.
        assertTrue(Game.dialog(UserCenterDialog.class).isShowing());
    }

    @Test
    public void aModifiedPasswordIsSavedForTheNextLogin() {
        Game game = new Game();
        String name = game.registerByUi();
        game.skipRealName();
        String password = UserSessionManager.getInstance().getLocalLastSession().password;
        WebView web = userCentre(game);
        String url = shadowOf(web).getLastLoadedUrl();
        // Changes the password on the test server directly with the old and new values, and the
        // server must confirm it; the page's modifyPwd call that follows reports the new password
        // to the SDK.
        assertTrue(Game.post(url, "old_password=" + password + "&new_password=newpass1").contains("Password changed"));
        Game.fromPage(web, js -> js.modifyPwd("newpass1"));
        assertEquals("newpass1", UserSessionManager.getInstance().getLocalLastSession().password);

        game.openLogin();
        Game.dialog(AutoLoginDialog.class);
        game.skipRealName();
        // The auto-login after the change succeeds with the saved new password.
        assertEquals(name, SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void switchingAccountLogsOutAndTellsTheGame() {
        Game game = new Game();
        Answers logout = new Answers();
        List<Thread> heardOn = new ArrayList<>();
        // Records the thread of each logout callback so the test can check it is the main thread.
        game.bridge.setLogoutListener(game.activity, (code, msg) -> {
            heardOn.add(Thread.currentThread());
            logout.onResult(code, msg);
        });
        game.loggedIn();
        View icon = floatingIcon(game);
        WebView web = userCentre(game);
        // Kept so the test can check after the switch that this centre closed.
        UserCenterDialog centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        Game.fromPage(web, js -> js.switchAccount());
        assertEquals(1, logout.await("logout"));
        assertSame("the game hears on its UI thread", Looper.getMainLooper().getThread(), heardOn.get(0));
        assertFalse(centre.isShowing());
        // Hiding the icon may happen after the callback, so it is waited for.
        TestHost.await("icon hidden", () -> icon.getVisibility() == View.GONE);
        // The logout leaves an empty token in the shared login info.
        assertEquals("", SdkLoginInfo.getInstance().token);

        // After the switch, login opens on the switch-account page.
        Game.on(game.openLogin(), UserSwitchAccountLoginFragment.class);
    }
}
