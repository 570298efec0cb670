package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.epub.model.LocalHighlight

@Dao
abstract class HighlightDao {

    @Query("SELECT * FROM epub_highlights")
    abstract suspend fun getAll(): List<LocalHighlight>

    @Query("SELECT * FROM epub_highlights WHERE document_id = :documentId")
    abstract suspend fun getByDocument(documentId: Long): List<LocalHighlight>


    /**
     * page is compared for equality with chapter_index, not as a range; Room binds parameters by
     * name, not by position.
     */
    @Query("SELECT * FROM epub_highlights WHERE document_id = :documentId AND chapter_index = :page")
    abstract suspend fun getByPageRange(page: Int, documentId: Long): List<LocalHighlight>

    @Insert
    abstract suspend fun insert(highlight: LocalHighlight)


    @Query("DELETE FROM epub_highlights WHERE id = :id")
    abstract suspend fun deleteById(id: Long)

    /**
     * Removes every highlight of the document in one statement.
     */
    @Query("DELETE FROM epub_highlights WHERE document_id = :documentId")
    abstract suspend fun deleteByDocument(documentId: Long)
}
