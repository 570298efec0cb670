package app.reader;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

/**
 * Completion and error are forwarded to the owning player; start is just logged.
 */
public class SpeechProgressListener extends UtteranceProgressListener
{
    final SpeechPlayer owner;

    @Override
    public void onDone(String utteranceId) {
        // The utterance id is passed unchanged to finishPreparedFile.
        SpeechPlayer.finishPreparedFile(owner, utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        Log.w("SKYEPUB", "utterance Error: " + utteranceId);
        SpeechPlayer.finishPreparedFile(owner, utteranceId);
    }

    @Override
    public void onStart(String utteranceId) {
        Log.w("SKYEPUB", "utterance Start: " + utteranceId);
    }

    SpeechProgressListener(final SpeechPlayer owner1){
        super();
        owner = owner1;
    }

    /** For the sentence being synthesised; its title is the utterance id onDone receives. */
    SpeechProgressListener(final SpeechPlayer owner1, PageInfo4 item){
        this(owner1);
    }
};
