/*
 * Stand-in for the QuickSDK framework's user entity (outside code, not rebuilt).
 */
package com.quicksdk.entity;

public class UserInfo {
    private String uid;
    private String userName;
    private String token;
    private String realName;
    private String age;
    private String extra;
    private String platformUid;

    public String getUID() { return uid; }
    public void setUID(String uid) { this.uid = uid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getPlatformUid() { return platformUid; }
}
