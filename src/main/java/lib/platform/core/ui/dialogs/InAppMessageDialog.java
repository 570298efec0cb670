package lib.platform.core.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.BaseWebViewClient;
import app.ui.dialog.ModalWebDialog;
import delius.klasing.android.R;

/**
 * An in-app message of the server as a modal web dialog (AppInitPolicy.showInappMessagePopup
 * shows it over the main screen): the arguments of ModalWebDialog (layout, full screen, links in
 * the browser) and the message: ARG_TITLE, and ARG_HTML (the page) or ARG_URL (where it is).
 */
public class InAppMessageDialog extends ModalWebDialog {
    public static final String ARG_TITLE = "title";
    public static final String ARG_HTML = "html";
    public static final String ARG_URL = "url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = dialogLayoutResId != 0 ? dialogLayoutResId : R.layout.inapp_message_dialog;
        View root = inflater.inflate(layout, container, false);
        mToolbar = root.findViewById(R.id.inapp_toolbar);
        mCloseButton = root.findViewById(R.id.inapp_close);
        mCloseButton.setOnClickListener(closeClickListener);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) root.findViewById(R.id.inapp_title)).setText(args.getString(ARG_TITLE, ""));

        WebView web = root.findViewById(R.id.inapp_webView);
        // links open in the browser when the arguments say so, else in the dialog
        web.setWebViewClient(opensLinksInExternalBrowser ? new ModalWebViewClient() : new BaseWebViewClient());
        if (args.getString(ARG_HTML) != null) {
            web.loadDataWithBaseURL(args.getString(ARG_URL), args.getString(ARG_HTML), "text/html", "UTF-8", null);
        } else if (args.getString(ARG_URL) != null) {
            web.loadUrl(args.getString(ARG_URL));
        }
        return root;
    }
}
