/*
 * Suspending contract to remove, update and list PageInfo highlights: all of them, per book, or
 * per chapter of a book.
 */
package app.epub.repository.source

import app.reader.PageInfo

interface AnnotationSource {
    suspend fun removeHighlight(highlight: PageInfo)
    suspend fun getHighlights(chapterIndex: Int, bookId: Long): List<PageInfo>
    suspend fun updateHighlight(highlight: PageInfo)
    suspend fun getAllHighlights(): List<PageInfo>
    suspend fun getHighlightsByBook(bookId: Long): List<PageInfo>
}
