package com.obnomex.epub.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import app.epub.model.PagingInfo

/**
 * The DAO of the paging table as PageDaoImpl implements it: NoteDao (the name the database and its
 * callers use) and the read of a book's rows by page count.
 */
@Dao
abstract class PageDao : NoteDao() {

    @Query("SELECT * FROM paging WHERE bookCode = :bookCode AND numberOfPagesInChapter = :numberOfPagesInChapter")
    abstract suspend fun getPagings(bookCode: Int, numberOfPagesInChapter: Int): List<PagingInfo>
}
