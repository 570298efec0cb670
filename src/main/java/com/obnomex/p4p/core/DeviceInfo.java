package com.obnomex.p4p.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/** What the app tells servers about the device it runs on. */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /** Language code of the device locale, e.g. "de". */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The Android id of this device and app signing key (empty when the system has none). */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public String getAppVersion() {
        return App.get().getVersion().versionName();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
