// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support.encryption;

import android.util.Base64;

public class Base64Utils {

    /** Standard Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
