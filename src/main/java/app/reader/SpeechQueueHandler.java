/*
 * Prepares speech audio one item at a time. Each message takes the head of playedItems; if no
 * cached file exists for its title, it asks the text-to-speech engine to synthesize the trimmed
 * text to the cache path with "prep" appended. The preparing flag works as a lock: messages that
 * arrive while it is set do nothing. A SpeechProgressListener bound to the item receives the
 * synthesis progress.
 */
package app.reader;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Objects;

class SpeechQueueHandler extends Handler {
    final SpeechPlayer engine;

    SpeechQueueHandler(SpeechPlayer player) {
        super();
        this.engine = player;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (!this.engine.preparing) {
                // The head item is removed before any checks, so an item that is null or has a
                // negative startIndex is dropped for good.
                if (!this.engine.playedItems.isEmpty()) {
                    PageInfo4 pageInfo4 = (PageInfo4) this.engine.playedItems.get(0);
                    this.engine.playedItems.remove(0);
                    if (pageInfo4 != null && pageInfo4.startIndex >= 0) {
                        Objects.requireNonNull(this.engine);
                        // An item whose audio file already exists leaves the queue without being
                        // synthesized.
                        if (SpeechPlayer.fileExists(this.engine, pageInfo4.title)) {
                            this.engine.preparing = false;
                            return;
                        }
                        this.engine.preparing = true;
                        String prepPath = this.engine.cachePath(pageInfo4.title) + "prep";
                        String text = pageInfo4.style.text.trim();
                        Objects.requireNonNull(this.engine.pageSource);
                        if (!this.engine.paused) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The title serves as the utteranceId and also names the cache file.
                            hashMap.put("utteranceId", pageInfo4.title);
                            this.engine.tts.setOnUtteranceProgressListener(new SpeechProgressListener(this.engine, pageInfo4));
                            // Returns with preparing still set; nothing in this handler clears it,
                            // so later messages do nothing until something else does.
                            this.engine.tts.synthesizeToFile(text, hashMap, prepPath);
                            return;
                        }
                        // When paused the item goes back to the head of the queue and preparing is
                        // cleared, so the queue goes on after resume.
                        this.engine.preparing = false;
                        this.engine.playedItems.add(0, pageInfo4);
                        if (this.engine.pageSource != null) {
                            Objects.requireNonNull((EpubPageView) this.engine.pageSource);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
