/*
 * Defines suspending Room access to the highlights table. Rows can be read in full, per book code
 * or per book and chapter, inserted with replacement on key conflict, and deleted by id or for a
 * whole book.
 */
package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.epub.model.LocalHighlight

@Dao
abstract class HighlightDao {

    @Query("SELECT * FROM highlights")
    abstract suspend fun getAll(): List<LocalHighlight>

    @Query("SELECT * FROM highlights WHERE bookCode = :documentId")
    abstract suspend fun getByDocument(documentId: Long): List<LocalHighlight>


    /**
     * pageIndex is compared for equality with the chapterIndex column, not as a range; Room binds
     * parameters by name, not by position.
     */
    @Query("SELECT * FROM highlights WHERE bookCode = :documentId AND chapterIndex = :pageIndex")
    abstract suspend fun getByPageRange(pageIndex: Int, documentId: Long): List<LocalHighlight>

    /**
     * Inserting a highlight whose key already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(highlight: LocalHighlight)


    @Query("DELETE FROM highlights WHERE id = :id")
    abstract suspend fun deleteById(id: Long)

    @Query("DELETE FROM highlights WHERE bookCode = :documentId")
    abstract suspend fun deleteByDocument(documentId: Long)
}
