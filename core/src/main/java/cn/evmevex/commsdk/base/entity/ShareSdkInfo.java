package cn.evmevex.commsdk.base.entity;

/**
 * What the game asks to share. It is passed through the core and the platform unchanged to the
 * share plug-in, which is the only reader.
 */
public class ShareSdkInfo {
}
