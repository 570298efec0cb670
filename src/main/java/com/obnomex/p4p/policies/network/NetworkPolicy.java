package com.obnomex.p4p.policies.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnomex.p4p.autodownload.AutoDownloadService;

/** Whether the device can reach the network now. */
public class NetworkPolicy {
    private final Context context;

    public NetworkPolicy(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True when a network connection is up. */
    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isOnline();
    }

    /**
     * True when a network is up that background downloads may use: one that is not metered (Wi-Fi
     * and the like), or any when the user allowed mobile data for them
     * (AutoDownloadService.setAllowMobileNetwork).
     */
    public boolean isProperNetworkAvailable() {
        if (!isOnline()) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return !cm.isActiveNetworkMetered() || AutoDownloadService.isMobileNetworkAllowed();
    }
}
