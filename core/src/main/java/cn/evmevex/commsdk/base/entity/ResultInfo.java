package cn.evmevex.commsdk.base.entity;

/**
 * A server answer {code, msg, data} as HttpRequests fills it. data is the raw JSON text of the
 * answer's "data" member, or "" when there is none.
 */
public class ResultInfo {
    public int code;
    public String msg = "";
    public String data = "";

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
