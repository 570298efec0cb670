package app.epub.model

import app.reader.PageMetrics

/**
 * id is the only field in equality and hashCode, and it is var. Changing it while the object sits
 * in a hash-based collection loses the entry.
 */
data class PagingInfo(
    var id: Long
) : PageMetrics() {
    // The columns of the paging table that PageMetrics does not have (width and height it has):
    // how many pages a chapter of a book takes at one font, size and page layout.
    @JvmField var code: Int = 0
    @JvmField var bookCode: Int = 0
    @JvmField var chapterIndex: Int = 0
    @JvmField var numberOfPagesInChapter: Int = 0
    @JvmField var fontName: String? = null
    @JvmField var fontSize: Int = 0
    @JvmField var lineSpacing: Int = 0
    @JvmField var verticalGapRatio: Double = 0.0
    @JvmField var horizontalGapRatio: Double = 0.0
    @JvmField var isPortrait: Boolean = false
    @JvmField var isDoublePagedForLandscape: Boolean = false
}
