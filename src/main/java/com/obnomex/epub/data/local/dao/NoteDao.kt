package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.epub.model.PagingInfo

/**
 * getRange passes to as LIMIT, a row count: from 10, to 5 returns rows 10 to 14.
 */
@Dao
abstract class NoteDao {

    @Insert
    abstract suspend fun insert(note: PagingInfo)

    /**
     * Null when no note has this id.
     */
    @Query("SELECT * FROM epub_notes WHERE id = :id")
    abstract suspend fun getById(id: Long): PagingInfo?

    @Query("SELECT * FROM epub_notes LIMIT :to OFFSET :from")
    abstract suspend fun getRange(from:Int, to: Int): List<PagingInfo>


    @Query("DELETE FROM epub_notes WHERE id = :id")
    abstract suspend fun deleteById(id: Long)
}
