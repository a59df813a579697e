/*
 * Payment hooks of a channel: startPay gets an SdkOrderInfo built from the recharge_init answer
 * and reports through payCallback.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;

public interface IOrder {
    void startPay(Activity activity, SdkOrderInfo orderInfo, ICallback payCallback);

    String getChannelOrderExt();
}
