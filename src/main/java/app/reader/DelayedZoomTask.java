/*
 * Scrolls the reader by about 0.8 of its maxScroll, then schedules a ZoomFinishTask to run 10 ms
 * later.
 */
package app.reader;

import android.os.Handler;

class DelayedZoomTask implements Runnable {
	final ProgressTask2 host;
	DelayedZoomTask(ProgressTask2 host) {
		this.host=host;
	}
	@Override
	public void run() {
		EpubPageView ev=host.task.task.reader;
		ev.scrollByPixels((int)(ev.maxScroll*0.800000011920929));
		new Handler().postDelayed(new ZoomFinishTask(this),10);
	}
}
