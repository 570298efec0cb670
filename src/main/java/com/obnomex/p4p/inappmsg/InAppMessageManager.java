package com.obnomex.p4p.inappmsg;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.P4PBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;

import lib.platform.core.policies.init.InitPolicy;
import lib.platform.core.ui.dialogs.InAppMessageDialog;

/**
 * Fetches in-app messages from the message service and confirms them (URLs from ConfigStore):
 * GET getMessageUrl/<device> answers this device's waiting messages ([{"id", "message": {"title",
 * "html" or "url"}}, ...]); POST confirmUrl/<device>/<id> confirms that one was shown, so the
 * service does not send it again. Started once the app init has ended (InitPolicy); each message
 * goes to the init policy's showInappMessagePopup, one at a time, when an activity comes to the
 * front (the policy shows it over the main screen only).
 */
public class InAppMessageManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String getMessageUrl;
    private final String confirmUrl;
    private final int apiVersion;
    /** The fetched messages not shown yet (main thread). */
    private final ArrayDeque<JSONObject> waiting = new ArrayDeque<>();
    private InitPolicy policy;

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

    /** Fetches this device's waiting messages (off the main thread) and shows them through [policy]. */
    public void start(InitPolicy policy) {
        this.policy = policy;
        App app = App.get();
        String url = getMessageUrl + "/" + Uri.encode(app.getUserIdPolicy().getDeviceId());
        app.getScheduledExecutor().execute(() -> {
            ArrayDeque<JSONObject> messages = new ArrayDeque<>();
            try {
                JSONArray answer = new JSONArray(app.getHttpRequests().fetch("GET", url, null));
                for (int i = 0; i < answer.length(); i++) messages.add(answer.getJSONObject(i));
            } catch (Exception e) {
                return; // not reached: the messages wait at the service for a later start
            }
            if (messages.isEmpty()) return;
            MAIN.post(() -> {
                waiting.addAll(messages);
                app.registerActivityLifecycleCallbacks(fronts);
                showNext();
            });
        });
    }

    /**
     * Hands the first waiting message to the init policy; when the policy showed it (its dialog is
     * in the activity in front), it is confirmed, and the next one follows when that dialog goes.
     */
    private void showNext() {
        App app = App.get();
        P4PBaseActivity front = app.getCurrentActivity();
        JSONObject message = waiting.peek();
        if (message == null || front == null) return;
        FragmentManager fragments = front.getSupportFragmentManager();
        if (fragments.isStateSaved()) return; // in the background: when it is in front again
        JSONObject content = message.optJSONObject("message");
        Bundle data = new Bundle();
        data.putString(InAppMessageDialog.ARG_TITLE, content != null ? content.optString("title") : "");
        data.putString(InAppMessageDialog.ARG_HTML, content != null ? content.optString("html", null) : null);
        data.putString(InAppMessageDialog.ARG_URL, content != null ? content.optString("url", null) : null);
        policy.showInappMessagePopup(data);
        fragments.executePendingTransactions();
        for (Fragment dialog : fragments.getFragments()) {
            if (dialog.getArguments() != data) continue;
            waiting.remove();
            if (waiting.isEmpty()) app.unregisterActivityLifecycleCallbacks(fronts);
            confirm(message.optString("id"));
            dialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) MAIN.post(this::showNext);
            });
            return;
        }
    }

    /** Tells the service that the message [id] was shown (off the main thread). */
    private void confirm(String id) {
        App app = App.get();
        String url = confirmUrl + "/" + Uri.encode(app.getUserIdPolicy().getDeviceId()) + "/" + Uri.encode(id);
        app.getScheduledExecutor().execute(() -> {
            try {
                app.getHttpRequests().fetch("POST", url, null);
            } catch (Exception e) {
                // not confirmed: the service sends it again on a later start
            }
        });
    }

    /** Tries the next message whenever an activity comes to the front (the main screen after the splash, or again). */
    private final Application.ActivityLifecycleCallbacks fronts = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityResumed(Activity activity) { MAIN.post(InAppMessageManager.this::showNext); }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };
}
