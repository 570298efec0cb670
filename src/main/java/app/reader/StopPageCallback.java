package app.reader;

import android.webkit.ValueCallback;

/**
 * Result of "stopPage();": the page script has stopped its timers; only logged.
 */
class StopPageCallback implements ValueCallback {
    final StopPageTask task;

    StopPageCallback(StopPageTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(Object value) {
        this.task.reader.logDebug("stopPage is called for chapter " + this.task.page.chapterIndex);
    }
}
