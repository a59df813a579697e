/*
 * Pairs an event name with its JSON payload, which may be null.
 */
package cn.evmevex.commsdk.core.datapoint;

import org.json.JSONObject;

public class DataPoint {

    public String name = "";
    public JSONObject value = null;

    public DataPoint(String pn, JSONObject pv) {
        this.name = pn;
        this.value = pv;
    }
}
