/*
 * Receives a payment's outcome as a success flag plus the YSDK result.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.payment;

import com.tencent.ysdk.module.pay.PayRet;

public interface YsdkPaymentCallback {
    void onPaymentCallback(boolean isSuccess, PayRet payRet);
}
