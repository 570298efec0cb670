package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parser reads a book the engine's local server serves, as EpubPageView.loadEpub joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubParserTest {
    static final String OPF = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Small Book</dc:title><dc:language>en</dc:language>"
            + "<meta name=\"cover\" content=\"cov\"/></metadata>"
            + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"cov\" href=\"cover.png\" media-type=\"image/png\"/>"
            + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
    static final String NCX = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
            + "<navPoint id=\"n1\"><navLabel><text>Opening</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
            + "<navPoint id=\"n2\"><navLabel><text>Second</text></navLabel><content src=\"ch2.xhtml#part\"/></navPoint>"
            + "</navMap></ncx>";
    static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
    static final String CHAPTER1 = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>First chapter.</p></body></html>";

    File dir;
    PageHandle server;

    @Before
    public void setUp() throws Exception {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        dir = Files.createTempDirectory("epub").toFile();
        server = new PageHandle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes book.epub with the given entries (name, content) and serves it. */
    static File writeBook(File dir, PageHandle server, String... entries) throws Exception {
        File file = new File(dir, "book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        server.addBook("book", file);
        return file;
    }

    EpubParser parser() {
        EpubParser parser = new EpubParser(ApplicationProvider.getApplicationContext(), false);
        parser.baseDirectory = dir.getAbsolutePath();
        parser.fileName = "book.epub";
        return parser;
    }

    @Test
    public void readsSpineTocAndMetadataOfTheServedBook() throws Exception {
        writeBook(dir, server, "mimetype", "application/epub+zip", "META-INF/container.xml", CONTAINER,
                "OEBPS/content.opf", OPF, "OEBPS/toc.ncx", NCX, "OEBPS/ch1.xhtml", CHAPTER1, "OEBPS/ch2.xhtml", CHAPTER1);
        EpubParser parser = parser();

        parser.parseBook(server.getPort());
        shadowOf(Looper.getMainLooper()).idle(); // the TOC is read by the posted ReaderLoadTask

        assertEquals("Small Book", parser.title);
        assertEquals("en", parser.language);
        assertEquals("cover.png", parser.coverItem.href);
        assertEquals(2, parser.spine.size());
        assertEquals("ch2.xhtml", parser.spine.get(1).href);
        assertTrue(parser.spine.get(1).url.endsWith("/book/OEBPS/ch2.xhtml"));
        assertEquals(2, parser.toc.size());
        assertEquals("Opening", parser.toc.getPage(0).title);
        assertEquals("part", parser.toc.getPage(1).fragment);
        assertEquals(1, parser.toc.getPage(1).spineIndex);
        assertEquals("Second", parser.getSpineTitle(1));
    }

    @Test
    public void aBookWithoutContainerXmlIsRefusedWithError11() throws Exception {
        writeBook(dir, server, "mimetype", "application/epub+zip", "OEBPS/content.opf", OPF);
        EpubParser parser = parser();

        assertThrows(Exception.class, () -> parser.parseBook(server.getPort()));

        List<Intent> sent = shadowOf((Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents();
        // 12: no encryption.xml (allowed), 11: no container.xml, 10: the book failed
        assertEquals("com.skytree.epub.SKYINTERNALERROR", sent.get(1).getAction());
        assertEquals(11, sent.get(1).getIntExtra("code", 0));
        assertEquals(10, sent.get(2).getIntExtra("code", 0));
    }
}
