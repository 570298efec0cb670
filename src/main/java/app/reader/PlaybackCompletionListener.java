/*
 * MediaPlayer completion listener that reports the end of playback through onDone on the
 * AudioPlayer's listener.
 */
package app.reader;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
   final AudioPlayer audio;

   PlaybackCompletionListener(AudioPlayer audio) {
      this.audio = audio;
   }

   @Override
   public void onCompletion(MediaPlayer player) {
      audio.listener.onDone();
   }
}
