package app.epub.model

import app.reader.PageInfo3

data class EpubBookmark(
    val id: Long
) : PageInfo3() {
    companion object {
        /**
         * Example: chapter 3, page 12 and text "5" join to "3125", giving id 3125. Throws
         * NumberFormatException unless the joined string parses as a Long.
         */
        fun fromPagingInfo(pi: PageInfo3): EpubBookmark {
            // the id is the digits of chapter, page and text joined as a string
            val id = "${pi.chapter}${pi.page}${pi.text}".toLong()
            // Copies every position field, so the bookmark points where pi did.
            return EpubBookmark(id).apply {
                this.index = pi.index
                this.chapter = pi.chapter
                this.page = pi.page
                this.rect = pi.rect
                this.text = pi.text
                this.rows = pi.rows
                this.columns = pi.columns
                this.width = pi.width
                this.height = pi.height
                this.scale = pi.scale
                this.ratio = pi.ratio
                this.visible = pi.visible
                this.selected = pi.selected
                this.layoutId = pi.layoutId
                this.offset = pi.offset
                this.title = pi.title
                this.author = pi.author
                this.language = pi.language
                this.voice = pi.voice
                this.scaleFactor = pi.scaleFactor
            }
        }
    }
}
