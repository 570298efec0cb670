/*
 * Receives the result of startCheckSelection and only logs the chapter index of the web view the
 * script ran in.
 */
package app.reader;

import android.webkit.ValueCallback;

class SelectionCheckCallback implements ValueCallback
{
    final SelectionCheckTask owner;

    SelectionCheckCallback(final SelectionCheckTask owner1){ owner = owner1; }

    @Override
    public void onReceiveValue(Object param) {
        final String json = (String)param;
        owner.reader.logDebug("startCheckSelection is called for chapter " + owner.webView.chapterIndex);
    }
}
