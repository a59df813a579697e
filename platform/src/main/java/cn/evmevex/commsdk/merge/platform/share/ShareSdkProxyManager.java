/*
 * Loads the share bridge class by name, builds one instance with a Context constructor, and keeps
 * both in static fields. It then invokes bridge methods by name for ShareSdk. When loading fails,
 * sdkProxy stays null, so call and callback return early. Each later initSdkProxyManager call
 * retries the lookup.
 */
package cn.evmevex.commsdk.merge.platform.share;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

final class ShareSdkProxyManager {


    /**
     * Never replaced once set; while null, every dispatch method returns immediately.
     */
    static Object sdkProxy;

    /**
     * Assigned before the constructor runs, so it can be non-null while sdkProxy is null; the
     * dispatch methods check sdkProxy only.
     */
    static Class<?> clzBridge;

    public static Object initSdkProxyManager(Context context) {
        if (sdkProxy != null) {
            return sdkProxy;
        }
        try {

            clzBridge = Class.forName("cn.evmevex.commsdk.merge.platform.share.ShareSdkBridge");
            // The bridge must declare a constructor taking a single Context. Any reflection
            // failure is caught below and leaves sdkProxy null.
            Constructor constructor = clzBridge.getDeclaredConstructor(Context.class);

            sdkProxy = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdkProxy;
    }

    public static void call(String methodName, Class<?>[] paramsClz, Object[] params) {
        if (sdkProxy == null) {
            return;
        }
        try {
            // getMethod finds public methods only, inherited ones included.
            Method method = clzBridge.getMethod(methodName, paramsClz);
            method.invoke(sdkProxy, params);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e);
        }
    }

    /**
     * Returns the invoked method's result. Null means a void method, a missing proxy or a failure
     * alike, and failures are only printed, not passed to Logger.
     */
    public static Object callback(String methodName, Class<?>[] paramsClz, Object[] params) {
        if (sdkProxy == null) {
            return null;
        }
        try {
            Method method = clzBridge.getMethod(methodName, paramsClz);
            return method.invoke(sdkProxy, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
