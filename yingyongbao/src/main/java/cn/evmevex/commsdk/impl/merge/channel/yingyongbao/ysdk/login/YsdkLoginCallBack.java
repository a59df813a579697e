/*
 * Receives a login's outcome: success flag, error message and YSDK result.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login;

import com.tencent.ysdk.module.user.UserLoginRet;

public interface YsdkLoginCallBack {
    void onLoginFinished(boolean isSuccess, String errorMsg, UserLoginRet loginRet);
}
