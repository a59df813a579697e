/*
 * Passes the Application's two startup hooks to one SdkBridge, which is built from the base
 * context in attachBaseContext.
 */
package cn.evmevex.commsdk.example;

import android.app.Application;
import android.content.Context;

import cn.evmevex.commsdk.core.SdkBridge;

/**
 * The game's Application: relays attachBaseContext and onCreate to the SDK.
 */
public class GameApplication extends Application {

    private SdkBridge sdkBridge;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sdkBridge = new SdkBridge(base);
        sdkBridge.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Relies on attachBaseContext having set sdkBridge, since Android calls it before
        // onCreate.
        sdkBridge.initApplication(this);
    }
}
