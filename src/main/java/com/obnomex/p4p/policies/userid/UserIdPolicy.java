package com.obnomex.p4p.policies.userid;

import android.content.SharedPreferences;

/**
 * The app id under which the platform knows this user's devices. It is kept in the settings file
 * once established; the settings screen registers and unregisters devices with it.
 */
public class UserIdPolicy {
    static final String PREF_APP_ID = "spUserAppId";
    private final SharedPreferences prefs;

    public UserIdPolicy(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The established user id, or null while there is none. */
    public UserId getUserId() {
        String appId = prefs.getString(PREF_APP_ID, null);
        return appId == null ? null : new UserId(appId);
    }

    /** An established user id. */
    public static class UserId {
        private final String appId;

        public UserId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
