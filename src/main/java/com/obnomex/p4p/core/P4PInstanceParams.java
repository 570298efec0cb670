package com.obnomex.p4p.core;

/** Name, version text and build number of this app instance (used in feedback mails). */
public class P4PInstanceParams {
    private final String appName;
    private final String appVersion;
    private final String buildNumber;

    public P4PInstanceParams(String appName, String appVersion, String buildNumber) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
