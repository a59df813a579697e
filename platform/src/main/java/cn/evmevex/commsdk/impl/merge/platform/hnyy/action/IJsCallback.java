/*
 * Declares no methods, so it carries no behaviour of its own.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.action;

public interface IJsCallback {
}
