/*
 * Holds one charge request for SdkBridge.charge. The game fills it through the setters, and
 * SdkOrderInfo.initOrderInfo later keeps this same object beside the server's order answer. No
 * field has a starting value, so a value the game never sets stays null and toString prints it as
 * null. Nothing here parses or checks a value, so a pay_money of "6.00" or "abc" is stored as
 * given.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * A charge request as the game fills it. All values are text; pay_money is in fen (cents).
 */
public class SdkChargeInfo {
    /**
     * Set by the game; the test order builds it as "cp" plus System.nanoTime(), so each order
     * carries a fresh one.
     */
    private String game_no;
    private String pay_money;
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String role_level;
    private String ext;
    private String order_name;
    private String order_desc;
    /**
     * An empty product_id makes charge stop before any request is sent and without any callback,
     * as ChargeTest checks.
     */
    private String product_id;
    private String product_name;
    /**
     * The test order sets neither count nor sdk_params, so they reach the charge as null.
     */
    private String count;
    private String roleCreateTime;
    private String sdk_params;

    public String getGame_no() { return game_no; }
    public void setGame_no(String game_no) { this.game_no = game_no; }
    /**
     * Read as fen: the test order's "600" stands for 6.00 yuan.
     */
    public String getPay_money() { return pay_money; }
    public void setPay_money(String pay_money) { this.pay_money = pay_money; }
    public String getServer_id() { return server_id; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
    public String getServer_name() { return server_name; }
    public void setServer_name(String server_name) { this.server_name = server_name; }
    public String getRole_id() { return role_id; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public String getRole_name() { return role_name; }
    public void setRole_name(String role_name) { this.role_name = role_name; }
    public String getRole_level() { return role_level; }
    public void setRole_level(String role_level) { this.role_level = role_level; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getOrder_name() { return order_name; }
    public void setOrder_name(String order_name) { this.order_name = order_name; }
    public String getOrder_desc() { return order_desc; }
    public void setOrder_desc(String order_desc) { this.order_desc = order_desc; }
    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public String getProduct_name() { return product_name; }
    public void setProduct_name(String product_name) { this.product_name = product_name; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getSdk_params() { return sdk_params; }
    public void setSdk_params(String sdk_params) { this.sdk_params = sdk_params; }

    @Override
    public String toString() {
        // Lists all fifteen fields in declaration order, so two dumped orders can be compared
        // field by field.
        return "SdkChargeInfo{game_no='" + game_no + "', pay_money='" + pay_money
                + "', server_id='" + server_id + "', server_name='" + server_name
                + "', role_id='" + role_id + "', role_name='" + role_name
                + "', role_level='" + role_level + "', ext='" + ext
                + "', order_name='" + order_name + "', order_desc='" + order_desc
                + "', product_id='" + product_id + "', product_name='" + product_name
                + "', count='" + count + "', roleCreateTime='" + roleCreateTime
                + "', sdk_params='" + sdk_params + "'}";
    }
}
