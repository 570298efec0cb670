/*
 * Tracks whether the reader's current page is bookmarked and holds the document's bookmark list as
 * LiveData. A page posted through postCurrentPage reaches the isBookmarked mediator, which
 * launches loadBookmarkState to post the flag and then the list. toggleBookmark changes bookmarks
 * on the IO dispatcher and then reposts the page, so the same path refreshes both values.
 */
package app.highlights.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.epub.repository.source.EpubBookSource
import app.reader.PageInfo3
import app.reader.model.Bookmark
import app.ui.support.OnceValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bookmarks view model
 */
class BookmarksViewModel(
    private val bookmarksRepository: EpubBookSource,
    savedStateHandle: SavedStateHandle
) : DocumentViewModel(savedStateHandle) {

    private val bookmarks = MutableLiveData<List<PageInfo3>>()
    /**
     * Its only source is currentPage; MediatorLiveData observes its sources only while it has an
     * active observer, so no state is loaded unless isBookmarked() is observed.
     */
    private val isBookmarked = MediatorLiveData<Boolean>()
    private val currentPage = MutableLiveData<PageInfo3>()
    private val bookmarkEvent = MutableLiveData<OnceValue<PageInfo3>>()

    init {
        // Each new page, including the reposts from toggleBookmark, launches a fresh load; a null
        // page is skipped.
        isBookmarked.addSource(currentPage) { pageInfo ->
            pageInfo?.let {
                viewModelScope.launch {
                    loadBookmarkState(pageInfo)
                }
            }
        }
    }

    fun postCurrentPage(pageInfo: PageInfo3) {
        currentPage.postValue(pageInfo)
    }

    fun getBookmarks(): LiveData<List<PageInfo3>> = bookmarks

    fun getBookmarkEvent(): LiveData<OnceValue<PageInfo3>> = bookmarkEvent

    fun emitPageEvent(pageInformation: PageInfo3) {
        bookmarkEvent.value = OnceValue(pageInformation)
    }

    fun isBookmarked(): LiveData<Boolean> = isBookmarked

    /** A bookmark of the list was tapped: the reader goes to it (see [getBookmarkEvent]). */
    fun onBookmarkClick(bookmark: Bookmark) {
        (bookmark as? PageInfo3)?.let { emitPageEvent(it) }
    }

    /**
     * The argument is the current state: false adds a bookmark, true removes matching ones.
     * Returns null and does nothing when no page has been posted yet.
     */
    fun toggleBookmark(isBookmarked: Boolean): Job? {
        val pageInfo = currentPage.value ?: return null

        return viewModelScope.launch {
            if (!isBookmarked) {
                withContext(Dispatchers.IO) {
                    val localizedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                    pageInfo.p = localizedDate
                    if (pageInfo.documentId == 0) pageInfo.documentId = documentOf(pageInfo).toInt()
                    bookmarksRepository.addBookmark(pageInfo)
                    postCurrentPage(pageInfo)
                }
            } else {
                withContext(Dispatchers.IO) {
                    val bookmarksList = fetchBookmarkForPage(pageInfo)

                    // Every bookmark of the chapter inside the isSamePage window is removed, so
                    // several can go in one call.
                    bookmarksList.forEach { bookmark ->
                        if (isSamePage(pageInfo, bookmark)) {
                            bookmarksRepository.removeBookmark(bookmark)
                        }
                    }
                    postCurrentPage(pageInfo)
                }
            }
        }
    }

    private suspend fun loadBookmarkState(pageInfo: PageInfo3) {
        withContext(Dispatchers.IO) {
            val bookmarks = fetchBookmarkForPage(pageInfo)

            val existsVal = bookmarks.any { p ->
                isSamePage(pageInfo, p)
            }
            isBookmarked.postValue(existsVal)
        }

        withContext(Dispatchers.IO) {
            // Unlike documentOf, the saved id is preferred over b here; with neither,
            // return@withContext skips only the list post, because the flag was already posted
            // above.
            val currentDocumentId = getDocumentIdValue() ?: pageInfo.b.takeIf { it != 0L } ?: return@withContext
            bookmarks.postValue(bookmarksRepository
                .getBooksByCategory(currentDocumentId))
        }
    }

    /**
     * A match needs s1.i in (s2.i - f, s2.i + f], with f half of 1 / s1.f. Example: s1.f = 4 gives
     * f = 0.125, so against s2.i = 2 any value above 1.875 up to 2.125 matches; a non-positive
     * s1.f leaves a window of 1e-9.
     */
    private fun isSamePage(s1: PageInfo3, s2: PageInfo3) : Boolean{
        val f = if (s1.f > 0) (1.0 / s1.f) / 2 else 1e-9

        return s1.i > s2.i - f && s1.i <= s2.i + f
    }

    private suspend fun fetchBookmarkForPage(pageInfo: PageInfo3) : List<PageInfo3>{
        return bookmarksRepository.getBooksByCategoryPage(documentOf(pageInfo), pageInfo.chapterIndex)
    }

    /** The document of a page: its own id, else the one this reader opened, else the reader's book. */
    private fun documentOf(pageInfo: PageInfo3): Long =
        pageInfo.b.takeIf { it != 0L } ?: getDocumentIdValue() ?: pageInfo.bookCode.toLong()
}
