/*
 * Declares methods whose bodies live in the native library loaded by the static initializer, and
 * hands out one lazily created instance. The Java side only declares signatures and provides
 * getInstance; setClientSignature is static, so it is called on the class.
 */
package cn.evmevex.commsdk.core;

import android.content.Context;

public class SdkDrive {

    static {
        // If the library cannot be loaded, initializing this class throws, so no member becomes
        // usable.
        System.loadLibrary("yyxxgame");
    }

    public native void initDrive(Context context);

    public native void setDpDeviceId(String key, String id);

    public native void setDpDeviceType(String key, int type);

    public native String invokeDpJob(String key, String data);

    public native static void setClientSignature(String sign);

    public native String parseJob(String content);

    public native String invokeJob(String content);

    public native String invokeJobWithoutParams(String content);

    public native String invokeEncryptRsa(String content);

    public native String invokeParamSignWithoutAes(String url);

    private SdkDrive() {
    }

    /**
     * The JVM initializes the holder once, on the first getInstance call, so every caller gets the
     * same instance without locking.
     */
    private final static class SdkDriveHolder {
        private final static SdkDrive instance = new SdkDrive();
    }

    public static SdkDrive getInstance() {
        return SdkDriveHolder.instance;
    }

}
