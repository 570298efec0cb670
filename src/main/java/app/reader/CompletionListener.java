/*
 * Completion callback from the media player that moves speech playback forward. It first checks
 * that the engine still has a page source. It then clears the finished item's visited flag and
 * asks the engine to play the next item. Warning logs tagged SKYEPUB, numbered in order, show how
 * far the callback got.
 */
package app.reader;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Objects;

/**
 * Runs when a clip finishes and plays the next sentence. It returns early if pageSource is null or
 * its check throws.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayHandler handler;

    CompletionListener(PlayHandler playHandler) {
        this.handler = playHandler;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // These requireNonNull calls sit outside any try block. A null engine therefore throws a
        // NullPointerException out of the callback instead of being skipped.
        Objects.requireNonNull(this.handler.engine);
        boolean pageSourceOk = false;
        Log.w("SKYEPUB", "setOnCompletionListener start #1");
        Objects.requireNonNull(this.handler.engine);
        try {
            if (this.handler.engine.pageSource != null) {
                pageSourceOk = true;
            }
            if (!pageSourceOk) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Objects.requireNonNull(this.handler.engine);
        Log.w("SKYEPUB", "setOnCompletionListener start #2");
        // This line checks only the cast and the null. A pageSource of another type throws a
        // ClassCastException here, and nothing catches it.
        Objects.requireNonNull((EpubPageView) this.handler.engine.pageSource);
        Objects.requireNonNull(this.handler.engine);
        Log.w("SKYEPUB", "setOnCompletionListener start #3");
        // The finished sentence may be played again later; playNext below moves on.
        this.handler.engine.currentItem.visited = false;
        Log.w("SKYEPUB", "setOnCompletionListener start #4");
        Objects.requireNonNull(this.handler.engine);
        Log.w("SKYEPUB", "playNext is called inside ttsPlayHandler");
        Objects.requireNonNull(this.handler.engine);
        try {
            Log.w("SKYEPUB", "playNext #1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Objects.requireNonNull(this.handler.engine);
        Log.w("SKYEPUB", "setOnCompletionListener start #5");
        this.handler.engine.playNext();
    }
}
