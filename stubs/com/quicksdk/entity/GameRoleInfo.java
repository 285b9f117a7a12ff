/*
 * Stand-in for the QuickSDK framework's game role entity (outside code, not rebuilt). The role
 * level is read as getGameRoleLevel and written as setGameUserLevel.
 */
package com.quicksdk.entity;

public class GameRoleInfo {
    private String serverID;
    private String serverName;
    private String gameRoleName;
    private String gameRoleID;
    private String gameBalance;
    private String vipLevel;
    private String gameRoleLevel;
    private String partyName;
    private String roleCreateTime;
    private String partyId;
    private String gameRoleGender;
    private String gameRolePower;
    private String partyRoleId;
    private String partyRoleName;
    private String profession;
    private String professionId;
    private String friendlist;

    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getGameRoleName() { return gameRoleName; }
    public void setGameRoleName(String gameRoleName) { this.gameRoleName = gameRoleName; }
    public String getGameRoleID() { return gameRoleID; }
    public void setGameRoleID(String gameRoleID) { this.gameRoleID = gameRoleID; }
    public String getGameBalance() { return gameBalance; }
    public void setGameBalance(String gameBalance) { this.gameBalance = gameBalance; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public String getGameRoleLevel() { return gameRoleLevel; }
    public void setGameUserLevel(String gameRoleLevel) { this.gameRoleLevel = gameRoleLevel; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public String getGameRoleGender() { return gameRoleGender; }
    public void setGameRoleGender(String gameRoleGender) { this.gameRoleGender = gameRoleGender; }
    public String getGameRolePower() { return gameRolePower; }
    public void setGameRolePower(String gameRolePower) { this.gameRolePower = gameRolePower; }
    public String getPartyRoleId() { return partyRoleId; }
    public void setPartyRoleId(String partyRoleId) { this.partyRoleId = partyRoleId; }
    public String getPartyRoleName() { return partyRoleName; }
    public void setPartyRoleName(String partyRoleName) { this.partyRoleName = partyRoleName; }
    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }
    public String getProfessionId() { return professionId; }
    public void setProfessionId(String professionId) { this.professionId = professionId; }
    public String getFriendlist() { return friendlist; }
    public void setFriendlist(String friendlist) { this.friendlist = friendlist; }
}
