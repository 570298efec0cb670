/*
 * Dialog fragment that reads its layout resource, full-screen flag and external-browser flag from
 * its arguments Bundle, under the three key constants. onCreate reads those values before calling
 * getStyle, so the full-screen flag is known when the theme is chosen. ModalWebViewClient hands
 * any URL the base client does not claim to an ACTION_VIEW intent.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obnomex.p4p.core.BaseDialogFragment;

import app.ui.BaseWebViewClient;
import delius.klasing.android.R;

public class ModalWebDialog extends BaseDialogFragment {
	/**
	 * Argument keys read in onCreate: the layout id goes in as an int and the two flags as
	 * booleans.
	 */
	public static final String DIALOG_LAYOUT_RES_ID = "dialogLayoutResId";
	public static final String DIALOG_FULLSCREEN = "shouldDialogBeFullScreen";
	public static final String SHOULD_OPEN_EXTENRAL_BROWSER = "shouldOpenExternalBrowser"; 
	
	protected int dialogLayoutResId;
	protected View mToolbar;
	protected View mCloseButton;

	protected boolean shouldDialogBeFullScreen = false;
	protected boolean opensLinksInExternalBrowser = false;

	/**
	 * Called from onCreate after the arguments are read; without arguments it returns the plain
	 * modal theme.
	 */
	protected int getStyle(){
		if (shouldDialogBeFullScreen) {
			return R.style.AppTheme_ModalFullScreenDialog;
		}
		
		return R.style.AppTheme_ModalDialog;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments every field keeps its default: layout id 0 and both flags false. A key
		// missing from the Bundle also reads as 0 or false.
		if (getArguments() != null) {
			this.dialogLayoutResId = getArguments().getInt(DIALOG_LAYOUT_RES_ID);
			this.shouldDialogBeFullScreen = getArguments().getBoolean(DIALOG_FULLSCREEN);
			opensLinksInExternalBrowser = getArguments().getBoolean(SHOULD_OPEN_EXTENRAL_BROWSER);
		}
		
		// style 2: no frame
		setStyle(2, getStyle());
	}
	
	/**
	 * Shared click handler that dismisses the dialog; any view, such as a close button, can be
	 * given it.
	 */
	protected View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public class ModalWebViewClient extends BaseWebViewClient {

    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The base client gets the first chance; when it claims the URL, no intent is started.
			if (super.shouldOverrideUrlLoading(view, url)) {
        return true;
      }

      if (url != null) {
				try {
					// Any other non-null URL goes to whichever app handles ACTION_VIEW for it.
					Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					
					return true;
				} catch (Throwable t) {
					// If no activity matches, or the fragment cannot start one, returning false
					// lets the WebView load the URL itself.
					return false;
				}
			}

			return false;
		}
		
	}
}
