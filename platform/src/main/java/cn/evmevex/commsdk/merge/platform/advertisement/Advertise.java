/*
 * Supplies empty default bodies for every advertising hook, so a loaded class only overrides the
 * hooks it needs. AdvertiseManager creates the configured class by reflection and casts it to this
 * type, so that class must be this type or a subclass.
 */
package cn.evmevex.commsdk.merge.platform.advertisement;

import android.app.Activity;
import android.app.Application;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;

import org.json.JSONObject;

/**
 * A subclass needs a no-argument constructor, because AdvertiseManager looks one up with
 * getDeclaredConstructor() and calls it with no arguments.
 */
public class Advertise {

    public void advertiseInitInApplication(Application application) {
    }

    public void advertiseInit(Activity activity) {
    }

    public void login(Activity activity, String uname) {
    }

    public void registration(Activity activity, String uname) {
    }

    public void callPayment(Activity activity, SdkOrderInfo orderInfo) {
    }

    public void paymentFinish(Activity activity, SdkOrderInfo orderInfo) {
    }

    /**
     * AdvertiseManager.upLoadRoleInfo passes its eventName argument into siteId here.
     */
    public void uploadRoleInfo(Activity activity, String siteId, SdkRoleInfo roleInfo) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onExitGame(Activity activity) {
    }

    public void reportAdEvent(String eventType, JSONObject eventValue) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
