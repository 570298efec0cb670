/*
 * MediaPlayer completion listener that calls onComplete on the AudioPlayer's listener when
 * playback ends.
 */
package app.reader;

import android.media.MediaPlayer;

class PlaybackListener implements MediaPlayer.OnCompletionListener {
   final AudioPlayer audio;

   PlaybackListener(AudioPlayer audio) {
      this.audio = audio;
   }

   @Override
   public void onCompletion(MediaPlayer player) {
      audio.listener.onComplete();
   }
}
