/*
 * Loads each emitted value, cast to a String of HTML, into the fragment's web view.
 */
package com.obnomex.app.main.settings.ui;

import androidx.lifecycle.Observer;

public final class InfoWebViewObserver implements Observer {
    public final InfoWebViewFragment infoWebViewFragment;

    public InfoWebViewObserver(InfoWebViewFragment infoWebViewFragment) {
        this.infoWebViewFragment = infoWebViewFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        String html = (String) obj;
        // The android_res base URL lets relative references in the HTML resolve to app resources,
        // and no history URL is kept.
        this.infoWebViewFragment.getWebView().loadDataWithBaseURL("file:///android_res/", html, "text/html; charset=utf-8", "utf-8", null);
    }
}
