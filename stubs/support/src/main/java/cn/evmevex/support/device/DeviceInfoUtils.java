// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoUtils {

    /** Settings.Secure.ANDROID_ID, "" when there is none. */
    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
