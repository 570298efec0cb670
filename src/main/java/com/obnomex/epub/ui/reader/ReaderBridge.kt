package com.obnomex.epub.ui.reader

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.epub.model.LocalHighlight
import app.highlights.viewmodel.HighlightsViewModel
import app.reader.ContentListener
import app.reader.HitRegion
import app.reader.ItemList
import app.reader.PageInfo
import app.reader.PageMetrics
import app.reader.PageRenderer
import app.reader.ReaderController
import app.reader.ReaderSettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the engine asks of the reader screen besides its position reports: the highlights of a
 * chapter and keeping new ones (PageRenderer, through HighlightsViewModel), the end of its
 * background passes (ReaderController: page numbers of the book are known) and taps on the page
 * (ContentListener).
 */
internal class ReaderBridge(
    private val activity: EpubReaderActivity,
    private val highlights: HighlightsViewModel,
) : PageRenderer, ReaderController, ContentListener {
    private val main = Handler(Looper.getMainLooper())

    /** The mark the engine draws beside a highlight with a note. */
    private val noteMark: Bitmap by lazy {
        val size = (18 * activity.resources.displayMetrics.density).toInt()
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFB300.toInt() }
            Canvas(it).drawCircle(size / 2f, size / 2f, size / 2.5f, paint)
        }
    }

    // ---- highlights (PageRenderer)

    override fun getPage(page: Int): ItemList = highlights.loadHighlightsFor(page) ?: ItemList()

    /**
     * A new highlight (with the note the reader put in its label) is kept for the book: as a row in
     * the reader's form, as rows are listed, which the repository converts.
     */
    override fun highlightItem(item: PageInfo) {
        highlights.insertHighlight(LocalHighlight.fromHighlight(item).toReaderRange().apply {
            if (!item.label.isNullOrBlank()) {
                note = item.label
                isNote = true
            }
            if (datetime == null) datetime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        })
    }

    override fun removeItem(item: PageInfo) {
        highlights.removeHighlight(item)
    }

    override fun getBitmap(width: Int, height: Int): Bitmap = noteMark

    override fun getPageBounds(start: Int, end: Int): Rect = Rect(0, 0, noteMark.width, noteMark.height)

    /** A highlight while the page turns: its colour over its rect. */
    override fun drawItem(canvas: Canvas, item: PageInfo?, rect: Rect) {
        val color = item?.style ?: return
        val paint = Paint().apply { this.color = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)) }
        canvas.drawRect(rect, paint)
    }

    /** The engine draws the selection and its carets itself. */
    override fun drawPage(canvas: Canvas, hitRegion: HitRegion) {}

    override fun layoutItem(layout: PageInfo, width: Int, height: Int, rect1: Rect, rect2: Rect) {}

    override fun showItem(startSpot: PageInfo) {}

    override fun hideItem(item: PageInfo) {}

    // ---- the background passes (ReaderController): the book's page numbers are known

    /** The paging pass has ended: the settings chosen while it ran go to the page. */
    override fun loadText(bookId: Int) {
        main.post { activity.applyLayout() }
        positionChanged()
    }

    override fun selectPage(pageId: Int) = positionChanged()

    override fun setPageIndex(index: Int) = positionChanged()

    private fun positionChanged() {
        main.post { activity.showPosition() }
    }

    /** The engine keeps the chapters' texts itself (search runs in the page script). */
    override fun storeText(chapterIndex: Int, pageIndex: Int, text: String?) {}

    override fun findPage(pageMetrics: PageMetrics): Int = -1

    override fun resolvePage(pageMetrics: PageMetrics): PageMetrics = pageMetrics

    override fun addAnnotation(settings: ReaderSettings) {}

    override fun removePage(pageId: Int) {}

    override fun getRects(pageId: Int, matchIndex: Int): ArrayList<*> = ArrayList<Any>()

    override fun getSelectedText(pageId: Int, matchIndex: Int): String = ""

    override fun highlightPage(pageId: Int) {}

    override fun updatePage(pageMetrics: PageMetrics) {}

    // ---- taps on the page (ContentListener)

    /** A tap on the page itself. */
    override fun onPageCount(chapterIndex: Int, arg2: Int) = activity.toggleBars()

    /** A link out of the book opens in the browser. */
    override fun onQuery(chapterIndex: Int, start: Int, text: String?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
        } catch (e: Exception) {
            // no app opens it
        }
    }

    /** Links inside the book are followed by the engine. */
    override fun onConsume(arg1: Int, arg2: Int, text: String?): Boolean = false

    override fun onPageText(arg1: Int, arg2: Int, url: String?) {}

    override fun onChapterText(arg1: Int, position: Int, url: String?) {}

    override fun onHighlight(chapterIndex: Int, page: Int, text: String?) {}

    override fun onUpdate(chapterIndex: Int, page: Int, fontName: String?) {}

    override fun onSearchResult(chapterIndex: Int, spot: Int, text: String?) {}

    override fun seek(start: Int, end: Int) {}
}
