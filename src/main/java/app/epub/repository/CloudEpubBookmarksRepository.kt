/*
 * Serves EPUB bookmarks from the cloud bookmark store as PageInfo3 entries. Each read fetches all
 * cloud bookmarks, keeps those of the EPUB type and parses each one's content file from JSON.
 * Writes go the other way: a PageInfo3 is serialized to JSON, handed to the factory and then to
 * the service. No list is cached, so every call re-reads and re-parses the whole store.
 */
package app.epub.repository

import app.epub.repository.source.EpubBookSource
import app.reader.PageInfo3
import com.google.gson.Gson
import com.obnomex.p4p.core.App
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarkManager
import com.obnomex.util.FileSizeFormatter

class CloudEpubBookmarksRepository : EpubBookSource {
    /**
     * Resolved on first use. When it is null, every read yields an empty list and adds and removes
     * do nothing.
     */
    private val bookmarkService by lazy { CloudBookmarkManager.get() }
    private val bookmarkFactory by lazy { CloudBookmarkManager.getFactory() }
    private val gson by lazy { Gson() }

    private fun getEpubCloudBookmarks(): List<Bookmark>?{
        return bookmarkService?.getAllBookmarks(false)?.filter {
            it.type == Bookmark.TYPE_EPUB
        }
    }

    private fun parseBookmark(cloudBookmark: Bookmark): PageInfo3? {
        // Any failure while reading the file or parsing the JSON yields null, so getAllBooks skips
        // a broken bookmark instead of failing the whole list.
        return kotlin.runCatching {
            val bookmarkJson = FileSizeFormatter.readText(cloudBookmark.contentFile)
            // An issueId of 0 in the JSON is replaced by the cloud bookmark's own issueId, while a
            // nonzero value such as 5 is kept.
            Gson().fromJson<PageInfo3>(bookmarkJson, PageInfo3::class.java)       // JSON → Entity
                .apply { if (issueId == 0) issueId = cloudBookmark.issueId }
        }.getOrNull()
    }
    override suspend fun getAllBooks(): List<PageInfo3> {
        return getEpubCloudBookmarks()?.mapNotNull { parseBookmark(it) } ?: emptyList()
    }

    override suspend fun removeBookmark(bookmark: PageInfo3) {
        // Only the first bookmark whose seven fields all equal the given one is deleted.
        // Duplicates stay, unparseable bookmarks never match, and with no match nothing happens.
        getEpubCloudBookmarks()?.find {
            val page = parseBookmark(it) ?: return@find false
            (page.documentId == bookmark.documentId)
                    && (page.pageIndex == bookmark.pageIndex)
                    && (page.chapterIndex == bookmark.chapterIndex)
                    && (page.filePath == bookmark.filePath)
                    && (page.startOffset == bookmark.startOffset)
                    && (page.endOffset == bookmark.endOffset)
                    && (page.text == bookmark.text)
        }?.delete()
    }

    override suspend fun addBookmark(bookmark: PageInfo3) {
        bookmarkFactory
            .createBookmark(
                gson.toJson(bookmark),
                bookmark.documentId,
                // an EPUB book is the issue it came with: the issue id is the document id
                if (bookmark.issueId != 0) bookmark.issueId else bookmark.documentId
            )?.apply {
                // Runs only when createBookmark returned a bookmark; a null result skips both this
                // step and the add.
                setFilePath(this.document.file.absolutePath)
            }?.let {bookmarkService?.addBookmark(it) }
    }

    override suspend fun getBooksByCategory(categoryId: Long): List<PageInfo3> {
        // categoryId is narrowed with toInt(), which keeps only its low 32 bits, before it is
        // compared with documentId.
        return getAllBooks().filter { it.documentId == categoryId.toInt() }
    }

    override suspend fun getBooksByCategoryPage(
        categoryId: Long,
        pageIndex: Int
    ): List<PageInfo3> {
        // pageIndex is the chapter, as BookmarksViewModel and the local bookmarks table take it
        return getAllBooks().filter { it.documentId == categoryId.toInt() && it.chapterIndex == pageIndex }
    }
}
