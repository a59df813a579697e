package cn.evmevex.commsdk.base.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Debug lines and server answers (logHandler) are written only for a debuggable
 * app once initZap has seen it; info and errors always.
 */
public final class Logger {
    private static final String TAG = "YYXX_SDK";
    /** Logcat cuts a line at about 4000 characters. */
    private static final int CHUNK = 3000;
    private static boolean debug = true;

    private Logger() {
    }

    /** Called first in attachBaseContext: ties the debug output to the app's debuggable flag. */
    public static void initZap(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Writes a long text (a server answer, the init config) in pieces logcat keeps whole. */
    public static void logHandler(String msg) {
        if (!debug) {
            return;
        }
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += CHUNK) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
    }
}
