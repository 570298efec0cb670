package com.obnomex.p4p.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task: onPreExecute and onPostExecute run on the main thread, doInBackground on the
 * app's executor.
 */
public abstract class P4PAsyncTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Boolean doInBackground();

    protected void onPostExecute(Boolean result) {
    }

    public boolean uiEvent(String event, Object data) {
        return false;
    }

    public final void executeOnP4PExecutor() {
        MAIN.post(() -> {
            onPreExecute();
            App.get().getScheduledExecutor().execute(() -> {
                Boolean result = doInBackground();
                MAIN.post(() -> onPostExecute(result));
            });
        });
    }
}
