/*
 * Checks two setup steps: YSDK's init only runs once initialize has answered 1, and the oaid gets
 * filled while the game objects are built.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class YsdkSetupTest {

    @Test
    public void ysdkIsInitialisedAfterTheSdkInitAnswersOne() {
        YybGame game = new YybGame();
        Object[] before = YSDKApi.lastCall("init");
        TestHost.Answers init = new TestHost.Answers();
        game.bridge.initialize(game.activity, init);
        assertEquals(1, init.await("initialize"));
        // A new recorded init array shows that this initialize made the call; its first argument
        // is false.
        assertNotSame(before, YSDKApi.lastCall("init"));
        assertEquals(false, YSDKApi.lastCall("init")[0]);
    }

    @Test
    public void theOaidIsReadThroughTheChannelWhenTheApplicationAttaches() {
        // Clearing the oaid first means a non-empty value can only come from building YybGame.
        CommonOperationManager.getInstance().setOaid("");
        YybGame game = new YybGame();
        assertFalse(TextUtils.isEmpty(game.bridge.getOaid()));
    }
}
