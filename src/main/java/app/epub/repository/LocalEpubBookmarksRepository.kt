/*
 * Keeps EPUB bookmarks in the local EpubDatabase through its bookmark DAO, with each method
 * delegating to a single DAO call. Every read result passes through withDocument, which fills
 * documentId and, when it is unset, issueId from the stored book code.
 */
package app.epub.repository

import android.content.Context
import app.epub.model.EpubBookmark
import app.epub.repository.source.EpubBookSource
import app.reader.PageInfo3
import com.obnomex.epub.data.local.EpubDatabase

class LocalEpubBookmarksRepository(context: Context) : EpubBookSource {
    private val database by lazy { EpubDatabase.getInstance(context) }
    private val bookmarkDao by lazy { database.bookmarkDao() }
    
    override suspend fun getAllBooks(): List<EpubBookmark> = bookmarkDao.getAll().withDocument()
    
    /**
     * The PageInfo3 is converted only to obtain its id; the delete then goes by that id alone.
     */
    override suspend fun removeBookmark(bookmark: PageInfo3) = bookmarkDao.deleteById(EpubBookmark.fromPagingInfo(bookmark).id)
    
    override suspend fun addBookmark(bookmark: PageInfo3) = bookmarkDao.insert(EpubBookmark.fromPagingInfo(bookmark))
    
    override suspend fun getBooksByCategory(categoryId: Long): List<EpubBookmark> {
        return bookmarkDao.getByDocument(
            documentId = categoryId
        ).withDocument()
    }
    
    override suspend fun getBooksByCategoryPage(
        categoryId: Long,
        pageIndex: Int
    ): List<EpubBookmark> {
        return bookmarkDao.getByDocumentAndPage(
            pageIndex = pageIndex,
            documentId = categoryId
        ).withDocument()
    }

    /** The table keeps the book as bookCode; it is also the document and the issue of the bookmark. */
    private fun List<EpubBookmark>.withDocument() = onEach {
        // onEach changes the entries in place and returns the same list. With bookCode 7 and
        // issueId 0, an entry gets documentId 7 and issueId 7; an issueId of 3 is kept.
        it.documentId = it.bookCode
        if (it.issueId == 0) it.issueId = it.bookCode
    }

    
}
