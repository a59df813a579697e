/*
 * Share hooks for the share plug-in: shareToSdk gets the game's ShareSdkInfo as passed and answers
 * through callback, and onActivityResult takes the host activity's results.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;
import android.content.Intent;

import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;

public interface IShare {
    void shareToSdk(Activity activity, ShareSdkInfo shareInfo, ICallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
