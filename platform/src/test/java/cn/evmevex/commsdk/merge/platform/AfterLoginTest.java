/*
 * Tests what happens after a login: the real-name web page, which holds back the game's login
 * answer until it closes; the e-mail binding page; and the online heartbeat. The pages are driven
 * by posting to the server's forms and by calling the JavaScript bridge as the page would.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.merge.platform.view.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.EmailDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.testkit.TestHost;

/** The steps after a login: real-name page, e-mail page, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /** The user fills in the real-name form; the page reports the result and closes itself. */
    private static void verifyRealName(Game game) {
        WvPageListDialog page = Game.dialog(WvPageListDialog.class);
        WebView web = Game.web(page, "wb_user_info");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads the authentication URL that the login returned.
        assertEquals(SdkLoginInfo.getInstance().authentication, url);
        assertTrue(Game.post(url, "name=Li+Lei&id_card=11010519491231002X").contains("Verified"));
        Game.fromPage(web, js -> js.realNameResult("{\"name\":\"Li Lei\"}"));
        // A reported real-name result alone does not yet tell the game of the login; closing the
        // page does.
        assertFalse(game.login.any());
        Game.fromPage(web, js -> js.zfColse());
    }

    /** The user binds an e-mail address on the page shown after the login; the page closes itself. */
    private static void bindEmail() {
        EmailDialog page = Game.dialog(EmailDialog.class);
        WebView web = Game.web(page, "wb_user_info");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(SdkLoginInfo.getInstance().solo_email, url);
        assertTrue(Game.post(url, "email=li%40example.com").contains("Bound"));
        Game.fromPage(web, js -> js.zfColse());
        assertFalse(page.isShowing());
    }

    private static long shown(Class<? extends Dialog> type) {
        // Counts every dialog of the type shown since the test began, not only the one on show.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void theRealNamePageComesBeforeTheGameHearsOfTheLogin() {
        Game game = new Game();
        game.registerByUi();
        verifyRealName(game);
        assertEquals(1, game.login.await("login"));
        assertEquals(SdkLoginInfo.getInstance().token, game.login.msg());
        // The bridge call came on the JavaBridge thread, yet the game's callback runs on the main
        // thread.
        assertSame("the game hears on its UI thread", Looper.getMainLooper().getThread(), game.loginThreads.get(0));
    }

    @Test
    public void theEmailPageFollowsTheLogin() {
        Game game = new Game();
        game.loggedIn();
        bindEmail();
    }

    @Test
    public void aVerifiedAccountWithAnEmailLogsInWithoutEitherPage() {
        Game game = new Game();
        game.registerByUi();
        verifyRealName(game);
        bindEmail();

        game.openLogin();
        Game.dialog(AutoLoginDialog.class);
        // The first answer came from the registration and the second from the automatic login.
        TestHost.await("second login", () -> game.login.codes.size() == 2);
        // One of each page in all, both from the first login.
        assertEquals(1, shown(WvPageListDialog.class));
        assertEquals(1, shown(EmailDialog.class));
    }

    @Test
    public void aForcedRealNamePageHasNoCloseButton() {
        // The server marks the real-name check as forced.
        Game game = new Game("isForceRealName", true);
        game.registerByUi();
        View close = Game.view(Game.dialog(WvPageListDialog.class).getWindow().getDecorView(), "close_btn");
        assertEquals(View.GONE, close.getVisibility());
    }

    private static long reports(String outcome) {
        // Counts SDK log lines that report the online status with the given outcome suffix.
        return ShadowLog.getLogsForTag("YYXX_SDK").stream().filter(l -> l.msg.equals("上报角色在线状态" + outcome)).count();
    }

    @Test
    public void theHeartbeatReportsTheSessionUntilLogout() throws InterruptedException {
        Game game = new Game("rn_bh", 1); // seconds
        game.loggedIn();
        // With a one-second interval, the first heartbeat report follows the login.
        TestHost.await("heartbeat", () -> reports("成功") == 1);
        game.bridge.logout(); // the offline report, with the session's si
        TestHost.await("offline report", () -> reports("成功") == 2);
        // Waits past one more interval; if the heartbeat kept running after logout, a third report
        // would appear.
        Thread.sleep(1500);
        TestHost.await("idle", () -> true);
        assertEquals(2, reports("成功"));
        assertEquals(0, reports("失败"));
    }
}
