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
 * Settings of the platform's life services (in-app messages, the switches of this device). No
 * in-app message service is configured for this app, so its URLs are null and AppConfig makes no
 * message manager. The switches of a device (e.g. INAPP: the user allows anonymous usage
 * statistics) are kept by the life services' API the app config names (p4plifeApiUrl), under the
 * device id.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ConfigStore get() {
        return INSTANCE;
    }

    public String getInAppMessagesUrl() {
        return null;
    }

    public String getInAppMessagesConfirmUrl() {
        return null;
    }

    /** Told the switches of this device when they are loaded or saved (null: the server could not be reached). */
    public interface SwitchesCallback {
        void p4pLifeSwitchesStateUpdate(P4pSwitchesState switchesState);
    }

    /** Loads the switches of this device; [progress] is shown meanwhile, the answer goes to [callback] (both on the main thread). */
    public void getSwitchesState(SwitchesCallback callback, BlockingProgressCallback progress) {
        call("GET", null, callback, progress);
    }

    private static String switchesUrl() {
        ViewState state = App.get().getViewState();
        String api = state != null && state.getConfig() != null ? state.getConfig().getP4pLifeApiUrl() : null;
        return api + "/switches/" + Uri.encode(App.get().getUserIdPolicy().getDeviceId());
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
