/*
 * Reads an application meta-data entry by name, following references written as ref=<name>. It
 * returns "" rather than null when the name is empty, the entry is missing or the package can't be
 * found.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.utils.Logger;

public class ManifestUtils {

    /**
     * 获取配置
     *
     * @param context  上下文
     * @param metaName 配置名
     * @return 配置值
     */
    public static String getMetaDataValue(Context context, String metaName) {
        Object metaData = "";
        if (TextUtils.isEmpty(metaName)) {
            Logger.e("metaName is empty");
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data block gives null here, and the check further down turns
            // that into "".
            metaData = appInfo.metaData == null ? null : appInfo.metaData.get(metaName);
            // Any value containing "ref=" is replaced by the value of the name after the first
            // '=', looked up recursively. For example, entry A = "ref=B" returns B's value, and
            // "x.ref=B" resolves the same way.
            if (metaData != null && metaData.toString().contains("ref=")) {
                String refMetaData = metaData.toString().split("=")[1];
                metaData = getMetaDataValue(context, refMetaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("must config application meta data : " + metaName);
        }
        if (metaData == null) {
            metaData = "";
        }
        return metaData.toString();
    }
}
