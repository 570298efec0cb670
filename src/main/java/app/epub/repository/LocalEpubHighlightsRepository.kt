/*
 * Stores reader highlights in the local EpubDatabase through its highlight DAO. Incoming PageInfo
 * values are turned into LocalHighlight rows, and rows read back are turned into PageInfo with
 * toReaderRange.
 */
package app.epub.repository

import android.content.Context
import app.epub.model.LocalHighlight
import app.epub.repository.source.AnnotationSource
import app.reader.PageInfo
import com.obnomex.epub.data.local.EpubDatabase

class LocalEpubHighlightsRepository(context: Context) : AnnotationSource {
    private val database by lazy { EpubDatabase.getInstance(context) }
    private val highlightDao by lazy { database.highlightDao() }
    
    /**
     * Only the id of the converted highlight is used; its other fields play no part in the delete.
     */
    override suspend fun removeHighlight(highlight: PageInfo) = highlightDao.deleteById(LocalHighlight.fromHighlight(highlight).id)
    
    override suspend fun getHighlights(page: Int, documentId: Long): List<PageInfo> {
        // The page argument goes to the DAO as pageIndex and is scoped to one document.
        return highlightDao.getByPageRange(
            pageIndex = page,
            documentId = documentId
        ).map { it.toReaderRange() }
    }
    
    /**
     * Updates go through insert, so how the DAO treats an existing id decides whether this
     * replaces a row.
     */
    override suspend fun updateHighlight(highlight: PageInfo) = highlightDao.insert(LocalHighlight.fromHighlight(highlight))
    
    override suspend fun getAllHighlights(): List<PageInfo> = highlightDao.getAll().map { it.toReaderRange() }
    
    override suspend fun getHighlightsByBook(bookId: Long): List<PageInfo> {
        return highlightDao.getByDocument(
            documentId = bookId
        ).map { it.toReaderRange() }
    }
}
