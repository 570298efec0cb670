package app.p4p.data.config;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obnomex.p4p.core.ViewState;
import com.obnomex.p4p.core.App;
import com.obnomex.util.gui.BlockingProgressCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the platform's life services (in-app messages, the switches of this device), kept by
 * the life services' API the app config names (p4plifeApiUrl): the in-app messages of a device
 * (AppConfig makes a message manager with their URLs when the config has inAppMsg) and its switches
 * (e.g. INAPP: the user allows anonymous usage statistics), under the device id.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ConfigStore get() {
        return INSTANCE;
    }

    /** Where the waiting messages of a device are (+ "/<device>"), null without life services. */
    public String getInAppMessagesUrl() {
        String api = lifeApiUrl();
        return api != null ? api + "/messages" : null;
    }

    /** Where a shown message is confirmed (+ "/<device>/<id>"), null without life services. */
    public String getInAppMessagesConfirmUrl() {
        String api = lifeApiUrl();
        return api != null ? api + "/confirm" : null;
    }

    /** Told the switches of this device when they are loaded or saved (null: the server could not be reached). */
    public interface SwitchesCallback {
        void p4pLifeSwitchesStateUpdate(P4pSwitchesState switchesState);
    }

    /** Loads the switches of this device; [progress] is shown meanwhile, the answer goes to [callback] (both on the main thread). */
    public void getSwitchesState(SwitchesCallback callback, BlockingProgressCallback progress) {
        call("GET", null, callback, progress);
    }

    /** The life services' API of the app config of the last init, null before or without one. */
    private static String lifeApiUrl() {
        ViewState state = App.get().getViewState();
        return state != null && state.getConfig() != null ? state.getConfig().getP4pLifeApiUrl() : null;
    }

    private static String switchesUrl() {
        return lifeApiUrl() + "/switches/" + Uri.encode(App.get().getUserIdPolicy().getDeviceId());
    }

    private static void call(String method, JSONObject body, SwitchesCallback callback, BlockingProgressCallback progress) {
        if (progress != null) progress.showBlockingProgressDialog();
        App.get().getScheduledExecutor().execute(() -> {
            P4pSwitchesState state;
            try {
                state = new P4pSwitchesState(new JSONObject(App.get().getHttpRequests().fetch(method, switchesUrl(), body)));
            } catch (Exception e) {
                state = null;
            }
            final P4pSwitchesState result = state;
            MAIN.post(() -> {
                if (progress != null) progress.hideBlockingProgressDialog();
                if (callback != null) callback.p4pLifeSwitchesStateUpdate(result);
            });
        });
    }

    /** The switches of this device as the server keeps them. */
    public static class P4pSwitchesState {
        /** 1 when the user allows the in-app usage statistics, else 0. */
        public final int state_INAPP;
        private final JSONObject json;

        P4pSwitchesState(JSONObject json) {
            this.json = json;
            this.state_INAPP = json.optInt("INAPP", 0);
        }

        /** A copy with INAPP set to [enabled]; null when it is already so (nothing to save). */
        public P4pSwitchesState setState_INAPP(boolean enabled) {
            if ((state_INAPP == 1) == enabled) return null;
            try {
                return new P4pSwitchesState(new JSONObject(json.toString()).put("INAPP", enabled ? 1 : 0));
            } catch (JSONException e) {
                return null;
            }
        }

        /** Saves these switches; the saved state goes to [callback]. */
        public void saveState(SwitchesCallback callback, BlockingProgressCallback progress) {
            call("PUT", json, callback, progress);
        }
    }
}
