package app.epub.model

import app.reader.PageInfo3

data class EpubBookmark(
    val id: Long
) : PageInfo3() {
    companion object {
        /**
         * The id hashes book, chapter and position in the chapter (the columns the row keeps), so a
         * bookmark read back from the table gives the same id again.
         */
        fun fromPagingInfo(pi: PageInfo3): EpubBookmark {
            // the id is a hash of book, chapter and position: any page text, chapter 0 is fine
            val id = idOf(bookOf(pi), pi.chapterIndex, pi.pagePositionInChapter)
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
                // the columns of the bookmarks table
                this.bookCode = bookOf(pi)
                this.documentId = bookOf(pi)
                this.issueId = pi.issueId
                this.filePath = pi.filePath
                this.position = pi.position
                this.description = pi.description
                this.code = pi.code
                this.numberOfChaptersInBook = pi.numberOfChaptersInBook
                this.numberOfPagesInChapter = pi.numberOfPagesInChapter
                this.chapterTitle = pi.chapterTitle
                this.pagePositionInChapter = pi.pagePositionInChapter
                this.pagePositionInBook = pi.pagePositionInBook
                this.pageDescription = pi.pageDescription
                this.startIndex = pi.startIndex
                this.endIndex = pi.endIndex
                this.startOffset = pi.startOffset
                this.endOffset = pi.endOffset
                this.datetime = pi.datetime
                this.pageIndexInBook = pi.pageIndexInBook
                this.numberOfPagesInBook = pi.numberOfPagesInBook
                this.firstCharacterOffsetInPage = pi.firstCharacterOffsetInPage
                this.textLengthInPage = pi.textLengthInPage
            }
        }

        /** The book of a position: its document id, else the book code the reader gave it. */
        private fun bookOf(pi: PageInfo3) = if (pi.documentId != 0) pi.documentId else pi.bookCode

        private fun idOf(book: Int, chapter: Int, position: Double): Long =
            ((book.toLong() * 31 + chapter) * 1_000_003L) xor position.toRawBits()
    }
}
