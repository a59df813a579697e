/*
 * Checks that the calls a game makes after setup reach YSDK in the expected form: role reports
 * after a QQ login, activity results, and the exit flow. Role fields arrive as strings, and the
 * numeric ones are reported parsed to long. A level that is not a number stops the report
 * entirely. Exit needs no view, and openExitView confirms with code 1 straight away.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.zennerel.yyxx.yingyongbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkGameCallsTest {

    private static SdkRoleInfo role(String level) {
        SdkRoleInfo r = new SdkRoleInfo();
        r.setServerId("s1");
        r.setServerName("Server 1");
        r.setRoleId("r1");
        r.setRoleName("Hero");
        r.setRoleLevel(level);
        r.setRoleCreateTime("1700000000");
        r.setGender("1");
        r.setHasGold("100");
        r.setVipLevel("0");
        r.setRolePower("999");
        r.setReincarnationCount("0");
        return r;
    }

    @Test
    public void theRoleIsReportedToYsdk() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        game.bridge.uploadRoleInfo(game.activity, "enterGame", role("12"));
        // Server and role ids and names pass through as given, while the create time "1700000000"
        // and level "12" arrive as the longs 1700000000 and 12.
        assertArrayEquals(new Object[]{"s1", "Server 1", "r1", "Hero", 1700000000L, 12L, -1L, null},
                YSDKApi.lastCall("reportGameRoleInfo"));
    }

    @Test
    public void aLevelThatIsNoNumberReportsNothingToYsdk() {
        YybGame game = YybGame.initialized();
        game.loginWith(R.id.qq_login_btn);
        Object[] before = YSDKApi.lastCall("reportGameRoleInfo");
        game.bridge.uploadRoleInfo(game.activity, "roleUpgrade", role("Lv.12"));
        // assertSame compares the recorded array itself, so any new reportGameRoleInfo call, even
        // one with equal arguments, would fail this.
        assertSame(before, YSDKApi.lastCall("reportGameRoleInfo"));
    }

    @Test
    public void activityResultsAreRelayedToYsdk() {
        // No initialize is needed for the result to be forwarded with its request code, result
        // code and intent unchanged.
        YybGame game = new YybGame();
        Intent data = new Intent();
        game.bridge.onActivityResult(game.activity, 10103, Activity.RESULT_OK, data);
        assertArrayEquals(new Object[]{10103, Activity.RESULT_OK, data}, YSDKApi.lastCall("onActivityResult"));
    }

    @Test
    public void exitIsConfirmedAtOnce() {
        YybGame game = new YybGame();
        assertFalse(game.bridge.hasExitView(game.activity));
        TestHost.Answers exit = new TestHost.Answers();
        game.bridge.openExitView(game.activity, exit);
        assertEquals(Collections.singletonList(1), exit.codes);
    }
}
