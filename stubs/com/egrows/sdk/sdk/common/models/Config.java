/*
 * Stand-in for the common library's Config (com.egrows.sdk, not available here): the runtime switches the
 * mediation SDK hands over whenever it applies a config. It keeps the log uploader's URL, interval and
 * batch size (PointReporter reads them); the debug and device-id switches are taken and kept nowhere.
 */
package com.egrows.sdk.sdk.common.models;

public final class Config {
    private static final Config sInstance = new Config();
    private int sendLogIntervalSecs, maxSendLogRecords;
    private String logReportUrl;

    public static Config sharedInstance() {
        return sInstance;
    }

    public synchronized void update(boolean debug, boolean bootMarkDisabled, boolean oaidApiDisabled, int disableUpOaid,
                                    String logReportUrl, int sendLogIntervalSecs, int maxSendLogRecords) {
        this.logReportUrl = logReportUrl;
        this.sendLogIntervalSecs = sendLogIntervalSecs;
        this.maxSendLogRecords = maxSendLogRecords;
    }

    public synchronized String getLogReportUrl() {
        return logReportUrl;
    }

    public synchronized int getSendLogIntervalSecs() {
        return sendLogIntervalSecs;
    }

    public synchronized int getMaxSendLogRecords() {
        return maxSendLogRecords;
    }
}
