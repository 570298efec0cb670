/*
 * Timer task that tracks audio playback. It stops right away once the player is released or has no
 * MediaPlayer.
 */
package app.reader;

import android.media.MediaPlayer;
import android.os.Message;

import java.util.Objects;
import java.util.TimerTask;

class PlaybackProgressTask extends TimerTask {
  final AudioPlayer player;

  PlaybackProgressTask(AudioPlayer player) {
    this.player = player;
  }

  @Override
  public void run() {
    if (player.released)
      return;

    MediaPlayer mediaPlayer = player.mediaPlayer;
    if (mediaPlayer == null)
      return;

    // While seeking, the position is left untouched, so a seek jump is not treated as playing past
    // the end.
    if (!player.seeking) {
      player.position = mediaPlayer.getCurrentPosition();

      // The position is in milliseconds. With lastPosition 10000, threshold 500 and position
      // 10600, the gain of 600 exceeds 500, so playback pauses and the end handler gets an empty
      // message.
      if (player.position - player.lastPosition > player.threshold) {
        player.pauseAtEnd();
        if (player.listener != null) {
          Message m = new Message();
          player.endHandler.sendMessage(m);
        }
      }
      int currentPosition = player.position;
      Objects.requireNonNull(player);
    }
    // Runs even while seeking, so the listener's handler keeps getting the live position in arg1.
    if (player.listener != null && player.mediaPlayer != null) {
      Message m = new Message();
      m.arg1 = player.mediaPlayer.getCurrentPosition();

      player.progressHandler.sendMessage(m);
    }
  }

}
