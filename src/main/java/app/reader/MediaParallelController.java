/*
 * Plays a sequence of audio clips and keeps the reader's marked item in step with playback; each
 * clip is a PageInfo4 whose range gives a file plus begin and end times in milliseconds.
 * playParallel2 starts one clip on the AudioPlayer and records it as current, and the player
 * reports back through onIndexChanged with the position and through onDone at the end.
 * onIndexChanged moves on once playback passes the last clip of the same file, and otherwise
 * switches current forward to the clip containing the position; playNext walks the list by
 * parallelIndex. view must be an EpubPageView, because each step casts it to mark the active item.
 */
package app.reader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

class MediaParallelController implements PageListener2 {
    public int leftPos = 0;
    /**
     * Ordered clips; parallelIndex is used as an index into this list and is also assigned from a
     * clip's startIndex.
     */
    ArrayList parallels;
    /**
     * Last clip in parallels that plays the same file as the most recently started clip. It is
     * null when no clip matches, and then the end-of-file check fires only when parallels is
     * empty.
     */
    public PageInfo4 lastParallel;
    Paginator view;
    PageInfo4 current;
    /**
     * True from a start until stop3; onIndexChanged ignores every tick while it is false.
     */
    boolean started = false;
    int parallelIndex;
    AudioPlayer player;

    /**
     * Registers itself as the player's listener, so position and completion events arrive here.
     */
    public MediaParallelController(Context context) {
        this.player = new AudioPlayer(context);
        this.player.listener = this;
        this.parallels = new ArrayList();
    }

    @Override
    public void onIndexChanged(int ms) {
        if (!this.started) {
            return;
        }
        if (this.player.stopped) {
            return;
        }
        // True when there are no clips or the position has passed the end of the playing file's
        // last clip. Example: if lastParallel ends at 5000 ms, a tick at 5100 moves on through
        // playNext.
        boolean exceedLastParallel = this.parallels == null || this.parallels.size() == 0 || (this.lastParallel != null && this.lastParallel.range.endMs < ms);
        if (exceedLastParallel && this.current != null) {
            Log.w("SKYEPUB", "exceedLastParallel detected");
            PageInfo4 parallel = this.current;
            String parallelID = parallel.title;
            String parallelHref = parallel.href;
            ClipTiming clip = parallel.range;
            String clipInfo = "Audio id:" + clip.id + "   path:" + clip.fileName + "   clipBegin:" + clip.beginText + "   clipEnd:" + clip.endText + "   msBegin" + clip.beginMs + "   msEnd" + clip.endMs;
            TocItem text = parallel.style;
            Log.w("SKYEPUB", "Parallel id:" + parallelID + "    type:" + parallelHref + clipInfo + "   " + ("Text id:" + text.title + "   source:" + text.href) + "    pageIndex:" + parallel.endIndex);
            playNext();
        }
        // There is nothing to match against before any clip has started.
        if (this.current == null) return;
        Log.w("SKYEPUB", "cs : ms " + ms + ":" + ms);
        String playingFile = this.current.range.fileName;
        PageInfo4 matched = null;
        int i = 0;
        // Finds the first clip of the same file whose range strictly contains ms. For a clip from
        // 1000 to 2000 ms, 1500 matches but 1000 and 2000 do not.
        while (true) {
            if (i >= this.parallels.size()) {
                break;
            }
            PageInfo4 tempPar = (PageInfo4) this.parallels.get(i);
            if (tempPar.range.fileName.equals(playingFile)) {
                ClipTiming clipTiming = tempPar.range;
                if (ms <= clipTiming.beginMs || clipTiming.endMs <= ms) {
                    i++;
                } else {
                    matched = tempPar;
                    break;
                }
            } else {
                i++;
            }
        }
        // Switches only forward, to a larger startIndex, and never at position 0, so current is
        // never replaced by an earlier clip of the same file.
        if (matched != null && ms != 0 && matched.startIndex > this.current.startIndex) {
            ClipTiming matchedClip = matched.range;
            // Same begin, same end and the same src count as the current clip, so no switch
            // happens.
            boolean matchesCurrent = matchedClip.beginMs == this.current.range.beginMs && matchedClip.endMs == this.current.range.endMs && matchedClip.src.equals(this.current.range.src);
            if (!matchesCurrent) {
                if (this.current != null) {
                    EpubPageView reader = (EpubPageView) this.view;
                    reader.getClass();
                }
                this.current = matched;
                // Lets playNext continue counting from the newly matched clip.
                this.parallelIndex = this.current.startIndex;
                Log.w("SKYEPUB", "#1 parallelIndex is set to " + this.parallelIndex);
                ((EpubPageView) this.view).markParallel(this.current);
                Log.w("SKYEPUB", "this.mediaPlayerListener.onParallelStart(par); called in onTimeChanged");
            }
        }
    }

