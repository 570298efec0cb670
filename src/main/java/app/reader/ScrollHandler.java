/*
 * Handler that forwards each message's arg1 to the AudioPlayer listener's onIndexChanged, on this
 * Handler's thread.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
   final AudioPlayer player;

   ScrollHandler(AudioPlayer player) {
      this.player = player;
   }

   @Override
   public void handleMessage(Message message) {
      player.listener.onIndexChanged(message.arg1);
   }
}
