/*
 * Lazily creates one shared manager. On creation it reads a class name from the ad properties
 * file, instantiates that class by reflection, and keeps it as the Advertise target. Every public
 * method forwards to that target only when it exists. When the name is empty or loading fails,
 * every call is a silent no-op. The Context given to the first defaultManager call is the only one
 * ever read.
 */
package cn.evmevex.commsdk.merge.platform.advertisement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.support.PropertiesUtils;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdvertiseManager {
    /**
     * Created once, by the first defaultManager call; later calls return it and ignore their
     * Context argument.
     */
    private static AdvertiseManager manager;
    /**
     * Stays null when the configured name is empty or when reflection fails; each forwarding
     * method checks it before calling.
     */
    private Advertise advertise;

    private AdvertiseManager(Context context) {
        String className = PropertiesUtils.getValue4Properties(context, "yyxx_ad_cfg.properties", "yyxx_game", "ad_channel_sdk");
        // TextUtils.isEmpty covers both a null and an empty value, so a missing key also leaves
        // advertise null.
        if (TextUtils.isEmpty(className)) {
            Logger.i(" ad_channel_sdk is null");
            advertise = null;
            return;
        }
        try {
            Class<?> clazz = Class.forName(className);
            Constructor constructor = clazz.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used as well.
            constructor.setAccessible(true);
            // A loaded class that is not an Advertise throws ClassCastException. That exception is
            // not in the catch list below, so it propagates out of the constructor and
            // defaultManager, and manager stays null.
            advertise = (Advertise) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // On any of the listed failures only a stack trace is printed and advertise stays
            // null. An exception thrown inside the target's constructor arrives wrapped as
            // InvocationTargetException.
            e.printStackTrace();
        }
    }

    public static AdvertiseManager defaultManager(Context context) {
        if (manager == null) {
            synchronized (AdvertiseManager.class) {
                if (manager == null) {
                    manager = new AdvertiseManager(context);
                }
            }
        }
        return manager;
    }

    public void advertiseInitInApplication(Application application) {
        if (advertise != null) {
            advertise.advertiseInitInApplication(application);
        }
    }

    public void advertiseInit(Activity activity) {
        if (advertise != null) {
            advertise.advertiseInit(activity);
        }
    }

    public void login(Activity activity, String uname) {
        if (advertise != null) {
            advertise.login(activity, uname);
        }
    }

    /**
     * The event name is handed to Advertise.uploadRoleInfo as its siteId argument.
     */
    public void upLoadRoleInfo(Activity activity, String eventName, SdkRoleInfo roleInfo) {
        if (advertise != null) {
            advertise.uploadRoleInfo(activity, eventName, roleInfo);
        }
    }

    public void registration(Activity activity, String uname) {
        if (advertise != null) {
            advertise.registration(activity, uname);
        }
    }

    public void callPayment(Activity activity, SdkOrderInfo orderInfo) {
        if (advertise != null) {
            advertise.callPayment(activity, orderInfo);
        }
    }

    public void paymentFinish(Activity activity, SdkOrderInfo orderInfo) {
        if (advertise != null) {
            advertise.paymentFinish(activity, orderInfo);
        }
    }

    public void onResume(Activity activity) {
        if (advertise != null) {
            advertise.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (advertise != null) {
            advertise.onPause(activity);
        }
    }

    public void onDestory(Activity activity) {
        if (advertise != null) {
            advertise.onDestory(activity);
        }
    }

    public void reportAdEvent(String eventName, JSONObject eventValue) {
        if (advertise != null) {
            advertise.reportAdEvent(eventName, eventValue);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (advertise != null) {
            advertise.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
