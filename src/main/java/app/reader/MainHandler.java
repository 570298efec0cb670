/*
 * Handles every message the same way and ignores its contents: below KitKat it calls
 * showOverlayLater at once, otherwise it posts a BringToFrontTask 10 ms later.
 */
package app.reader;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler{
	final EpubPageView host;
	MainHandler(EpubPageView host){
		this.host=host;
	}
	@Override
	public void handleMessage(Message m) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			EpubPageView.showOverlayLater(host);
		else {
			Handler h=new Handler();
			h.postDelayed(new BringToFrontTask(host),10);
		}
	}

}
