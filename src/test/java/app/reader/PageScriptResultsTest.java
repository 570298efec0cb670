/*
 * Feeds strings shaped like the page script's results into the reader's parsing code and checks
 * what comes out. Rectangle lists become rects tagged with a page index, and a position result
 * fills the reader's page count and the PageInfo3 handed to the page listener. The reader view is
 * measured and laid out at 400 by 600 pixels first, because each rectangle's page and in-page x
 * depend on that width.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the page script returns becomes rectangles on the page and the facts of the position shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "mdpi")
public class PageScriptResultsTest {
    EpubPageView reader;

    @Before
    public void setUp() {
        reader = new EpubPageView(ApplicationProvider.getApplicationContext());
        reader.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        reader.layout(0, 0, 400, 600);
    }

    @Test
    public void rectangleStringsBecomeRectsOnTheirPages() {
        // Three entries split by ###. The first lies on page 0. The second, at x 850, falls on
        // page 2 (850 / 400 rounds down to 2) and shifts by 800 to 50..80. The third has an
        // undefined left and is expected to be dropped, leaving two.
        String rects = "left=30&top=40&right=130&bottom=60&end###left=850&top=100&right=880&bottom=120&end###left=undefined&top=0&right=0&bottom=0&end";

        HighlightRectList list = new HighlightRectList(rects, reader, false);

        assertEquals(2, list.size());
        assertEquals(0, list.get(0).pageIndex);
        assertEquals(new Rect(30, 40, 130, 60), list.get(0).toRect());
        assertEquals(2, list.get(1).pageIndex); // pages are 400 px wide
        assertEquals(new Rect(50, 100, 80, 120), list.get(1).toRect());
    }

    @Test
    public void pageInformationFillsThePositionReportedToTheHost() {
        PageInfo3[] moved = new PageInfo3[1];
        reader.pageCollectionView = new PageListener3() {
            public void showChapter(int chapterIndex) { }
            public void setActive(boolean active) { }
            public void onPageMoved(PageInfo3 position) { moved[0] = position; }
            public void update(PageInfo3 position) { }
        };
        reader.currentPage2 = 1;
        // Fields split by the ASDFASDFASDF marker: page count 3, first character offset 120, text
        // length 45, then the page text with escaped quotes and newline, which must come out
        // unescaped.
        String result = "\"3ASDFASDFASDF120ASDFASDFASDF45ASDFASDFASDFSaid \\\"hello\\\"\\nthen\"";

        new ContentReadCallback(new ContentReadTask(reader.pageClient)).onReceiveValue(result);
        // Lets anything the callback posted to the main thread run before the assertions read the
        // reader and the listener's position.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, reader.totalPages);
        assertEquals(3, moved[0].numberOfPagesInChapter);
        assertEquals(120, moved[0].firstCharacterOffsetInPage);
        assertEquals(45, moved[0].textLengthInPage);
        assertEquals("Said \"hello\"\nthen", moved[0].pageDescription);
    }
}
