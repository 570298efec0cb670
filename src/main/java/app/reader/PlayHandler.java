package app.reader;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

/**
 * Plays the cached audio for the current item if its file exists. Any exception is printed and
 * dropped, so a failed message is not retried.
 */
class PlayHandler extends Handler {
    final SpeechPlayer engine;

    PlayHandler(SpeechPlayer player) {
        super();
        this.engine = player;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            SpeechPlayer player = this.engine;
            if (SpeechPlayer.fileExists(player, player.currentItem.title)) {
                this.engine.cancelMediaTimer();
                SpeechPlayer player2 = this.engine;
                if (player2.enabled) {
                    Paginator paginator = player2.pageSource;
                    PageInfo4 pageInfo = player2.currentItem;
                    ((EpubPageView) paginator).markSentence(pageInfo);
                }
                Objects.requireNonNull(this.engine);
                SpeechPlayer player3 = this.engine;
                player3.logItem(player3.currentItem);
                SpeechPlayer player4 = this.engine;
                player4.enabled = true;
                player4.playFile(player4.cachePath(player4.currentItem.title));
                // The listener is attached after playFile, so it goes on whatever player
                // mediaPlayer holds once playFile returns.
                if (this.engine.mediaPlayer != null) this.engine.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }
            SpeechPlayer player5 = this.engine;
            // This runs whether or not the file existed, so an item with no cached audio is still
            // marked played.
            player5.markPlayed(player5.currentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
