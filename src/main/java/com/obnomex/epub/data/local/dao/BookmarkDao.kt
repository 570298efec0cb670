/*
 * Defines suspending Room access to the bookmarks table. Rows can be read in full, per book code,
 * or per book code and chapter index, and deleted by row id or for a whole book.
 */
package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.epub.model.EpubBookmark

@Dao
abstract class BookmarkDao {

    /**
     * Uses REPLACE, as BookmarkDao_Impl's INSERT OR REPLACE does: saving a bookmark again replaces
     * the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(bookmark: EpubBookmark)

    @Query("SELECT * FROM bookmarks")
    abstract suspend fun getAll(): List<EpubBookmark>

    @Query("SELECT * FROM bookmarks WHERE bookCode = :documentId")
    abstract suspend fun getByDocument(documentId: Long): List<EpubBookmark>

    /**
     * pageIndex is matched exactly against chapterIndex, and an empty list is returned when
     * nothing matches.
     */
    @Query("SELECT * FROM bookmarks WHERE bookCode = :documentId AND chapterIndex = :pageIndex")
    abstract suspend fun getByDocumentAndPage(documentId: Long, pageIndex: Int): List<EpubBookmark>

    @Query("DELETE FROM bookmarks WHERE id = :id")
    abstract suspend fun deleteById(id: Long)

    /**
     * Deleting for a book that has no bookmarks removes nothing and is not an error.
     */
    @Query("DELETE FROM bookmarks WHERE bookCode = :documentId")
    abstract suspend fun deleteByDocument(documentId: Long)
}
