/*
 * Handles a play message for the speech engine's current item. If that item's audio file exists,
 * it cancels the media timer, marks the sentence on the page, logs the item and plays the file. It
 * then attaches a CompletionListener, which advances playback when the clip ends.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

class PlayHandler extends Handler {
    final SpeechPlayer engine;

    PlayHandler(SpeechPlayer player) {
        super();
        this.engine = player;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (SpeechPlayer.fileExists(this.engine, this.engine.currentItem.title)) {
                this.engine.cancelMediaTimer();
                // enabled is read here before it is set to true below. So while it is still false,
                // the sentence is not marked.
                if (this.engine.enabled) {
                    ((EpubPageView) this.engine.pageSource).markSentence(this.engine.currentItem);
                }
                Objects.requireNonNull(this.engine);
                this.engine.logItem(this.engine.currentItem);
                this.engine.enabled = true;
                this.engine.playFile(this.engine.cachePath(this.engine.currentItem.title));
                if (this.engine.mediaPlayer != null) this.engine.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }
            // The item is marked as played whether or not its file existed.
            this.engine.markPlayed(this.engine.currentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
