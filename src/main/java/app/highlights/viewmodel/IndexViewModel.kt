/*
 * Holds the state behind a document index: a LiveData of the PageList navigation points, and
 * single-use paging events that wrap a PageInfo2. Repository reads run on Dispatchers.IO inside
 * runBlocking, so they return a value directly. Repository writes are launched in viewModelScope
 * and return a Job without waiting for it. Reading progress is kept per document in
 * SharedPreferences. The last table-of-contents page is kept in the SavedStateHandle, so it
 * survives process recreation.
 */
package app.highlights.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.epub.repository.source.EpubRepository
import app.reader.PageInfo2
import app.reader.PageList
import app.reader.PageMetrics
import app.reader.ReaderSettings
import app.ui.support.OnceValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * ViewModel for document index.
 */
class IndexViewModel(private val sharedPreferences: SharedPreferences,
                        pagingRepository: EpubRepository,
                        private val savedState: SavedStateHandle
) : DocumentViewModel(savedState)
{

    /**
     * Returns -1 until saveLastTocPage has stored a value under the same key.
     */
    val lastTocPage : Int
        get() = savedState["kLastTocPage"] ?: -1

    private val repository : EpubRepository = pagingRepository

    private val navPoints = MutableLiveData<PageList>()

    private val pagingEvents = MutableLiveData<OnceValue<PageInfo2>>()

    fun getPagingEvents() : LiveData<OnceValue<PageInfo2>> = pagingEvents

    /**
     * The caller waits for savePageInfo and gets back whatever PageMetrics it returns, or null.
     */
    fun requestPagingInformation(pagingInformation: PageMetrics) : PageMetrics?
    {
        return runBlocking(Dispatchers.IO) {
            repository.savePageInfo(pagingInformation)
        }
    }

    /**
     * Copies the repository result into a new ArrayList, so the caller gets its own mutable list.
     */
    fun loadPagingInformation(windowWidth: Int, windowHeight: Int) : ArrayList<PageMetrics>
    {
        return runBlocking(Dispatchers.IO) {
            ArrayList(repository.loadPageInfos(windowWidth, windowHeight))
        }
    }

    fun getItemRef(pageDisplay: Int, pageToRender: Int) : ReaderSettings?
    {
        // Blocks the calling thread until the repository lookup finishes
        return runBlocking(Dispatchers.IO) {
            repository.loadImageRecord(pageDisplay, pageToRender)
        }
    }

    /**
     * Does not wait for the write; a caller that needs the record saved before calling getItemRef
     * must join the returned Job.
     */
    fun insertItemRef(itemRef: ReaderSettings) = viewModelScope.launch(Dispatchers.IO) {
        repository.saveImageRecord(itemRef)
    }

    fun insertPagingInformation(pagingInformation: PageMetrics) = viewModelScope.launch(Dispatchers.IO) {
        repository.updatePageInfo(pagingInformation)
    }

    /**
     * Each call builds a new derived LiveData that skips values equal to the previous one, so
     * callers should observe one returned instance.
     */
    fun getNavPoints() = navPoints.distinctUntilChanged()

    fun publishNavPoint(navPoint: PageInfo2)
    {
        // Uses setValue, which must be called on the main thread.
        pagingEvents.value = OnceValue(navPoint)
    }

    fun setNavPoints(navPoints: PageList)
    {
        this.navPoints.value = navPoints
    }

    fun getSavedProgress(docId: Int): Double
    {
        // SharedPreferences has no double type, so the value is stored as its raw long bits and
        // converted back exactly. An unknown docId falls back to the bits of 0.0, which is 0L, so
        // it reads as 0.0.
        return java.lang.Double.longBitsToDouble(sharedPreferences.getLong(docId.toString(), 0.0.toRawBits()))
    }

    fun saveProgress(docId: Int, value: Double)
    {
        // Each document's progress uses its id as a string key, for example "42". apply() writes
        // the change asynchronously.
        val editor = sharedPreferences.edit()
        editor.putLong(docId.toString(), value.toRawBits())
        editor.apply()
    }

    fun saveLastTocPage(value: Int)
    {
        savedState["kLastTocPage"] = value
    }
}
