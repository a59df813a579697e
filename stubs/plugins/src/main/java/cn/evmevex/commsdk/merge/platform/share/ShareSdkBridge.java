// Stand-in for the share bridge plug-in (a social share SDK behind
// cn.evmevex.commsdk.merge.platform.share.ShareSdkBridge, loaded by name by ShareSdkProxyManager).
// There is no share channel here: it logs what it is handed, keeps the last calls in CALLS, and
// answers every share request with -1 (not shared).
package cn.evmevex.commsdk.merge.platform.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareSdkBridge {

    /** The last calls, oldest first; each is the method name followed by the arguments handed over. */
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());

    private static void record(Object... call) {
        Log.i("ShareSdkBridge", Arrays.toString(call));
        CALLS.add(call);
        if (CALLS.size() > 50) {
            CALLS.remove(0);
        }
    }

    public ShareSdkBridge(Context context) {
    }

    public void shareSdkInit(Activity activity) {
        record("shareSdkInit", activity);
    }

    public void shareToSdk(Activity activity, ShareSdkInfo info, ICallback callback) {
        record("shareToSdk", activity, info, callback);
        if (callback != null) {
            callback.onResult(-1, "Not shared: no share channel in this build.");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult", activity, requestCode, resultCode, data);
    }
}
