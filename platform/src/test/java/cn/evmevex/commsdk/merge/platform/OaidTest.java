/*
 * Checks that building the SDK bridge through the test host leaves it holding a non-empty OAID,
 * equal to the one the OAID provider reports for the Robolectric application.
 */
package cn.evmevex.commsdk.merge.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evmevex.commsdk.core.SdkBridge;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.stub.oaid.OaidProvider;
import cn.evmevex.commsdk.testkit.TestHost;

/** The channel's MsaDeviceHandler reads the device's OAID while the game's Application attaches. */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {

    @Test
    public void theOaidIsReadAtAttach() {
        // Clears the OAID stored in the shared operation manager, so a value left by an earlier
        // test cannot satisfy the checks below.
        CommonOperationManager.getInstance().setOaid("");
        SdkBridge bridge = TestHost.bridge();
        assertFalse(bridge.getOaid().isEmpty());
        assertEquals(OaidProvider.getOaid(RuntimeEnvironment.getApplication()), bridge.getOaid());
    }
}
