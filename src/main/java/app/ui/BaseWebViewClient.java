package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web views' client: e-mail and phone links (mailto:, tel:) go to the apps that handle
 * them; a subclass decides about the other links.
 */
public class BaseWebViewClient extends WebViewClient {

    /** True when the link was handed on (an e-mail or phone link). */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !(url.startsWith("mailto:") || url.startsWith("tel:"))) return false;
        String action = url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL;
        try {
            view.getContext().startActivity(new Intent(action, Uri.parse(url)));
        } catch (RuntimeException e) {
            // no app for it: the link does nothing
        }
        return true;
    }
}
