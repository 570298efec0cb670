package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.epub.model.PagingInfo

/**
 * getRange passes to as LIMIT, a row count: from 10, to 5 returns rows 10 to 14.
 */
@Dao
abstract class NoteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(note: PagingInfo)

    /**
     * Null when no note has this id.
     */
    @Query("SELECT * FROM paging WHERE id = :id LIMIT 1")
    abstract suspend fun getById(id: Long): PagingInfo?

    @Query("SELECT * FROM paging LIMIT :to OFFSET :from")
    abstract suspend fun getRange(from:Int, to: Int): List<PagingInfo>


    @Query("DELETE FROM paging WHERE id = :id")
    abstract suspend fun deleteById(id: Long)

    /** Removes every paging row of the book; a book with no rows is not an error. */
    @Query("DELETE FROM paging WHERE bookCode = :bookCode")
    abstract suspend fun deleteByBookCode(bookCode: Long)
}
