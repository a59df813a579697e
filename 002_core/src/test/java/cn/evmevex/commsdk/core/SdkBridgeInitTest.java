package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evmevex.commsdk.testkit.TestHost;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeInitTest {

    @Test
    public void initializeActivatesWithTheDeviceIdsAndAnswersOne() {
        SdkBridge bridge = TestHost.bridge();
        Activity activity = TestHost.activity();
        TestHost.Answers answers = new TestHost.Answers();
        bridge.initialize(activity, answers);
        assertEquals(1, answers.await("initialize"));
    }
}
