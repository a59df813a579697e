package cn.evmevex.commsdk.base.entity;

import cn.evmevex.commsdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order made by recharge_init: the game's charge info plus the server's answer.
 */
public class SdkOrderInfo {
    private SdkChargeInfo sdkChargeInfo;
    private int sdk_pay;
    private String pay_web_url = "";
    private String order_id = "";
    private String query_params = "";
    private String order_ext = "";

    /**
     * Keeps info and reads the recharge_init answer's data. sdk_pay 1 means pay through the
     * channel; order_ext may be an object, which is kept as its JSON text.
     */
    public void initOrderInfo(SdkChargeInfo info, String data) {
        this.sdkChargeInfo = info;
        try {
            JSONObject json = new JSONObject(data);
            sdk_pay = json.optInt("sdk_pay");
            pay_web_url = json.optString("pay_web_url");
            order_id = json.optString("order_id");
            query_params = json.optString("query_params");
            order_ext = json.optString("order_ext");
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    public SdkChargeInfo getSdkChargeInfo() { return sdkChargeInfo; }
    public int getSdk_pay() { return sdk_pay; }
    public String getPay_web_url() { return pay_web_url; }
    public String getOrder_id() { return order_id; }
    public String getQuery_params() { return query_params; }
    public String getOrder_ext() { return order_ext; }
}
