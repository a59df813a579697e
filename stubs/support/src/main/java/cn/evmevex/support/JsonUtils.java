// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support;

import org.json.JSONObject;

public class JsonUtils {

    /** True when the object holds the key (JSONObject.has); false for a null object or key. */
    public static boolean hasJsonKey(JSONObject json, String key) {
        return json != null && key != null && json.has(key);
    }
}
