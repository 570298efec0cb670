package app.reader;

import java.util.TimerTask;

/**
 * The 100 ms driver of the speech player: it hands the head of the queue to the synthesiser
 * (completionHandler -> SpeechQueueHandler) and, once the file of the current sentence is ready,
 * has it played (progressHandler -> PlayHandler). Nothing happens while paused.
 */
class SpeechTimerTask extends TimerTask {
    final SpeechPlayer player;

    SpeechTimerTask(SpeechPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        SpeechPlayer p = this.player;
        if (p.paused || p.tts == null) return;
        if (!p.preparing && !p.playedItems.isEmpty()) {
            p.completionHandler.sendEmptyMessage(0);
        }
        PageInfo4 item = p.currentItem;
        if (item != null && !item.visited && SpeechPlayer.fileExists(p, item.title)) {
            item.visited = true;
            p.progressHandler.sendEmptyMessage(0);
        }
    }
}
