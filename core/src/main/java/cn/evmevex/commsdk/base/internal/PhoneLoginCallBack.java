package cn.evmevex.commsdk.base.internal;

/**
 * The three outcomes of an SMS login: logged in, failed, or a number with no account yet (the
 * screen then asks for a password).
 */
public interface PhoneLoginCallBack {
    void onPhoneLoginSuccess(String msg);

    void onPhoneLoginFailed(String msg);

    void onPhoneNewLogin();
}
