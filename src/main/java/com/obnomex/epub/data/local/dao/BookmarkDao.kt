package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.epub.model.EpubBookmark

@Dao
abstract class BookmarkDao {

    /**
     * Uses Room's default ABORT strategy, so a conflicting key throws instead of replacing the
     * row.
     */
    @Insert
    abstract suspend fun insert(bookmark: EpubBookmark)

    @Query("SELECT * FROM epub_bookmarks")
    abstract suspend fun getAll(): List<EpubBookmark>

    /**
     * Returns an empty list when the document has no bookmarks.
     */
    @Query("SELECT * FROM epub_bookmarks WHERE document_id = :documentId")
    abstract suspend fun getByDocument(documentId: Long): List<EpubBookmark>

    @Query("SELECT * FROM epub_bookmarks WHERE document_id = :documentId AND page = :page")
    abstract suspend fun getByDocumentAndPage(documentId: Long, page: Int): List<EpubBookmark>

    @Query("DELETE FROM epub_bookmarks WHERE id = :id")
    abstract suspend fun deleteById(id: Long)

    /**
     * Deleting for a document with no bookmarks changes nothing.
     */
    @Query("DELETE FROM epub_bookmarks WHERE document_id = :documentId")
    abstract suspend fun deleteByDocument(documentId: Long)
}
