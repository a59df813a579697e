// Stand-in for the Tencent YSDK service (sign-in, billing, anti-addiction), which cannot be had here.
package com.tencent.ysdk.module.pay;

/** The goods to buy; price is per unit. */
public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
    public String unit;
}
