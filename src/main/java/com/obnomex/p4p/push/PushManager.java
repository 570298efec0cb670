package com.obnomex.p4p.push;

import android.content.SharedPreferences;

import com.obnomex.app.config.get;
import com.obnomex.events.EventBus;
import com.obnomex.events.EventListener;
import com.obnomex.p4p.core.App;

import org.json.JSONObject;

/**
 * Push messages of this device, switched on or off at app level. The push registration server
 * (setting PUSH_URL) keeps the state under the device id; the last known state is kept in the
 * settings file for the time the server cannot be reached. After app init the state is loaded
 * from the server ("evPushchannelsUpdate"); a change is saved there ("evPushStateSaved").
 */
public class PushManager implements EventListener {
    static final String PREF_ENABLED = "spPushesEnabledOnAppLevel";
    public static final String EVENT_UPDATED = "evPushchannelsUpdate";
    public static final String EVENT_SAVED = "evPushStateSaved";
    private final App app;

    public PushManager(App app) {
        this.app = app;
        EventBus.register("evAppInitDone", this);
        if (app.getViewState() != null) reload();
    }

    private SharedPreferences prefs() {
        return app.getPrefs();
    }

    private String url() {
        return get.INSTANCE.getPUSH_URL() + "/push/" + android.net.Uri.encode(app.getUserIdPolicy().getDeviceId());
    }

    /** Whether this device gets push messages (the last state known). */
    public boolean pushesEnabledOnAppLevel() {
        return prefs().getBoolean(PREF_ENABLED, false);
    }

    /** Switches push messages of this device on or off and saves that at the server. */
    public void setPushesEnabledOnAppLevel(boolean enabled) {
        prefs().edit().putBoolean(PREF_ENABLED, enabled).apply();
        app.getScheduledExecutor().execute(() -> {
            try {
                JSONObject body = new JSONObject().put("enabled", enabled);
                app.getHttpRequests().fetch("PUT", url(), body);
            } catch (Exception e) {
                // the state stays set here; the next load from the server shows what it kept
            }
            EventBus.post(EVENT_SAVED, enabled);
        });
    }

    /** Loads the state of this device from the server. */
    public void reload() {
        app.getScheduledExecutor().execute(() -> {
            try {
                JSONObject state = new JSONObject(app.getHttpRequests().fetch("GET", url(), null));
                prefs().edit().putBoolean(PREF_ENABLED, state.optBoolean("enabled", false)).apply();
                EventBus.post(EVENT_UPDATED, null);
            } catch (Exception e) {
                // offline: the last known state stays
            }
        });
    }

    @Override
    public boolean uiEvent(String eventName, Object data) {
        if ("evAppInitDone".equals(eventName)) reload();
        return false;
    }
}
