/*
 * Runs PdfReaderActivity on PDFs built by PDFBox, with native graphics so rendered pixels can be
 * checked. makePdf writes one text line per page and a black square on the first page, and can
 * make one page landscape. openReader starts the activity on that file. Work from the reader's
 * threads arrives on the main looper, so await idles it until a condition holds. The tests cover
 * page rendering, deduplicated page requests, local search, JPEG export, unpacking a page package,
 * and spread layout in landscape.
 */
package com.obnomex.pdf

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.obnomex.pdf.controller.TextSearch
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * NATIVE graphics mode renders real pixels, which the color checks of the first test depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfReaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** An A4 PDF with one line of text per page; page 1 also has a black square at 100..300 pt. */
    private fun makePdf(vararg texts: String, landscapePage: Int = -1): File {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        // Each PDF gets its own folder, so several files can all be named issue.pdf.
        val file = File(folder.newFolder(), "issue.pdf")
        PDDocument().use { doc ->
            texts.forEachIndexed { i, text ->
                val page = PDPage(if (i == landscapePage) PDRectangle(842f, 595f) else PDRectangle.A4)
                doc.addPage(page)
                PDPageContentStream(doc, page).use { content ->
                    content.beginText()
                    content.setFont(PDType1Font.HELVETICA, 24f)
                    content.newLineAtOffset(72f, 500f)
                    content.showText(text)
                    content.endText()
                    if (i == 0) {
                        content.addRect(100f, 100f, 200f, 200f)
                        content.fill()
                    }
                }
            }
            doc.save(file)
        }
        return file
    }

    private fun openReader(pdf: File): PdfReaderActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PdfReaderActivity::class.java)
            .putExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH, pdf.absolutePath)
        // setup() takes the activity through create, start and resume, as on a device.
        return Robolectric.buildActivity(PdfReaderActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper until [done] holds (work of the reader's worker threads arrives there). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun openingAPdfShowsItsPagesAndRendersTheFirst() {
        val reader = openReader(makePdf("Titel", "Inhalt", "Kompass"))

        assertEquals(3, reader.allPdfRawPages.size)
        assertEquals(3, reader.adapter.count)
        // Right after opening, the current raw page index is [0].
        assertArrayEquals(intArrayOf(0), reader.currRawPageIdx)

        var page: Bitmap? = null
        await {
            // The request is made again in each loop, since it gives null until the page has been
            // rendered.
            page = reader.tileManager.requestPage(0, 600) {}
            page != null
        }
        // 600 / 595.28 ≈ 1.0079, so the height should be 841.89 × 1.0079 ≈ 848.6, checked to
        // within 1 pixel.
        val scale = 600 / 595.28f
        assertEquals(600, page!!.width)
        assertEquals(Math.round(841.89f * scale).toFloat(), page!!.height.toFloat(), 1f)
        // inside the square (PDF y counts up from the bottom), and outside it
        assertEquals(Color.BLACK, page!!.getPixel((200 * scale).toInt(), ((842 - 200) * scale).toInt()))
        // x=450 maps to about 453, to the right of the square.
        assertEquals(Color.WHITE, page!!.getPixel((450 * scale).toInt(), ((842 - 200) * scale).toInt()))
    }

    @Test
    fun aPageAskedForTwiceWhileItRendersCallsBothBack() {
        val reader = openReader(makePdf("Titel", "Inhalt"))
        var first = false
        var second = false

        // Both requests are made before either render ends, and each callback has to run.
        reader.tileManager.requestPage(1, 180) { first = true }
        reader.tileManager.requestPage(1, 180) { second = true }

        await { first && second }
    }

    @Test
    fun localSearchFindsAWordOfPageThreeOnPageThreeAndOpensIt() {
        val reader = openReader(makePdf("Titel", "Inhalt", "Der Kompass zeigt nach Norden"))
        val search = object : TextSearch(reader, reader.pdfDocument) {
            override fun onCreateResultHolder(v: View) = TextSearch.ResultHolder(v)
        }

        // The lowercase query finds "Kompass", so the search ignores case.
        search.search("kompass")
        await { search.results.isNotEmpty() }

        assertEquals(1, search.results.size)
        val result = search.results[0]
        // The result's pageNumbers are 1-based ([3]), while currRawPageIdx is 0-based ([2]).
        assertArrayEquals(intArrayOf(3), result.page.pageNumbers)
        assertTrue(result.text, result.text.contains("Kompass"))
        reader.openSearchResult(result)
        assertArrayEquals(intArrayOf(2), reader.currRawPageIdx)
    }

    @Test
    fun exportingTwoPagesWritesTwoJpegFiles() {
        val reader = openReader(makePdf("Titel", "Inhalt", "Kompass"))
        // The latch counts down once for each exported page.
        val exported = CountDownLatch(2)
        val files = listOf(folder.newFile("page1.jpg"), folder.newFile("page2.jpg"))

        files.forEachIndexed { page, file ->
            reader.tileManager.exportPage(page, 800, 0, file, Bitmap.CompressFormat.JPEG, 85) { written, pageNr, total ->
                assertEquals(file, written)
                assertEquals(page, pageNr)
                assertEquals(3, total)
                exported.countDown()
            }
        }

        assertTrue(exported.await(20, TimeUnit.SECONDS))
        for (file in files) {
            val head = file.readBytes().take(3).map { it.toInt() and 0xff }
            // FF D8 FF is how every JPEG file starts.
            assertEquals(listOf(0xff, 0xd8, 0xff), head)
        }
    }

    @Test
    fun aPagePackageIsUnpackedPageByPageAndReadAsOneDocument() {
        val pages = listOf(makePdf("Eins"), makePdf("Zwei"))
        val issue = folder.newFolder("ppd")
        java.util.zip.ZipOutputStream(File(issue, "pages.zip").outputStream()).use { zip ->
            pages.forEachIndexed { i, page ->
                zip.putNextEntry(java.util.zip.ZipEntry("page_%03d.pdf".format(i + 1)))
                zip.write(page.readBytes())
            }
        }
        val reported = mutableListOf<Int>()
        val context = RuntimeEnvironment.getApplication()
        // Records the page index of each report the service makes for this issue path.
        PdfPPDService.register(context, issue.path) { _, page, ready -> reported += page; if (ready.all { it }) throw IllegalStateException("done") }

        PdfPPDService.startDecode(context, issue.path, null, null, true, false)
        await { reported.size == 2 }

        // The pages are reported in order, one report per page.
        assertEquals(listOf(0, 1), reported)
        // Opened on the folder, the unpacked pages read as a single two-page document.
        val document = com.obnomex.pdf.engine.PdfDocument(issue)
        assertEquals(listOf("Eins", "Zwei"), (0..1).map { document.getPageText(it) })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aTabletInLandscapeShowsSpreadsButTheCoverAndLandscapePagesAlone() {
        // landscapePage = 3 makes the fourth page 842 × 595 pt.
        val reader = openReader(makePdf("Titel", "Links", "Rechts", "Panorama", "Rest", landscapePage = 3))

        // The spreads are: the cover alone, pages 1 and 2 together, the landscape page 3 alone,
        // and page 4 alone, for 4 spreads.
        assertEquals(4, reader.spreadCount)
        assertArrayEquals(intArrayOf(0), reader.getRawPagesAt(0).map { it.id }.toIntArray())
        assertArrayEquals(intArrayOf(1, 2), reader.getRawPagesAt(1).map { it.id }.toIntArray())
        assertArrayEquals(intArrayOf(3), reader.getRawPagesAt(2).map { it.id }.toIntArray())
        assertArrayEquals(intArrayOf(4), reader.getRawPagesAt(3).map { it.id }.toIntArray())

        // Selecting page 2 lands on the spread it shares with page 1, so both index lists become
        // [1, 2].
        reader.selectLogicalPageIdx(intArrayOf(2), false)
        assertArrayEquals(intArrayOf(1, 2), reader.currRawPageIdx)
        assertArrayEquals(intArrayOf(1, 2), reader.currLogicalPageIdx)
    }
}
