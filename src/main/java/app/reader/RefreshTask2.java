/*
 * Timer task that, on each run, sends an empty message to the reader's post handler, so the work
 * happens on that handler's thread.
 */
package app.reader;

import android.os.Message;

import java.util.TimerTask;

class RefreshTask2 extends TimerTask
{
    final EpubPageView reader;
    RefreshTask2(final EpubPageView reader1){ reader = reader1;}
    @Override
    public void run() {
        Message msg = new Message();
        reader.postHandler.sendMessage(msg);
    }
}
