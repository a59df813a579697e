// Stand-in for the Tencent YSDK service (sign-in, billing, anti-addiction), which cannot be had here.
package com.tencent.ysdk.module.pay;

/** A pay result: ret 0 = the pay call ran; payState 0 = paid, 1 = cancelled (not paid). */
public class PayRet {
    public int ret = 1;
    public int payState = -1;
    public String msg = "";
}
