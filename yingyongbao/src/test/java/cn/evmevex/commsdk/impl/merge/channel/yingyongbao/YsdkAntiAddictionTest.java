/*
 * Drives the channel's anti-addiction handling by handing an instruction to the listener YSDK was
 * given during initialisation, then checking what the game sees. Dialog instructions (type 1) show
 * an alert with the instruction's content, and pressing its button closes it. With modal 1 the
 * game's logout listener then gets a single code 1; with modal 0 it hears nothing. A web
 * instruction (type 3) opens a window whose web view loads the instruction's url until its close
 * button removes the window. Each case also checks that the same instruction object was passed to
 * reportAntiAddictExecute.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.zennerel.yyxx.yingyongbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkAntiAddictionTest {

    /** YSDK sends the instruction to the listener ysdkInit gave it. */
    private static AntiAddictRet send(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_noplay";
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        ret.url = "http://127.0.0.1:18765/anti-addiction";
        ((AntiAddictListener) YSDKApi.lastCall("setAntiAddictListener")[0]).onTimeLimitNotify(ret);
        // Runs what the handler posted to the main looper, so the dialog or window exists before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** Shows the dialog instruction, checks it was reported, then presses its button. */
    private static TestHost.Answers acknowledge(int modal) {
        YybGame game = YybGame.initialized();
        TestHost.Answers logout = new TestHost.Answers();
        // The logout listener is set before the instruction arrives, so a modal instruction has
        // somewhere to report its logout.
        game.bridge.setLogoutListener(game.activity, logout);
        AntiAddictRet ret = send(1, modal);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ret.content, shadowOf(dialog).getMessage());
        assertSame(ret, YSDKApi.lastCall("reportAntiAddictExecute")[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return logout;
    }

    @Test
    public void aModalDialogInstructionLogsTheGameOut() {
        TestHost.Answers logout = acknowledge(1);
        assertEquals(Collections.singletonList(1), logout.codes);
    }

    @Test
    public void aNonModalDialogInstructionOnlyInforms() {
        assertFalse(acknowledge(0).any());
    }

    @Test
    public void aWebInstructionShowsItsPageInAPopupUntilClosed() {
        YybGame.initialized();
        AntiAddictRet ret = send(3, 0);
        // Found by searching the root view of every shown window for the web view id, not through
        // the dialog shadows.
        View popup = YybGame.windowWith(R.id.pop_window_webview);
        WebView web = popup.findViewById(R.id.pop_window_webview);
        assertEquals(ret.url, shadowOf(web).getLastLoadedUrl());
        assertSame(ret, YSDKApi.lastCall("reportAntiAddictExecute")[0]);
        popup.findViewById(R.id.pop_window_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means no shown window still holds the web view.
        assertNull(YybGame.windowWith(R.id.pop_window_webview));
    }
}
