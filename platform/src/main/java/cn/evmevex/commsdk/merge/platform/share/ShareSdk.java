/*
 * Lazily creates one shared ShareSdk. Its constructor asks ShareSdkProxyManager to build the share
 * bridge by reflection. Each public method checks the stored proxy and then forwards by method
 * name through ShareSdkProxyManager.call. When the bridge cannot be built, the proxy is null and
 * every call returns without effect; only shareSdkInit logs an error.
 */
package cn.evmevex.commsdk.merge.platform.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.feature.IShare;
import cn.evmevex.commsdk.base.utils.Logger;

public class ShareSdk implements IShare {

    private static ShareSdk shareSdk;

    /**
     * Holds the same object as ShareSdkProxyManager.sdkProxy; it serves only as the
     * enabled/disabled flag, since dispatch goes through the static manager.
     */
    private Object mSdkProxy;

    /**
     * Only asks the manager while the field is null, and the manager in turn returns its static
     * proxy once one exists.
     */
    private Object getSdkProxyManager(Context context) {
        if (mSdkProxy == null) {
            mSdkProxy = ShareSdkProxyManager.initSdkProxyManager(context);
        }
        return mSdkProxy;
    }

    /**
     * The constructor is public, so instances can also be made outside getInstance; all of them
     * share the manager's static proxy.
     */
    public ShareSdk(Context context) {
        mSdkProxy = getSdkProxyManager(context);
    }

    public static ShareSdk getInstance(Context context) {
        if (shareSdk == null) {
            synchronized (ShareSdk.class) {
                if (shareSdk == null) {
                    shareSdk = new ShareSdk(context);
                }
            }
        }
        return shareSdk;
    }

    public void shareSdkInit(Activity activity) {

            if (mSdkProxy == null) {
                Logger.e("The sharing function is not enabled.");
                return;
            }else{
                // The name and parameter types must match a public method of the bridge exactly. A
                // mismatch is caught and logged inside call, not thrown.
                ShareSdkProxyManager.call("shareSdkInit", new Class[]{Activity.class}, new Object[]{activity});
            }

    }

    @Override
    public void shareToSdk(Activity activity, ShareSdkInfo info, ICallback callback) {
        if (mSdkProxy == null) {
            return;
        }else{
            ShareSdkProxyManager.call("shareToSdk", new Class[]{Activity.class, ShareSdkInfo.class, ICallback.class}, new Object[]{activity, info, callback});
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mSdkProxy == null) {
            return;
        }else{
            // Primitive int.class is used for the codes because getMethod matches exact parameter
            // types; invoke unboxes the Integer values back to int.
            ShareSdkProxyManager.call("onActivityResult", new Class[]{Activity.class, int.class, int.class, Intent.class}, new Object[]{activity, requestCode, resultCode, data});
        }
    }
}
