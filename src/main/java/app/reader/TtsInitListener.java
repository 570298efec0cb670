/*
 * Once initialisation reports anything other than ERROR, applies the player's pitch, speech rate
 * and locale to its TextToSpeech engine; a failure while applying them is printed and ignored.
 */
package app.reader;

import android.speech.tts.TextToSpeech;

class TtsInitListener
  implements TextToSpeech.OnInitListener
{
    final SpeechPlayer player;

  TtsInitListener(SpeechPlayer player)
  {
      this.player = player;
  }
  
  public void onInit(int status)
  {
    if (status != TextToSpeech.ERROR) {
        try {
            this.player.tts.setPitch      (player.pitch);
            this.player.tts.setSpeechRate (player.speechRate);
            this.player.tts.setLanguage   (player.locale);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
  }
}