    /**
     * Starts one clip and makes it current. Every "../" is removed from the clip's fileName in
     * place on its ClipTiming, so later fileName comparisons see the shortened path. A player
     * failure is printed, and the item is still marked in the view.
     */
    public void playParallel2(PageInfo4 par) {
        // Without a player nothing starts, and started keeps its value.
        if (this.player == null) {
            return;
        }
        this.started = true;
        Log.w("SKYEPUB", "this.isStarted = true; in playParallel() !!!! ");
        this.current = par;
        String filePath = par.range.fileName;
        if (filePath.contains("../")) {
            par.range.fileName = filePath.replace("../", "");
        }
        Uri uri = Uri.parse(par.range.fileName);
        String source = par.range.fileName;
        // last parallel in the list that plays the same file
        PageInfo4 found = null;
        for (int i = this.parallels.size() - 1; i >= 0; i--) {
            PageInfo4 temp = (PageInfo4) this.parallels.get(i);
            if (temp.range.fileName.equalsIgnoreCase(source)) {
                found = temp;
                break;
            }
        }
        this.lastParallel = found;
        try {
            this.player.play(uri, par.range.beginMs, par.range.endMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EpubPageView reader = (EpubPageView) this.view;
        if (reader != null) reader.markParallel(par);
    }

    /**
     * Resets the player, then either advances parallelIndex by one and plays that clip or, when
     * the index is already at the last clip, marks nothing in the view. Example: with three clips,
     * index 1 plays clip 2, and index 2 ends with markParallel(null).
     */
    public void playNext() {
        if (this.player != null) {
            this.player.reset();
        }
        // Returns without advancing when no view is attached.
        if (!hasView()) {
            return;
        }
        Log.w("SKYEPUB", "playNext parallelIndex " + this.parallelIndex);
        if (this.parallelIndex < this.parallels.size() - 1) {
            EpubPageView reader = (EpubPageView) this.view;
            reader.getClass();
            int pi = this.parallelIndex + 1;
            this.parallelIndex = pi;
            try {
                if (this.player != null) {
                    this.player.reset();
                }
                if (hasView()) {
                    this.started = true;
                    Log.w("SKYEPUB", "this.isStarted = true; in playParallel(int ) !!!! ");
                    if (this.parallels.size() == 0 || pi > this.parallels.size() - 1) {
                        reader.getClass();
                    }
                    this.parallelIndex = pi;
                    Log.w("SKYEPUB", "#4 parallelIndex is set to " + this.parallelIndex);
                    playParallel2((PageInfo4) this.parallels.get(pi));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((EpubPageView) this.view).markParallel(null);
        }
    }

    /**
     * Shuts the player down directly. stopped is set first so that onIndexChanged ignores any tick
     * that arrives meanwhile; then the timer is cancelled and the MediaPlayer is stopped, reset,
     * released and dropped. started is cleared even if that sequence throws.
     */
    public void stop3() {
        try {
            if (this.player != null) {
                AudioPlayer p = this.player;
                try {
                    p.stopped = true;
                    if (p.timer != null) {
                        p.timer.cancel();
                    }
                    p.timer = null;
                    if (p.mediaPlayer != null) {
                        p.mediaPlayer.stop();
                        p.mediaPlayer.reset();
                        p.mediaPlayer.release();
                        p.mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.started = false;
                Log.w("SKYEPUB", "this.isStarted = false; in stop() !!!! ");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onDone() {
        if (!hasView()) {
            return;
        }
        playNext();
    }

    boolean hasView() {
        return this.view != null;
    }
}
