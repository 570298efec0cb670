/*
 * Robolectric tests that build small EPUB zip files in a temporary folder, serve them through a
 * PageHandle server and check what EpubParser and ReaderView read from them. Each test gets a new
 * folder and server in setUp(); the server is stopped in tearDown(). open() writes a whole book
 * and waits until the reader view has a parser, while parser() makes a bare parser for direct
 * calls such as parseBook() and parseSequence(). The cases cover metadata, spine and table of
 * contents, the error broadcasts for a book without container.xml, the reversed spine of a
 * fixed-layout right-to-left book, and SMIL clip times.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

/** Opening a book: the engine serves it from its local server and parses it (EpubPageView.loadEpub). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubParserTest {
    /**
     * Two spine chapters, c1 then c2; the cover is named by the meta "cover" pointing at the
     * manifest id "cov".
     */
    static final String OPF = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Small Book</dc:title><dc:language>en</dc:language>"
            + "<meta name=\"cover\" content=\"cov\"/></metadata>"
            + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"cov\" href=\"cover.png\" media-type=\"image/png\"/>"
            + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
    /**
     * The second entry points at fragment "part" of ch2.xhtml, which the TOC test reads back.
     */
    static final String NCX = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
            + "<navPoint id=\"n1\"><navLabel><text>Opening</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
            + "<navPoint id=\"n2\"><navLabel><text>Second</text></navLabel><content src=\"ch2.xhtml#part\"/></navPoint>"
            + "</navMap></ncx>";
    /**
     * Points at OEBPS/content.opf, so the hrefs in the OPF resolve under OEBPS/.
     */
    static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
    /**
     * Used for both chapter files in open().
     */
    static final String CHAPTER1 = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>First chapter.</p></body></html>";

    File dir;
    PageHandle server;

    @Before
    public void setUp() throws Exception {
        // Granted on the test application because the book is read over the local server.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        dir = Files.createTempDirectory("epub").toFile();
        // The tests read the actual port back through server.getPort().
        server = new PageHandle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes book.epub with the given entries (name, content) and serves it. */
    static File writeBook(File dir, PageHandle server, String... entries) throws Exception {
        // Always named book.epub, so a second call in one test replaces the file.
        File file = new File(dir, "book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come as name, content pairs; an odd count makes entries[i + 1] fail with an
            // index error.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // Registered as "book"; chapter URLs then end with "/book/OEBPS/...".
        server.addBook("book", file);
        return file;
    }

    EpubParser parser() {
        EpubParser parser = new EpubParser(ApplicationProvider.getApplicationContext(), false);
        // Must match where writeBook() puts the file.
        parser.baseDirectory = dir.getAbsolutePath();
        parser.fileName = "book.epub";
        return parser;
    }

    /** A reader view that opened book.epub (written from [opf]); its parser is reader.getPageCache(). */
    ReaderView open(String opf) throws Exception {
        writeBook(dir, server, "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", opf, "OEBPS/toc.ncx", NCX, "OEBPS/ch1.xhtml", CHAPTER1, "OEBPS/ch2.xhtml", CHAPTER1);
        ReaderView reader = new ReaderView(ApplicationProvider.getApplicationContext());
        reader.setBaseDirectory(dir.getAbsolutePath());
        reader.setBookName("book.epub");
        // Gives the view a 400 by 600 size before the book loads.
        reader.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        reader.layout(0, 0, 400, 600);

        // the book is parsed on the engine's loader thread, then handed back to the main thread
        for (int i = 0; i < 100 && reader.getPageCache() == null; i++) {
            // At most 100 waits of 50 ms, about 5 s; no failure here on timeout, the assertions
            // after it fail instead.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The parsed data stays readable through getPageCache() after destroy().
        reader.destroy();
        return reader;
    }

    @Test
    public void aReaderViewOpensTheBookWithItsSpineTocAndMetadata() throws Exception {
        ReaderView reader = open(OPF);
        EpubParser parser = reader.getPageCache();

        // Two spine items give two chapters.
        assertEquals(2, reader.getPageCount3());
        assertEquals("Small Book", parser.title);
        assertEquals("en", parser.language);
        assertEquals("cover.png", parser.coverItem.href);
        assertEquals("ch2.xhtml", parser.spine.get(1).href);
        // The server path "book" plus the OPF folder OEBPS.
        assertTrue(parser.spine.get(1).url.endsWith("/book/OEBPS/ch2.xhtml"));
        PageList toc = reader.getPageInfo2();
        assertEquals(2, toc.size());
        assertEquals("Opening", toc.getPage(0).title);
        assertEquals("part", toc.getPage(1).fragment);
        // The second entry's src, ch2.xhtml, is spine item 1.
        assertEquals(1, toc.getPage(1).spineIndex);
        assertEquals("Second", parser.getSpineTitle(1));
        assertEquals(0, reader.getCurrentPosition().chapterIndex); // the first chapter is loading
    }

    @Test
    public void aBookWithoutContainerXmlIsRefusedWithError11() throws Exception {
        // No META-INF/container.xml, so the OPF cannot be located.
        writeBook(dir, server, "mimetype", "application/epub+zip", "OEBPS/content.opf", OPF);
        EpubParser parser = parser();

        // parser() takes book.epub from `dir`, where writeBook() just put it.
        assertThrows(Exception.class, () -> parser.parseBook(server.getPort()));

        List<Intent> sent = shadowOf((Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents();
        // 12: no encryption.xml (allowed), 11: no container.xml, 10: the book failed
        assertEquals("com.skytree.epub.SKYINTERNALERROR", sent.get(1).getAction());
        // The first broadcast (code 12) is skipped; the second names the missing container.
        assertEquals(11, sent.get(1).getIntExtra("code", 0));
        assertEquals(10, sent.get(2).getIntExtra("code", 0));
    }

    @Test
    public void inAFixedLayoutRightToLeftBookTheTocPointsAtTheReversedSpine() throws Exception {
        // Two edits: the layout becomes pre-paginated and the spine direction rtl.
        ReaderView reader = open(OPF.replace("</metadata>", "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>")
                .replace("<spine toc=\"ncx\">", "<spine toc=\"ncx\" page-progression-direction=\"rtl\">"));

        // The spine is reversed: index 1 now holds ch1.xhtml.
        assertEquals("ch1.xhtml", reader.getPageCache().spine.get(1).href);
        // The first TOC entry, "Opening" on ch1.xhtml, follows that chapter to spine index 1.
        assertEquals(1, reader.getPageInfo2().getPage(0).spineIndex);
    }

    @Test
    public void narrationClipTimesInMinutesAndSecondsAreRead() throws Exception {
        // "00:01.5" is 1.5 s, 1500 ms; "1:02.25" is 62.25 s, 62250 ms.
        Document smil = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<smil><body><par id=\"p1\"><audio src=\"a.mp3\" clipBegin=\"00:01.5\" clipEnd=\"1:02.25\"/></par></body></smil>".getBytes(StandardCharsets.UTF_8)));

        // Parses the SMIL body and takes the first item of the flattened sequence, the single par.
        PageInfo4 par = (PageInfo4) parser().parseSequence(smil.getElementsByTagName("body").item(0)).flatten().get(0);

        assertEquals(1500, par.range.beginMs);
        assertEquals(62250, par.range.endMs);
    }
}
