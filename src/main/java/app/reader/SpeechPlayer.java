/*
 * Reads text aloud sentence by sentence. load either adopts a caller's item list, dropping
 * near-empty entries, or splits the text into PageInfo4 sentences, each with offsets and a cache
 * file name. play and playNext move currentItem through that list, and markPlayed records items in
 * playedItems. init creates the TextToSpeech engine and a repeating SpeechTimerTask, and playFile
 * plays a file through a fresh MediaPlayer. Files live in cacheDir, which load empties; a file
 * kept under a "prep" suffix gets its plain name when finishPreparedFile renames it.
 */
package app.reader;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

class SpeechPlayer
        implements PageListener2
{
    MediaPlayer mediaPlayer;
    PageSource pageSource;
    /**
     * The sentence most recently chosen by play; playNext sets it to null after the last item.
     */
    PageInfo4 currentItem;
    TextToSpeech tts;
    Context context;
    String cacheDir;
    Locale locale = Locale.US;
    float pitch = 1.0F;
    float speechRate = 1.0F;
    boolean enabled = true;
    boolean preparing = false;
    /**
     * sectionId and chapterId, together with the offsets, form each sentence's cache file name in
     * buildSentences.
     */
    int sectionId;
    int chapterId;
    String text;

    /**
     * Set to true by buildSentences once the sentence items are built; load with a caller-supplied
     * list leaves it unchanged.
     */
    public boolean ready = false;
    boolean paused = false;

    /**
     * Added to positions within the loaded text to form each item's style.level and style.order
     * offsets; load sets it before any splitting.
     */
    int baseOffset = -1;
    /**
     * -1 means playFile() falls back to PARTIAL_WAKE_LOCK.
     */
    int wakeMode = -1;
    Timer mediaTimer = null;
    public Handler progressHandler = new PlayHandler(this);

    Timer speechTimer = null;
    /**
     * This declaration initialises only playedItems; items is created in the constructor. items is
     * the sentence list in play order, and playedItems holds the items markPlayed recorded, unique
     * by file name ignoring case.
     */
    ArrayList items, playedItems = new ArrayList();

    public Handler completionHandler = new SpeechQueueHandler(this);

    /**
     * The PageListener2 callbacks onDone and onIndexChanged are accepted and ignored.
     */
    @Override
    public void onDone() {}

    @Override
    public void onIndexChanged(int index) {}
    public SpeechPlayer(Context context , String cacheDir){
        this.context   = context;
        this.cacheDir  = cacheDir;
        this.items     = new ArrayList();
        // Replaces the US default with the locale of the context's current configuration.
        this.locale    = this.context.getResources().getConfiguration().locale;
    }
    /**
     * Cancels any previous timer first, which also nulls tts, before building the new engine.
     * SpeechTimerTask then runs every 100 ms after a 100 ms start delay. The engine takes its
     * pitch, rate and language only when TtsInitListener.onInit reports success.
     */
    public void init()
    {
        try {
            cancelSpeechTimer();
            this.tts         = new TextToSpeech(this.context, new TtsInitListener(this));
            this.speechTimer = new Timer();
            SpeechTimerTask timerTask = new SpeechTimerTask(this);
            this.speechTimer.schedule(timerTask, 100L, 100L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A '.' ends a sentence unless it follows the word Mr, Dr, St or Mrs, in any case. A whitespace char
     * ends one when it and the next two chars are all blank. An offset out of range gives false.
     */
    private boolean isSentenceEnd(String text, int offset)
    {
        char ch;
        try {
            ch = text.charAt(offset);
            if (ch == '.'){
                // With fewer than three chars before it, a '.' always ends a sentence, so "Mr." at
                // the very start of the text counts as an end.
                if (offset >= 3){
                    // Example: in "Hi Mr. X" the '.' is at offset 5, lastTwo is "Mr" and offset 2
                    // holds a space, so b1 is true and the result is false.
                    String lastTwo = text.substring(offset - 2, offset);
                    String lastThree = text.substring(offset - 3, offset);
                    boolean b1 = !Character.isLetter(text.charAt(offset - 3));
                    // When offset is exactly 3, nothing precedes "mrs", so it is taken as the
                    // start of a word.
                    boolean b2 = (offset < 4) || !Character.isLetter(text.charAt(offset - 4));
                    if ((b1 && lastTwo.equalsIgnoreCase("mr"))
                    || (b1 && lastTwo.equalsIgnoreCase("dr"))
                    || (b1 && lastTwo.equalsIgnoreCase("st"))
                    || (b2 && lastThree.equalsIgnoreCase("mrs"))) return false;
                    return true;
                }
                return true;
            }else {
                // A blank within the last two chars skips this test and falls through to the
                // punctuation check, which gives false.
                if (Character.isWhitespace(ch)&&(offset < text.length()-2)) {
                    String nextThree = text.substring(offset, offset + 3).trim();
                    if ((nextThree == null || nextThree.isEmpty() || nextThree.length() == 0)) return true;
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        // Any char other than '.' or a blank ends a sentence only if it is one of those listed
        // here.
        return (ch == ';')
        ||     (ch == '!')
        ||     (ch == '?')
        ||     (ch == ':')
        ||     (ch == ';')
        ||     (ch == 12290)
        ||     (ch == 12289);
    }
    /**
     * Appends sentence items to items and sets ready. It returns with items untouched when text is
     * null, empty or only blanks.
     */
    private void buildSentences(ArrayList items, String text) {
        int    start = 0;
        String str = "";
        try{
            if (text == null || text.isEmpty()) return;
            str = text.trim();
            if (str == null || str.length() == 0){
                android.util.Log.w("SKYEPUB" , "trimmed text is empty");
                return;
            }
            // Each quote becomes exactly one space and trimTrailing removes only trailing blanks,
            // so index i is still the same position in the original text.
            text = trimTrailing(text);
            text = text.replace("\"" , " ");
            text = text.replace("'"  , " ");
            if (items != null) items.clear();

            for (int i=0; i<text.length(); i++) {
                // The last char always closes a sentence, so trailing text with no terminator
                // still becomes an item.
                if ( isSentenceEnd(text , i) || (i == text.length()-1) ) {
                    String sentence = text.substring(start , i+1);
                             sentence = sentence.replace("\r" , " ");
                             sentence = sentence.replace("\n" , " ");
                             sentence = sentence.replace("\t" , " ");
                             str = sentence.trim();
                    // A blank-only piece is skipped without moving start, so its blanks lead the
                    // next sentence and _start steps over them.
                    if (sentence.isEmpty() || str.isEmpty()) continue;

                    PageInfo4 item       = new PageInfo4();
                    item.style.text = sentence;

                    // offset of the first non-blank character inside the sentence
                    int _start = 0;
                    for (int j=0; j<sentence.length(); j++) {
                        char ch = sentence.charAt(j);
                        if (ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ') continue;
                        else {
                            _start = j;
                            break;
                        }
                    }
                    int _end = -1;
                    if (sentence.length() > 0)
                    {
                        for (int j = (sentence.length() - 1); j >= 0; j--) {
                            char ch = sentence.charAt(j);
                            if (ch == '\n' || ch == '\r' || ch == '\t' || ch == ' ') continue;
                            else {
                                _end = j+1;
                                break;
                            }
                        }
                    }
                    // Example: baseOffset 100 and text "Hi. Go.". The first sentence covers 0..2,
                    // giving so=100 and eo=102. The second is " Go." with start 3, _start 1 and i
                    // 6, giving so=104 and eo=106. eo is the index of the final char, inclusive.
                    int so = (_start + start) + this.baseOffset;
                    int eo = (i + this.baseOffset);
                    item.style.level = so;
                    item.style.order = eo;
                    item.title = String.format("vc%d-%d-%d-%d.wav" ,
                            this.chapterId ,
                            this.sectionId , so, eo);
                    str = item.style.text.trim();
                    // Pieces with only one non-blank char, such as a lone '.', are dropped, but
                    // start still moves past them.
                    if ((str != null) && (str.length() > 1 )) {
                        items.add(item);
                    }
                    start = i+1;
                }
            }
            // startIndex becomes each kept item's position in items, which playNext and markPlayed
            // use as a list index.
            for (int i=0; i<items.size(); i++) {
                PageInfo4 item = (PageInfo4)items.get(i);
                item.startIndex = i;
            }
            this.ready = true; // Sentence Build Complete
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Returns the text without trailing whitespace; all-blank text gives "". For null it prints
     * the exception and returns null.
     */
    public String trimTrailing(String text){
        String str = null;
        try{
            int i=text.length()-1;
            while ( i >= 0 && Character.isWhitespace(text.charAt(i) ) ) i-=1;
            str = text.substring(0 , i+1);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return str;
    }
    final String cachePath(String fileName){
        return this.cacheDir + File.separator + fileName;
    }
    /**
     * Drops caller-supplied items whose text is at most one char after line breaks, tabs and
     * quotes become spaces and the ends are trimmed. Removing through the iterator keeps the loop
     * valid while it deletes.
     */
    private void removeShortItems() {
        try{
            String cleaned = "";
            for (Iterator<PageInfo4> iterator = ((ArrayList<PageInfo4>)this.items).iterator(); iterator.hasNext(); )
            {
                PageInfo4 item = iterator.next();
                cleaned = item.style.text.replace("\r"  , " ");
                cleaned = cleaned.replace (  "\n" , " ");
                cleaned = cleaned.replace ( "\t" , " ");
                cleaned = cleaned.replace ( "\"" , " ");
                cleaned = cleaned.replace ( "'" , " ");
                cleaned = cleaned.trim();
                cleaned = trimTrailing(cleaned);
                if (cleaned.length() <= 1) iterator.remove();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Records the item and the next two in items, or fewer near the end, skipping any whose title
     * is already in playedItems. Example: startIndex 4 in a list of 6 records items 4 and 5.
     */
    public void markPlayed(PageInfo4 item)
    {
        try {
            for (int i=item.startIndex; i<item.startIndex+3; i++)
            {
                if (i < this.items.size()){
                    PageInfo4 item2 = (PageInfo4)this.items.get(i);
                    boolean added = false;
                    try {
                        for (int j=0; j<this.playedItems.size(); j++)
                        {
                            PageInfo4 item3 = (PageInfo4)this.playedItems.get(j);
                            if (item3.title.equalsIgnoreCase(item2.title)) {
                                added = true;
                                break;
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    if (!added) this.playedItems.add(item2);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Returns the first item whose title matches ignoring case. With no match it logs every item
     * and returns the first one; null comes only from a null or empty list or an exception.
     */
    private PageInfo4 findItemByName(String name) {
        try {
            if (this.items == null)              return null;
            if (this.items.size() == 0)          return null;
            for (int i = 0; i < this.items.size(); i++) {
                PageInfo4 item = (PageInfo4) this.items.get(i);
                if (item.title.equalsIgnoreCase(name)) {
                    return item;
                }
            }
            try {
                for (int i = 0; i < this.items.size(); i++)  logItemAt(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return (PageInfo4) this.items.get(0);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * True only for an existing, non-directory file of non-zero length in cacheDir, so a
     * zero-length file counts as absent.
     */
    static boolean fileExists(SpeechPlayer player, String fileName){
        try {
            boolean returnVal = false;
            String filePath = "";
            filePath = player.cacheDir + File.separator + fileName;
            File cacheFile = new File(filePath);
            if ((cacheFile.exists()) && (!cacheFile.isDirectory()) && (cacheFile.length() > 0L)) {
                returnVal = true;
            }
            return returnVal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    static void finishPreparedFile(SpeechPlayer player, String fileName){
        try {
            if ((fileName == null) || (fileName.isEmpty())) return;
            PageInfo4 item = player.findItemByName(fileName);
            if (item == null) return;
            // The name used is the matched item's title, which differs from fileName when
            // findItemByName falls back to the first item.
            File file = new File(player.cachePath(item.title) + "prep");
            File file2 = new File(player.cachePath(item.title));
            file.renameTo(file2);
            // preparing is cleared whether or not the rename succeeded.
            player.preparing = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void clearCache() {
        try {
            this.text = "";
            // clear empties the list object itself, so a list a caller passed to an earlier load
            // is emptied too.
            this.items.clear();
            try {
                File cache = new File(this.cacheDir);
                // Only entries directly inside cacheDir are deleted; load calls this first, so
                // cached files from the previous text go away.
                if (cache.isDirectory()) {
                    String[] listFiles = cache.list();
                    for (int i = 0; i < listFiles.length; i++) {
                        new File(cache, listFiles[i]).delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Logs the start index, both offsets and at most the first 15 chars of the sentence.
     */
    public void logItem(PageInfo4 item)
    {
        try {
            int len = Math.min(item.style.text.length(), 15);
            android.util.Log.w("SKYEPUB", "Parallel "+item.startIndex + " so " + item.style.level + " eo " + item.style.order + " text " + item.style.text.substring(0, len));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void logItemAt(int index) {
        try{
            PageInfo4 item = (PageInfo4)this.items.get(index);
            int len = Math.min(item.style.text.length(), 15);
            android.util.Log.w("SKYEPUB", "Parallel "+index+ " so " + item.style.level + " eo " + item.style.order + " text " + item.style.text.substring(0, len));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Releases only the media player; the timers and the TTS engine keep running, unlike in
     * shutdown.
     */
    public void stop2()
    {
        android.util.Log.w("SKYEPUB" , "stop is called !!!!");
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                android.util.Log.w("SKYEPUB", "### !!!! isStarted set to false in stop() !!!!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shutdown()
    {
        try {
            // The engine is kept in a local because cancelSpeechTimer sets tts to null before the
            // engine is stopped.
            TextToSpeech engine = this.tts;
            if (this.speechTimer != null) cancelSpeechTimer();
            if (this.mediaTimer != null) cancelMediaTimer();
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (engine != null) {
                engine.stop();
                engine.shutdown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the ids and baseOffset first because buildSentences uses them for file names and
     * offsets, then clears the old items and cached files.
     */
    public void load(String text, int chapterId, int sectionId, int baseOffset, ArrayList items)
    {
        try{
            this.chapterId  = chapterId;
            this.sectionId  = sectionId;
            this.baseOffset = baseOffset;
            clearCache();
            // Must come after clearCache, which resets text to "".
            this.text = text;
            if (text == null || text.isEmpty()){
                android.util.Log.w("SKYEPUB","text is empty !!!!");
                return;
            }
            // A non-null list is adopted as the working list, minus its short entries; otherwise
            // the text is split into sentences here.
            if (items != null) {
                this.items = items;
                removeShortItems();
            }else {
                buildSentences(this.items, this.text);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Speaks the loaded sentences from the one at index on: the timer (SpeechTimerTask) has each
     * sentence synthesised ahead and plays its file once it is ready.
     */
    public void play(int index) {
        // A missing list or an out-of-range index leaves currentItem, paused and playedItems as
        // they were.
        if (this.items == null || index < 0 || index >= this.items.size()) return;
        this.paused = false;
        this.currentItem = (PageInfo4) this.items.get(index);
        this.currentItem.visited = false;
        markPlayed(this.currentItem);
    }

    /**
     * Moves on to the sentence after the current one, or stops after the last one. The timer
     * plays it as soon as its file is ready.
     */
    public void playNext() {
        PageInfo4 item = this.currentItem;
        if (item == null) return;
        // startIndex is taken as the item's list position, so the next sentence sits at startIndex
        // + 1.
        int next = item.startIndex + 1;
        if (next < this.items.size()) {
            play(next);
        } else {
            this.currentItem = null;
            // The cast requires pageSource to be an EpubPageView.
            if (this.pageSource != null) ((EpubPageView) this.pageSource).onSpeechFinished();
        }
    }

    /** Pauses playback; queued sentences stay queued until resume. */
    public void pause() {
        this.paused = true;
        try {
            // The isPlaying check limits pause to a player that is actually playing.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) this.mediaPlayer.pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears paused and restarts the current player; with no player only the flag changes.
     */
    public void resume() {
        this.paused = false;
        try {
            if (this.mediaPlayer != null) this.mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the media timer if there is one and always leaves the field null.
     */
    public void cancelMediaTimer(){
        try {
            if (this.mediaTimer != null) this.mediaTimer.cancel();
            this.mediaTimer = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Also sets tts to null without stopping the engine, which is why shutdown keeps its own
     * reference.
     */
    public void cancelSpeechTimer(){
        try {
            if (this.speechTimer != null) this.speechTimer.cancel();
            this.speechTimer = null;
            this.tts = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Replaces any current player with a new one that plays fileName as a path. It prepares
     * synchronously, then starts. On any failure the half-built player is released and mediaPlayer
     * is left null.
     */
    public void playFile(String fileName)
    {
        try{
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(fileName);
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
                // The wake mode is applied after start, and a wakeMode of -1 selects the partial
                // wake lock.
                if (this.wakeMode != -1){
                    this.mediaPlayer.setWakeMode(this.context, this.wakeMode);
                } else {
                    this.mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
