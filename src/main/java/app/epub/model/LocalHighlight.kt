package app.epub.model

import app.reader.PageInfo

data class LocalHighlight(
    val id: Long
) : PageInfo() {
    /**
     * Example: leftMargin 1, start 20, end 25 join to "1205". With rightMargin 5, integer division
     * gives 241. Throws ArithmeticException when rightMargin is 0, and NumberFormatException when
     * end < start puts a minus sign inside the digits.
     */
    companion object {
        // the id is the digits of leftMargin, start and length joined as a string, divided by rightMargin
        fun fromHighlight(h: PageInfo) =
            LocalHighlight("${h.leftMargin}${h.start}${h.end - h.start}".toLong() / h.rightMargin).apply {
                leftMargin = h.leftMargin
                topMargin = h.topMargin
                rightMargin = h.rightMargin
                scaleX = h.scaleX
                scaleY = h.scaleY
                chapterIndex = h.chapterIndex
                pageIndex = h.pageIndex
                start = h.start
                end = h.end
                bottomMargin = h.bottomMargin
                width = h.width
                height = h.height
                pageWidth = h.pageWidth
                pageHeight = h.pageHeight
                columns = h.columns
                rows = h.rows
                gap = h.gap
                offsetX = h.offsetX
                offsetY = h.offsetY
                selectedIndex = h.selectedIndex
                visible = h.visible
            }
    }
}
