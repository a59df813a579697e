/*
 * Reads one value by key from yyxx_cfg.properties under the yyxx_game assets folder, using
 * PropertiesUtils.
 */
package cn.evmevex.commsdk.impl.merge.channel.utils;

import android.content.Context;

import cn.evmevex.support.PropertiesUtils;

public class ParamsUtils {
    private static String CONFIG_FILE = "yyxx_cfg.properties";
    private static String ASSETS_PATH = "yyxx_game";

    public static String getCfgParam(Context context, String key) {
        return PropertiesUtils.getValue4Properties(context, CONFIG_FILE, ASSETS_PATH, key);
    }
}
