package app.epub.model

import app.reader.PageInfo

data class LocalHighlight(
    val id: Long
) : PageInfo() {
    // The columns of the highlights table that PageInfo does not have. A row keeps the table's
    // meaning: chapterIndex is the chapter, startIndex / endIndex the unique indexes of the first
    // and last element; toReaderRange() turns a read row back into the reader's PageInfo form.
    @JvmField var bookCode: Int = 0
    @JvmField var code: Int = 0
    @JvmField var pagePositionInBook: Double = 0.0
    @JvmField var pagePositionInChapter: Double = 0.0
    @JvmField var endIndex: Int = 0
    @JvmField var color: Int = 0
    @JvmField var left: Int = 0
    @JvmField var top: Int = 0
    @JvmField var note: String? = null
    @JvmField var isNote: Boolean = false
    @JvmField var isOpen: Boolean = false
    @JvmField var datetime: String? = null
    @JvmField var forSearch: Boolean = false
    @JvmField var isTemporary: Boolean = false

    /**
     * A row as read from the table, in the reader's form (see app.reader.PageInfo): leftMargin the
     * book, rightMargin the chapter, chapterIndex / startIndex the first / last element, scaleX /
     * scaleY the position in the book / chapter.
     */
    fun toReaderRange(): LocalHighlight = apply {
        leftMargin = bookCode
        rightMargin = chapterIndex
        chapterIndex = startIndex
        startIndex = endIndex
        scaleX = pagePositionInBook
        scaleY = pagePositionInChapter
        hasBitmap = isNote
    }
    /**
     * The id hashes book, chapter and the two ends of the range, so the same range gives the same
     * id and two ranges of other books or chapters do not share one.
     */
    companion object {
        // the id hashes the book (leftMargin), the chapter (rightMargin) and the range's ends
        fun fromHighlight(h: PageInfo) =
            LocalHighlight(idOf(h.leftMargin, h.rightMargin, h.chapterIndex, h.startOffset, h.startIndex, h.endOffset)).apply {
                leftMargin = h.leftMargin
                topMargin = h.topMargin
                rightMargin = h.rightMargin
                scaleX = h.scaleX
                scaleY = h.scaleY
                chapterIndex = h.rightMargin
                pageIndex = h.pageIndex
                // the range and its record, in the table's meaning
                bookCode = h.leftMargin
                startIndex = h.chapterIndex
                endIndex = h.startIndex
                startOffset = h.startOffset
                endOffset = h.endOffset
                text = h.text ?: h.decodedText
                color = h.style
                style = h.style
                pagePositionInBook = h.scaleX
                pagePositionInChapter = h.scaleY
                isNote = h.hasBitmap
                if (h is LocalHighlight) {
                    code = h.code
                    note = h.note
                    isNote = h.isNote || h.hasBitmap
                    left = h.left
                    top = h.top
                    datetime = h.datetime
                    forSearch = h.forSearch
                    isTemporary = h.isTemporary
                    isOpen = h.isOpen
                }
                selectedIndex = h.selectedIndex
                visible = h.visible
            }

        private fun idOf(vararg values: Int): Long = values.fold(17L) { acc, v -> acc * 1_000_003L + v }
    }
}
