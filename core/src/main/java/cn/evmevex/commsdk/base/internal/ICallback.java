package cn.evmevex.commsdk.base.internal;

/**
 * A result for the game or a screen: 1 is success, -1 failure (or cancel), 400 a network error.
 */
public interface ICallback {
    void onResult(int code, String msg);
}
