// Stand-in for the Tencent YSDK service (sign-in, billing, anti-addiction), which cannot be had here.
package com.tencent.ysdk.module.antiaddiction.model;

/** An anti-addiction instruction: type 1/2 = dialog, 3 = web page; modal 1 = the game must log out. */
public class AntiAddictRet {
    public int ret;
    public String msg = "";
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
}
