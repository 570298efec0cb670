/*
 * Starts the reader's local HTTP server over a temporary book holding one chapter and checks, over
 * real HTTP connections, what it answers. The chapter comes back under /book/ with an XHTML
 * content type and its exact text. A file the book lacks, or a right file under another first path
 * segment, gives 404. Each test gets a fresh server from setUp, and tearDown stops it.
 */
package app.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The engine's local server answers the WebViews' requests for book files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageHandleTest {
    PageHandle server;

    @Before
    public void setUp() throws Exception {
        server = new PageHandle(0);
        File dir = Files.createTempDirectory("epub").toFile();
        EpubParserTest.writeBook(dir, server, "OEBPS/ch1.xhtml", EpubParserTest.CHAPTER1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the URL from getPort() rather than the 0 given to the constructor, so it reaches
     * whichever port the server listens on. HttpURLConnection only connects once a response is
     * asked for, so each assertion below triggers the request.
     */
    HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
    }

    @Test
    public void servesAChapterOfTheBook() throws Exception {
        HttpURLConnection c = get("/book/OEBPS/ch1.xhtml");

        assertEquals(200, c.getResponseCode());
        assertEquals("application/xhtml+xml", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            assertEquals(EpubParserTest.CHAPTER1, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anUnknownPathIsNotFound() throws Exception {
        assertEquals(404, get("/book/OEBPS/missing.xhtml").getResponseCode());
        assertEquals(404, get("/otherbook/OEBPS/ch1.xhtml").getResponseCode());
    }
}
