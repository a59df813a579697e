// Stand-in for the ad channel plug-in: the Advertise subclass of an advertising/attribution SDK
// that AdvertiseManager loads by the class name under ad_channel_sdk in
// assets/yyxx_game/yyxx_ad_cfg.properties. It reaches no ad network; it logs each hook it is
// handed and keeps the last calls in CALLS.
package cn.evmevex.stub.plugins;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.merge.platform.advertisement.Advertise;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StubAdvertise extends Advertise {

    /** The last calls, oldest first; each is the hook name followed by the arguments handed over. */
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());

    private static void record(Object... call) {
        Log.i("StubAdvertise", Arrays.toString(call));
        CALLS.add(call);
        if (CALLS.size() > 50) {
            CALLS.remove(0);
        }
    }

    @Override
    public void advertiseInitInApplication(Application application) {
        record("advertiseInitInApplication", application);
    }

    @Override
    public void advertiseInit(Activity activity) {
        record("advertiseInit", activity);
    }

    @Override
    public void login(Activity activity, String uname) {
        record("login", activity, uname);
    }

    @Override
    public void registration(Activity activity, String uname) {
        record("registration", activity, uname);
    }

    @Override
    public void callPayment(Activity activity, SdkOrderInfo orderInfo) {
        record("callPayment", activity, orderInfo);
    }

    @Override
    public void paymentFinish(Activity activity, SdkOrderInfo orderInfo) {
        record("paymentFinish", activity, orderInfo);
    }

    @Override
    public void uploadRoleInfo(Activity activity, String siteId, SdkRoleInfo roleInfo) {
        record("uploadRoleInfo", activity, siteId, roleInfo);
    }

    @Override
    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    @Override
    public void onPause(Activity activity) {
        record("onPause", activity);
    }

    @Override
    public void onDestory(Activity activity) {
        record("onDestory", activity);
    }

    @Override
    public void reportAdEvent(String eventType, JSONObject eventValue) {
        record("reportAdEvent", eventType, eventValue);
    }
}
