package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.epub.model.LocalItemRef

/**
 * upsert uses REPLACE, so a conflicting key overwrites the stored row instead of failing.
 */
@Dao
abstract class ReadingPositionDao {


    /**
     * The chapter argument is matched against the book (bookCode) and page against the chapter;
     * null when no row matches.
     */
    @Query("SELECT * FROM itemRefs WHERE bookCode = :chapter AND chapterIndex = :page")
    abstract suspend fun getPosition(chapter:Int, page: Int): LocalItemRef?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsert(position: LocalItemRef)


    @Query("DELETE FROM itemRefs WHERE bookCode = :documentId")
    abstract suspend fun deleteByDocument(documentId: Long)
}
