/*
 * Loads the channel implementation by class name and builds one instance through its Context
 * constructor. Its methods are then called by name with explicit parameter types. The instance and
 * class live in static fields shared by every caller. Until creation succeeds, invokeMethod does
 * nothing and invokeMethodWithResult returns null. Lookup and invocation exceptions are printed
 * and swallowed.
 */
package cn.evmevex.commsdk.core.impl;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reflection bridge to cn.evmevex.commsdk.ChannelSdkImpl. The class is loaded by name, so this code
 * compiles without it.
 */
final class ChannelSdkBridge {

    static Object channelSdk;
    static Class<?> channelClass;

    public static Object createChannelSdk(Context context) {
        // If a first attempt failed, channelSdk is still null, so the next call tries to load the
        // class again.
        if (channelSdk != null) return channelSdk;
        try {
            channelClass = Class.forName("cn.evmevex.commsdk.ChannelSdkImpl");
            // 构造器带有一个参数context
            Constructor<?> constructor = channelClass.getDeclaredConstructor(Context.class);
            channelSdk = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelSdk;
    }

    public static void invokeMethod(String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (channelSdk == null) {
            return;
        }
        try {
            // getMethod finds only public methods, and parameterTypes must match the declared
            // signature exactly, for example int.class rather than Integer.class. Reflection
            // unboxes the args as needed.
            Method method = channelClass.getMethod(methodName, parameterTypes);
            method.invoke(channelSdk, args);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e);
        }
    }

    public static Object invokeMethodWithResult(String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (channelSdk == null) {
            return null;
        }
        Object result = null;
        try {
            Method method = channelClass.getMethod(methodName, parameterTypes);
            result = method.invoke(channelSdk, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
