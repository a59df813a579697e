/*
 * Sends named events to the server through SdkRequest as one-item JSON arrays. Each name whose
 * report returns code 0 gets a flag in the pointKV store, and later reports of that name are then
 * dropped before any request is made. The singleton is created lazily with double-checked locking,
 * and its constructor stores nothing.
 */
package cn.evmevex.commsdk.core.datapoint;

import android.content.Context;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.utils.MMKVUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataPointManager {
    private static final String TAG = "DataPointManager";
    private static DataPointManager instance = null;

    private DataPointManager(Context context) {
    }

    public static DataPointManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataPointManager.class) {
                if (instance == null) {
                    instance = new DataPointManager(context);
                }
            }
        }
        return instance;
    }


    public void setDeviceIdentity(String id, int id_type) {

        // This returns without effect until getInstance has built the singleton. The id and its
        // type go to SdkDrive, not to this object.
        if (instance == null) {
            return;
        }

        SdkDrive.getInstance().setDpDeviceId("device_id", id);
        SdkDrive.getInstance().setDpDeviceType("id_type", id_type);

    }

    public void reportDataPoint(Context context, final DataPoint dp) {

        // Only a stored true blocks the call. A missing key, or a key stored as false, lets the
        // event go out.
        if (MMKVUtils.pointKV.containsKey(dp.name)) {
            boolean isReport = MMKVUtils.pointKV.getBoolean(dp.name, false);
            if (isReport) {
                Logger.e("pn: " + dp.name + ", 已存在上报记录，拦截此次调用");
                return;
            }
        }

        try {
            JSONObject jp = new JSONObject();
            jp.put("pn", dp.name);
            jp.put("pv", dp.value);
            // The request takes an array, so one event is sent as [{"pn": name, "pv": value}].
            // With a null value, org.json's put leaves pv out.
            JSONArray array = new JSONArray();
            array.put(jp);
            SdkRequest.getInstance().dpEventRecord(context, array, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    if (result.code == 0) {
                        // The flag is written only on code 0, so failed responses and exceptions
                        // leave the name reportable again.
                        MMKVUtils.pointKV.encode(dp.name, true);
                        Logger.i("上报打点日志成功:" + dp.name);
                    } else {
                        Logger.i("上报打点日志失败:" + dp.name);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i("上报打点日志异常:" + e.getMessage());
        }
    }


}
