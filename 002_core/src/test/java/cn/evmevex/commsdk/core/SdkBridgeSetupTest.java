package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evmevex.commsdk.core.network.NetworkConfig;
import cn.evmevex.commsdk.core.utils.MMKVUtils;

/** Job 1: the game's Application builds the bridge and relays attachBaseContext and onCreate. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeSetupTest {

    @Test
    public void theApplicationSetupTakesTheHostFromTheConfigAndOpensTheStores() {
        Application app = RuntimeEnvironment.getApplication();
        SdkBridge bridge = new SdkBridge(app);
        assertEquals("http://127.0.0.1:18765/sdk", NetworkConfig.host);
        assertEquals("http://127.0.0.1:18765/event-record", NetworkConfig.eventRecordUrl);

        bridge.attachBaseContext(app, app.getBaseContext());
        bridge.initApplication(app);

        MMKVUtils.getInstance().commonKV.encode("isShowPolicy", "1");
        MMKVUtils.getInstance().userKV.encode("user_sessions", "[]");
        MMKVUtils.pointKV.encode("app_init", true);
        File root = new File(app.getExternalFilesDir(""), "sdk_info");
        for (String store : new String[]{"agreement_info", "user_info", "point_info"}) {
            assertTrue(store, new File(root, store + ".properties").isFile());
        }
    }
}
