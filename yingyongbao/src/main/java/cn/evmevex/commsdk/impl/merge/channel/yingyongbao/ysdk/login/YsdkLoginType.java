/*
 * Login channel codes that the login and switch dialogs compare against; -1 means unknown.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login;

public class YsdkLoginType {
    public static final int UNKNOWN_LOGIN = -1;
    public static final int QQ_LOGIN = 1;
    public static final int WECHAT_LOGIN = 2;
}
