package app.reader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;

/**
 * Plays one clip of an audio file (a media-overlay par) from beginMs to endMs. A 100 ms timer
 * (PlaybackProgressTask) reports the position to the listener through progressHandler and, once
 * the clip end is passed, pauses and reports the end through endHandler.
 */
class AudioPlayer {
    Context context;
    PageListener2 listener;
    MediaPlayer mediaPlayer;
    Timer timer;
    boolean stopped = true;
    boolean released;
    boolean seeking;
    /** Position read by the last tick, the clip begin, and the clip length, in ms. */
    int position, lastPosition, threshold;
    Handler endHandler;
    Handler progressHandler;

    AudioPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.progressHandler = new ScrollHandler(this);
        this.endHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                if (listener != null) listener.onDone();
            }
        };
    }

    /** Starts the clip; a clip end of Integer.MAX_VALUE plays to the end of the file. */
    void play(Uri uri, int beginMs, int endMs) throws Exception {
        reset();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(this.context, uri);
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            player.prepare();
            player.seekTo(beginMs);
            player.start();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        this.mediaPlayer = player;
        this.lastPosition = beginMs;
        this.threshold = endMs == Integer.MAX_VALUE ? Integer.MAX_VALUE : endMs - beginMs;
        this.stopped = false;
        this.released = false;
        this.timer = new Timer(true);
        this.timer.schedule(new PlaybackProgressTask(this), 100L, 100L);
    }

    /** The clip end is passed: pause and stop ticking (the next play starts a new timer). */
    void pauseAtEnd() {
        if (this.timer != null) this.timer.cancel();
        this.timer = null;
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops ticking and releases the player. */
    void reset() {
        if (this.timer != null) this.timer.cancel();
        this.timer = null;
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mediaPlayer = null;
        }
        this.released = true;
        this.position = 0;
    }
}
