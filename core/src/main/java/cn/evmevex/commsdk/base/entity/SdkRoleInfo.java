/*
 * Carries one role report from the game and is the type that IFeature.uploadRoleInfo receives with
 * a dataType string. The game fills it through the setters, and the class neither parses nor
 * checks any value, so a level of "10" and one of "ten" are stored alike. No field has a starting
 * value, so any field the game leaves unset stays null.
 */
package cn.evmevex.commsdk.base.entity;

/**
 * A role report as the game fills it. All values are text; roleCreateTime is in unix seconds
 * (10 digits).
 */
public class SdkRoleInfo {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String gender;
    private String serverId;
    private String serverName;
    private String hasGold;
    private String vipLevel;
    /**
     * Stored as given: nothing checks for 10 digits, so a millisecond value such as
     * "1700000000000" would pass unchanged.
     */
    private String roleCreateTime;
    private String rolePower;
    private String reincarnationCount;
    private String charge;
    private String partyId;
    private String partyName;

    /**
     * Each getter returns the stored reference itself, so a field the game never set reaches the
     * reader as null, not as an empty string.
     */
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getHasGold() { return hasGold; }
    public void setHasGold(String hasGold) { this.hasGold = hasGold; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getRolePower() { return rolePower; }
    public void setRolePower(String rolePower) { this.rolePower = rolePower; }
    public String getReincarnationCount() { return reincarnationCount; }
    public void setReincarnationCount(String reincarnationCount) { this.reincarnationCount = reincarnationCount; }
    public String getCharge() { return charge; }
    public void setCharge(String charge) { this.charge = charge; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }

    @Override
    public String toString() {
        // Joins all fourteen fields in declaration order; a field never set prints as the word
        // null, which tells it apart from one set to empty text.
        return "SdkRoleInfo{roleId='" + roleId + "', roleName='" + roleName
                + "', roleLevel='" + roleLevel + "', gender='" + gender
                + "', serverId='" + serverId + "', serverName='" + serverName
                + "', hasGold='" + hasGold + "', vipLevel='" + vipLevel
                + "', roleCreateTime='" + roleCreateTime + "', rolePower='" + rolePower
                + "', reincarnationCount='" + reincarnationCount + "', charge='" + charge
                + "', partyId='" + partyId + "', partyName='" + partyName + "'}";
    }
}
