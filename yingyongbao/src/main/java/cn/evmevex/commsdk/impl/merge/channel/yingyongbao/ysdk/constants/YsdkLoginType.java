/*
 * Integer codes for the login channel, with -1 meaning unknown.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.constants;

public class YsdkLoginType {
    public static final int UNKNOWN_LOGIN = -1;
    public static final int QQ_LOGIN = 1;
    public static final int WECHAT_LOGIN = 2;
}
