package app.reader;

import static org.junit.Assert.assertEquals;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page script run on a chapter, in HtmlUnit's browser (a WebView runs no script under Robolectric). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageScriptTextTest {
    @Test
    public void theTextOfAChapterSeparatesItsBlockElements() throws Exception {
        try (WebClient browser = new WebClient()) {
            HtmlPage chapter = browser.loadHtmlCodeIntoCurrentWindow("<html><head></head><body><h1>Arrival</h1><p>The boat came in <em>at</em> six.</p></body></html>");
            chapter.executeJavaScript(PageScript.SOURCE);
            // the chapter's text as the reader reads it aloud and keeps it for search
            assertEquals("Arrival\nThe boat came in at six.", chapter.executeJavaScript("getBodyText()").getJavaScriptResult());
        }
    }
}
