package com.obnomex.p4p.policies.userid;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.config.AppConfig;
import com.obnomex.events.EventBus;
import com.obnomex.events.EventListener;
import com.obnomex.p4p.core.App;

import java.util.UUID;

import delius.klasing.android.R;

/**
 * The app id under which the platform knows this user's devices. It is kept in the settings file
 * once established; the settings screen registers and unregisters devices with it. The device-id
 * service the app config names (getAppIdUrl, registerDeviceUrl, unregisterDeviceUrl, resetAppIdUrl)
 * gives a new device its app id and keeps which devices share an id.
 * Changes are posted as "evUserIdEstablished" (the id of this device is known) and "evUserIdChanged"
 * (this device moved to another id), each with the UserId.
 */
public class UserIdPolicy implements EventListener {
    static final String PREF_APP_ID = "spUserAppId";
    static final String PREF_DEVICE_ID = "spUserDeviceId";
    public static final String EVENT_ESTABLISHED = "evUserIdEstablished";
    public static final String EVENT_CHANGED = "evUserIdChanged";
    private final SharedPreferences prefs;

    public UserIdPolicy(SharedPreferences prefs) {
        this.prefs = prefs;
        EventBus.register("evAppInitDone", this);
    }

    /** The established user id, or null while there is none. */
    public UserId getUserId() {
        String appId = prefs.getString(PREF_APP_ID, null);
        return appId == null ? null : new UserId(appId);
    }

    /** This installation at the servers: the Android id, else an id made once and kept. */
    public synchronized String getDeviceId() {
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    @Override
    public boolean uiEvent(String eventName, Object data) {
        if ("evAppInitDone".equals(eventName)) establish();
        return false;
    }

    /**
     * Makes the id of this device known: the kept one, else the one the server gives (it makes one
     * for a new device). Posts "evUserIdEstablished" once there is one.
     */
    public void establish() {
        UserId known = getUserId();
        if (known != null) {
            EventBus.post(EVENT_ESTABLISHED, known);
            return;
        }
        AppConfig config = config();
        call(config != null ? config.getAppIdUrl() : null, "?device=" + Uri.encode(getDeviceId()), "GET", EVENT_ESTABLISHED, false);
    }

    /** Registers this device under [appId] (e.g. the id of the user's other device): it shares that id from now on. */
    public void performRegisterDevice(String appId) {
        AppConfig config = config();
        call(config != null ? config.getRegisterDeviceUrl() : null, "?device=" + Uri.encode(getDeviceId()) + "&appId=" + Uri.encode(appId), "POST", EVENT_CHANGED, true);
    }

    /** Removes this device from [userId]: the server gives it an id of its own. */
    public void performUnregisterDevice(UserId userId) {
        AppConfig config = config();
        call(config != null ? config.getUnregisterDeviceUrl() : null, "?device=" + Uri.encode(getDeviceId()), "POST", EVENT_CHANGED, true);
    }

    /** Removes every other device from [userId]; this device keeps it. */
    public void performUnregisterAllOthers(UserId userId) {
        String appId = userId != null ? userId.getAppId() : getUserId() != null ? getUserId().getAppId() : "";
        AppConfig config = config();
        call(config != null ? config.getResetAppIdUrl() : null, "?device=" + Uri.encode(getDeviceId()) + "&appId=" + Uri.encode(appId), "POST", null, true);
    }

    /**
     * Sends the request ([url] null: the config names no service) off the main thread; the app id the server answers is kept and posted as
     * [event] (none: the id stays). A failure is told the user when [tell] is set.
     */
    private void call(String url, String query, String method, String event, boolean tell) {
        App.get().getScheduledExecutor().execute(() -> {
            try {
                String appId = App.get().getHttpRequests().fetch(method, url + query, null).trim();
                if (event == null) return;
                if (appId.isEmpty()) throw new IllegalStateException("no app id in the answer");
                prefs.edit().putString(PREF_APP_ID, appId).apply();
                EventBus.post(event, new UserId(appId));
            } catch (Exception e) {
                if (tell) new Handler(Looper.getMainLooper()).post(() ->
                        App.get().getDialogManager().create(R.string.settAppIdFailed).setPositiveButton(R.string.ok, null).show());
            }
        });
    }

    /** The app config of the last app init, null before. */
    private static AppConfig config() {
        return App.get().getViewState() != null ? App.get().getViewState().getConfig() : null;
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
