package cn.evmevex.commsdk.merge.channel.msa;

import android.content.Context;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.stub.oaid.OaidProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device's OAID from the device's OAID (MSA) service. The core's loadOaidFromMsa (which
 * nothing calls) also names this class and builds it with its implicit public constructor.
 */
public class MsaDeviceHandler {

    /** Answers code 0 with {"oaid": id}, or -1 with the reason when the service gives no id. */
    public static void initMsaDeviceIds(Context context, IMsaDeviceCallback callback) {
        Map<String, String> ids = new HashMap<String, String>();
        String oaid;
        try {
            oaid = OaidProvider.getOaid(context);
        } catch (RuntimeException e) {
            callback.onIdsRead(-1, "oaid service failed: " + e, ids);
            return;
        }
        if (TextUtils.isEmpty(oaid)) {
            callback.onIdsRead(-1, "oaid not supported on this device", ids);
            return;
        }
        ids.put("oaid", oaid);
        callback.onIdsRead(0, oaid, ids);
    }
}
