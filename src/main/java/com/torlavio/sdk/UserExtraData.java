/*
 * A plain bean of role data with no logic; the private fields are reached only through their
 * getters and setters. Every field starts at its Java default except dataType, which starts at 1.
 */
package com.torlavio.sdk;

/** Role data the game submits (submitExtraData); handed to the channel's account service. */
public class UserExtraData {
    /**
     * Stays 1 unless the game sets another type.
     */
    private int dataType = 1;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int serverID;
    private String serverName;
    private String roleCreateTime;
    /**
     * A long, while roleCreateTime is a String; no unit is fixed here.
     */
    private long roleLevelUpTime;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public int getServerID() { return serverID; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public long getRoleLevelUpTime() { return roleLevelUpTime; }
    public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
}
