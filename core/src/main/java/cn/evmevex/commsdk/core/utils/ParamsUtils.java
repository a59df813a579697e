/*
 * Collects SDK configuration. The game code comes from manifest meta-data, and the gcp code, host,
 * channel and event-record URL come from the yyxx_game section of a properties file. It also
 * supplies a device id with a fallback. Every getter reads its source again on each call, with no
 * caching.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.support.PropertiesUtils;
import cn.evmevex.support.device.DeviceInfoUtils;

public class ParamsUtils {
    private static String configFile = "yyxx_cfg.properties";
    private static String gameCodeKey = "YYXX_COMM_GAME_CODE";
    private static String gcpCodeKey = "YYXX_GCP_CODE";
    private static String hostKey = "YYXX_ONLINE_ENV";
    private static String channelKey = "YYXX_PLATFORM";
    private static String eventRecordUrlKey = "YYXX_EVENT_RECORD_URL";

    private static String gameSection = "yyxx_game";

    public static String getGameCode(Context context) {
        return ManifestUtils.getMetaDataValue(context, gameCodeKey);
    }

    public static String getGcpCode(Context context) {
        return PropertiesUtils.getValue4Properties(context, configFile, gameSection, gcpCodeKey);
    }

    public static String getHost(Context context) {
        return PropertiesUtils.getValue4Properties(context, configFile, gameSection, hostKey);
    }

    /**
     * A null or empty value in the properties file yields defaultUrl, so callers always get either
     * the configured URL or their own default.
     */
    public static String getEventRecordUrl(Context context, String defaultUrl) {
        String url = PropertiesUtils.getValue4Properties(context, configFile, gameSection, eventRecordUrlKey);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    public static String getChannelName(Context context) {
        return PropertiesUtils.getValue4Properties(context, configFile, gameSection, channelKey);
    }

    public static String getAndroidDeviceId(Context context) {
        String androidDeviceId = DeviceInfoUtils.getAndroidDeviceId(context);
        // An empty id, or the sixteen-zero string, is replaced by the simulated value from
        // CommonOperationManager. The id returned by DeviceInfoUtils must not be null, since
        // isEmpty is called on it directly.
        if (androidDeviceId.isEmpty()
                || androidDeviceId.equals("0000000000000000")) {
            androidDeviceId = CommonOperationManager.getSimulatedImei(context);
        }
        return androidDeviceId;
    }

}
