package com.obnomex.p4p.policies.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
}
