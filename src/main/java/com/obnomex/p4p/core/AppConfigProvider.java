package com.obnomex.p4p.core;

/** Backend settings and identifiers the app hands to the core (see App.createAppConfig). */
public interface AppConfigProvider {
    String getGeneralModelPassword();

    String getHttpPassword();

    String getCachePassword();

    String getGooglePublicKey();

    String getAppPackageName();

    String getApplicationId();

    String getAppVersionName();

    String getHttpUsername();

    /** Path of the app config JSON under the platform base URL. */
    String getAppDataUrlPath();

    String getAccessModelPassword();

    String getUserIdModelPassword();

    String getPlatformBaseUrl();

    boolean isDebug();

    /** Whether an issue's page package (PPD zip) is unpacked into page PDFs on the device. */
    default boolean isPpdDecodeEnabled() {
        return true;
    }
}
