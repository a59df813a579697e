// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtils {

    /**
     * Reads key from the assets file dir/fileName (UTF-8 java.util.Properties). Returns "" when the
     * file or the key is missing.
     */
    public static String getValue4Properties(Context context, String fileName, String dir, String key) {
        String path = (dir == null || dir.isEmpty()) ? fileName : dir + "/" + fileName;
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(path)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            return "";
        }
        String value = properties.getProperty(key);
        return value == null ? "" : value.trim();
    }
}
