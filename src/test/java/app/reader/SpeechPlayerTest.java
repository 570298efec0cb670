/*
 * Loads a three-sentence text into the read-aloud player, backed by a plain EpubPageView, and
 * drives it through the handlers it uses. A completion moves playback on to the next sentence. A
 * queue message while paused leaves the queue as it was. A word ending in st before a period still
 * ends its sentence.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading aloud goes sentence by sentence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechPlayerTest {
    SpeechPlayer player;

    @Before
    public void setUp() {
        Context context = ApplicationProvider.getApplicationContext();
        player = new SpeechPlayer(context, context.getCacheDir().getAbsolutePath());
        player.pageSource = new EpubPageView(context);
        player.load("The first sentence. A second one follows! And a third?", 7, 2, 0, null);
    }

    @Test
    public void theNextSentencePlaysWhenOneCompletes() {
        player.play(0);

        new CompletionListener(new PlayHandler(player)).onCompletion(null);

        assertEquals(" A second one follows!", player.currentItem.style.text);
        // The name carries the 7 and 2 given to load, then 20 and 40. In the text, 20 is where the
        // second sentence's first letter sits and 40 is where its exclamation mark sits.
        assertEquals("vc7-2-20-40.wav", player.currentItem.title);
    }

    @Test
    public void aSentenceQueuedWhilePausedStaysQueued() {
        player.play(0);
        player.pause();

        new SpeechQueueHandler(player).handleMessage(null);

        assertFalse(player.preparing);
        // Pausing must keep the loaded sentences queued: all three stay in playedItems, and the
        // one play(0) began stays first.
        assertEquals(3, player.playedItems.size());
        assertEquals(player.items.get(0), player.playedItems.get(0));
    }

    @Test
    public void aPeriodAfterAWordEndingInStEndsTheSentence() {
        player.load("We met first. Then we left.", 7, 2, 0, null);

        assertEquals(2, player.items.size());
    }
}
