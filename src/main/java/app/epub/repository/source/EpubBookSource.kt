/*
 * Suspending contract over PageInfo3 records: list all or by category, either whole or by page,
 * and add or remove a bookmark.
 */
package app.epub.repository.source

import app.reader.PageInfo3

interface EpubBookSource {
    suspend fun getAllBooks(): List<PageInfo3>
    suspend fun removeBookmark(book: PageInfo3)
    suspend fun addBookmark(book: PageInfo3)
    suspend fun getBooksByCategory(categoryId: Long): List<PageInfo3>
    suspend fun getBooksByCategoryPage(categoryId: Long, page: Int): List<PageInfo3>
}
