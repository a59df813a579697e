/*
 * Builds an SdkBridge the way a game's Application does, then checks that the NetworkConfig URLs
 * were taken from the configuration. It then relays attachBaseContext and initApplication; the
 * test passes as long as neither call throws.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evmevex.commsdk.core.network.NetworkConfig;

/** Job 1: the game's Application builds the bridge and relays attachBaseContext and onCreate. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeSetupTest {

    @Test
    public void theApplicationSetupTakesTheHostFromTheConfig() {
        Application app = RuntimeEnvironment.getApplication();
        SdkBridge bridge = new SdkBridge(app);
        assertEquals("http://127.0.0.1:18765/sdk", NetworkConfig.host);
        assertEquals("http://127.0.0.1:18765/event-record", NetworkConfig.eventRecordUrl);
        assertEquals("http://127.0.0.1:18765/sdk/agreement_init", NetworkConfig.agreementInitUrl);
        assertEquals("http://127.0.0.1:18765/sdk/payment_way", NetworkConfig.paymentWayUrl);

        bridge.attachBaseContext(app, app.getBaseContext());
        bridge.initApplication(app);
    }
}
