package cn.evmevex.stub.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device's OAID (MSA, Mobile Security Alliance) service, which answers an
 * anonymous device id and cannot be had off a phone. This one answers an id made once per install
 * and kept in the app's SharedPreferences.
 */
public final class OaidProvider {
    private static final String PREFS = "stub_oaid";
    private static final String KEY_OAID = "oaid";

    private OaidProvider() {
    }

    public static synchronized String getOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }
}
