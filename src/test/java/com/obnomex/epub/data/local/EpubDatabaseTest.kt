/*
 * Runs every query of the bookmark, highlight, reading position and paging DAOs against the
 * database that EpubDatabase.getInstance opens. Each test starts from empty tables, inserts a few
 * rows spread over books 10 and 11, and checks the lookups by id, by book and by chapter. It then
 * deletes by id and by book and checks what is left. The helpers at the end build rows with fixed
 * field values, so the checks can compare those values after a round trip.
 */
package com.obnomex.epub.data.local

import android.app.Application
import app.epub.model.EpubBookmark
import app.epub.model.LocalHighlight
import app.epub.model.LocalItemRef
import app.epub.model.PagingInfo
import com.obnomex.epub.data.local.dao.PageDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Every query of the four DAOs against the app's database file (Bookmarks.db), under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EpubDatabaseTest {
    /**
     * Set before each test by openEmpty.
     */
    private lateinit var db: EpubDatabase

    @Before
    fun openEmpty() = runBlocking(Dispatchers.IO) {
        db = EpubDatabase.getInstance(RuntimeEnvironment.getApplication())
        db.clearAllTables()
    }

    @Test
    fun opensAtTheDeclaredVersionWithTheValidatedSchema() = runBlocking(Dispatchers.IO) {
        // The database must open at version 7, in the file Bookmarks.db.
        assertEquals(7, db.openHelper.readableDatabase.version)
        assertEquals("Bookmarks.db", db.openHelper.databaseName)
    }

    @Test
    fun bookmarkQueries() = runBlocking(Dispatchers.IO) {
        val dao = db.bookmarkDao()
        dao.insert(bookmark(1, book = 10, chapter = 0, title = "Chapter one"))
        dao.insert(bookmark(2, book = 10, chapter = 3))
        dao.insert(bookmark(3, book = 11, chapter = 0))
        // saving id 2 again replaces the row
        dao.insert(bookmark(2, book = 10, chapter = 4))

        assertEquals(listOf(1L, 2L, 3L), dao.getAll().map { it.id }.sorted())
        assertEquals(listOf(1L, 2L), dao.getByDocument(10).map { it.id }.sorted())
        // Here pageIndex is matched against chapterIndex. Bookmark 2 has moved to chapter 4, so
        // only bookmark 1 remains in chapter 0 of book 10.
        val chapter0 = dao.getByDocumentAndPage(documentId = 10, pageIndex = 0)
        assertEquals(listOf(1L), chapter0.map { it.id })
        assertEquals("Chapter one", chapter0[0].chapterTitle)
        // 0.25 is the position every bookmark gets from the helper.
        assertEquals(0.25, chapter0[0].pagePositionInChapter, 0.0)
        assertEquals(listOf(2L), dao.getByDocumentAndPage(documentId = 10, pageIndex = 4).map { it.id })

        dao.deleteById(1)
        assertEquals(listOf(2L), dao.getByDocument(10).map { it.id })
        // Deleting book 10 leaves only bookmark 3, of book 11.
        dao.deleteByDocument(10)
        assertEquals(listOf(3L), dao.getAll().map { it.id })
    }

    @Test
    fun highlightQueries() = runBlocking(Dispatchers.IO) {
        val dao = db.highlightDao()
        dao.insert(highlight(1, book = 10, chapter = 0, note = "a note"))
        dao.insert(highlight(2, book = 10, chapter = 2, note = null))
        dao.insert(highlight(3, book = 11, chapter = 0, note = null))

        assertEquals(3, dao.getAll().size)
        assertEquals(listOf(1L, 2L), dao.getByDocument(10).map { it.id }.sorted())
        // Only highlight 1 is in chapter 0 of book 10; highlight 3 is in chapter 0 too, but
        // belongs to book 11.
        val row = dao.getByPageRange(pageIndex = 0, documentId = 10).single()
        assertEquals(1L, row.id)
        assertEquals("a note", row.note)
        assertEquals(true, row.isNote)
        assertEquals("highlighted words", row.text)

        dao.deleteById(2)
        assertEquals(listOf(1L), dao.getByDocument(10).map { it.id })
        dao.deleteByDocument(10)
        assertEquals(listOf(3L), dao.getAll().map { it.id })
    }

    @Test
    fun itemRefQueries() = runBlocking(Dispatchers.IO) {
        val dao = db.readingPositionDao()
        dao.upsert(LocalItemRef(1).apply { bookCode = 10; chapterIndex = 0; idRef = "ch0"; text = "old" })
        // The second upsert with id 1 replaces the text and adds pagingInformation.
        dao.upsert(LocalItemRef(1).apply { bookCode = 10; chapterIndex = 0; idRef = "ch0"; text = "chapter text"; pagingInformation = "12" })
        dao.upsert(LocalItemRef(2).apply { bookCode = 11; chapterIndex = 0; hasMediaOverlay = true })

        val row = dao.getPosition(10, 0)!!
        assertEquals("chapter text", row.text)
        assertEquals("ch0", row.idRef)
        assertEquals("12", row.pagingInformation)
        // No row exists for chapter 1 of book 10.
        assertNull(dao.getPosition(10, 1))
        assertEquals(true, dao.getPosition(11, 0)!!.hasMediaOverlay)

        dao.deleteByDocument(10)
        assertNull(dao.getPosition(10, 0))
        // Removing book 10 leaves row 2, of book 11, untouched.
        assertEquals(2L, dao.getPosition(11, 0)!!.id)
    }

    @Test
    fun pagingQueries() = runBlocking(Dispatchers.IO) {
        // noteDao serves PagingInfo rows.
        val dao = db.noteDao()
        dao.insert(paging(1, book = 10, pages = 12))
        dao.insert(paging(2, book = 10, pages = 7))
        dao.insert(paging(3, book = 11, pages = 12))

        val one = dao.getById(1)!!
        assertEquals(12, one.numberOfPagesInChapter)
        assertEquals("serif", one.fontName)
        assertEquals(true, one.isPortrait)
        assertNull(dao.getById(99))
        // With rows 1 to 3, getRange(1, 5) yields ids 2 and 3; later getRange(0, 10) yields every
        // row left.
        assertEquals(listOf(2L, 3L), dao.getRange(1, 5).map { it.id })
        // getPagings(10, 12) matches only row 1: row 2 has 7 pages and row 3 belongs to book 11.
        assertEquals(listOf(1L), (dao as PageDao).getPagings(10, 12).map { it.id })

        dao.deleteById(2)
        assertNull(dao.getById(2))
        dao.deleteByBookCode(10)
        assertEquals(listOf(3L), dao.getRange(0, 10).map { it.id })
    }

    /**
     * Every bookmark gets the same position and timestamp; the tests vary only id, book, chapter
     * and title.
     */
    private fun bookmark(id: Long, book: Int, chapter: Int, title: String? = null) = EpubBookmark(id).apply {
        bookCode = book
        chapterIndex = chapter
        chapterTitle = title
        pagePositionInChapter = 0.25
        datetime = "2024-01-02 10:00:00"
    }

    private fun highlight(id: Long, book: Int, chapter: Int, note: String?) = LocalHighlight(id).apply {
        bookCode = book
        chapterIndex = chapter
        text = "highlighted words"
        this.note = note
        isNote = note != null
    }

    private fun paging(id: Long, book: Int, pages: Int) = PagingInfo(id).apply {
        bookCode = book
        numberOfPagesInChapter = pages
        fontName = "serif"
        width = 1080
        height = 1920
        isPortrait = true
    }
}
