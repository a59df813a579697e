package cn.evmevex.commsdk.base.internal;

import java.util.Map;

/**
 * The device ids read from the OAID (MSA) service: code 0 with the id under "oaid" in ids, or a
 * failure code with its message.
 */
public interface IMsaDeviceCallback {
    void onIdsRead(int code, String msg, Map<String, String> ids);
}
