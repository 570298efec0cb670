/*
 * Receives the reply of the stopCheckSelection script; the value is ignored, and only the script
 * view's chapter index is logged.
 */
package app.reader;

import android.webkit.ValueCallback;

class SelectionStopCallback implements ValueCallback {
    final SelectionStopTask task;

    SelectionStopCallback(SelectionStopTask self) {
        this.task = self;
    }

    @Override
    public void onReceiveValue(Object obj) {
        String result = (String) obj;
        task.reader.logDebug("stopCheckSelection is called for chapter " + task.scriptView.chapterIndex);
    }
}
