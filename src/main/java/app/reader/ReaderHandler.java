/*
 * Handler tied to an EpubPageView; built without a Looper argument, it uses the creating thread's
 * Looper.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

class ReaderHandler extends Handler {
   final EpubPageView page;

   ReaderHandler(EpubPageView page) {
      this.page = page;
   }

   @Override
   public void handleMessage(Message message) {
      message.getData();
   }
}
