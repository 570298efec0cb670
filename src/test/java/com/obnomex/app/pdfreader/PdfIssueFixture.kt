package com.obnomex.app.pdfreader

import android.os.Looper
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** An article of a test issue: on raw page [page], with its text. */
class TestArticle(val page: Int, val title: String, val body: String)

/**
 * An issue folder as the kiosk leaves it on the device (named by the issue id): issue.pdf, A4
 * pages with one line of text each, and media.json with [articles] (a tap area covering the page).
 */
fun makeIssue(dir: File, pages: List<String>, articles: List<TestArticle> = emptyList()): File {
    PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
    dir.mkdirs()
    PDDocument().use { doc ->
        for (text in pages) {
            val page = PDPage(PDRectangle.A4)
            doc.addPage(page)
            PDPageContentStream(doc, page).use { content ->
                content.beginText()
                content.setFont(PDType1Font.HELVETICA, 24f)
                content.newLineAtOffset(72f, 500f)
                content.showText(text)
                content.endText()
            }
        }
        doc.save(File(dir, "issue.pdf"))
    }
    val items = JSONArray()
    articles.forEachIndexed { i, article ->
        items.put(JSONObject().put("type", "article").put("id", "a$i").put("rmId", "rm$i").put("page", article.page)
            .put("rect", JSONArray(listOf(0, 0, 1, 1)))
            .put("content", JSONObject().put("title", article.title).put("body", article.body)))
    }
    File(dir, "media.json").writeText(JSONObject().put("title", "Hafen 1/2024").put("items", items).toString())
    return File(dir, "issue.pdf")
}

/** Runs the main looper (animations, posted work) until [done] holds; work of worker threads arrives there. */
fun awaitMain(done: () -> Boolean) {
    var rounds = 0
    var ok = done()
    while (!ok && rounds++ < 3000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
        ok = done()
    }
    assertTrue("timed out", ok)
}

/** Lets the animations of the screens (200-500 ms) end. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
