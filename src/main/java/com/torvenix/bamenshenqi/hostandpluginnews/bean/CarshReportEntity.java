/*
 * Serializable crash record. MyCrashHandler fills in the game id, the stack trace, the device
 * model and the system version, the other fields keep their fixed defaults, and each field has a
 * read-only getter.
 */
package com.torvenix.bamenshenqi.hostandpluginnews.bean;

import java.io.Serializable;

/**
 * A crash that MyCrashHandler caught, kept in the app's files until it is reported.
 */
public class CarshReportEntity implements Serializable {
    /**
     * A fixed id lets a report written to disk be read back by deSerialization as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fields are package-private, so MyCrashHandler in the same package sets them directly.
     */
    int gameId;
    String logInfo;
    /**
     * uncaughtException never sets this field or edition, so both stay 0 in the reports it writes.
     */
    int errorCode;
    String deviceModel;
    String deviceSystem;
    int terminalType = 1;
    /**
     * The crash handler fills in no user, so this stays -1.
     */
    int userId = -1;
    String version = "2.9.0";
    String versionCode = "290000";
    int edition;
    int platformId = 1;
    int productId = 4;
    String statisticsNo = "35";
    String terminal = "android";

    public int getGameId() { return gameId; }
    public String getLogInfo() { return logInfo; }
    public int getErrorCode() { return errorCode; }
    public String getDeviceModel() { return deviceModel; }
    public String getDeviceSystem() { return deviceSystem; }
    public int getTerminalType() { return terminalType; }
    public int getUserId() { return userId; }
    public String getVersion() { return version; }
    public String getVersionCode() { return versionCode; }
    public int getEdition() { return edition; }
    public int getPlatformId() { return platformId; }
    public int getProductId() { return productId; }
    public String getStatisticsNo() { return statisticsNo; }
    public String getTerminal() { return terminal; }
}
