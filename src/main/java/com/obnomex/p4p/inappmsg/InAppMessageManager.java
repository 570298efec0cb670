package com.obnomex.p4p.inappmsg;

/** Fetches in-app messages from the message service and confirms them (URLs from ConfigStore). */
public class InAppMessageManager {
    private final String getMessageUrl;
    private final String confirmUrl;
    private final int apiVersion;

    public InAppMessageManager(String getMessageUrl, String confirmUrl, int apiVersion) {
        this.getMessageUrl = getMessageUrl;
        this.confirmUrl = confirmUrl;
        this.apiVersion = apiVersion;
    }

    public String getGetMessageUrl() {
        return getMessageUrl;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
