/*
 * Keeps one document's highlights in LiveData and turns them into ItemList values for display.
 * When documentId emits a non-null id, init starts an IO coroutine that loads every highlight for
 * that id into highlightsList, and mappedHighlights converts each new list. Insert and remove
 * write through the repository and then reload the whole list; insert also publishes the highlight
 * as the selection. loadHighlightsFor reads one page's highlights synchronously.
 */
package app.highlights.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import app.epub.repository.source.AnnotationSource
import app.reader.ItemList
import app.reader.PageInfo
import app.ui.support.OnceValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class HighlightsViewModel(
    private val repository: AnnotationSource,
    savedStateHandle: SavedStateHandle,
) : DocumentViewModel(savedStateHandle) {

    private val highlightEvents = MutableLiveData<OnceValue<PageInfo>>()
    private val selectedHighlight = MutableLiveData<PageInfo>()
    private val highlightsList = MutableLiveData<List<PageInfo>>()

    /**
     * A fresh ItemList is built from the whole list on every change, so an empty list yields an
     * empty ItemList.
     */
    val mappedHighlights: LiveData<ItemList> =
        highlightsList.map { highlights ->
            val list = ItemList()
            for (annotation in highlights) {
                list.addItem(annotation)
            }
            list
        }

    init {
        // Reload all highlights once the document id becomes available.
        val observer = Observer<Long?> { bookId ->
            if (bookId == null) return@Observer
            // Each non-null id emission starts its own reload.
            viewModelScope.launch(Dispatchers.IO) { reloadAllHighlights() }
        }
        documentId.observeForever(observer)
    }

    val selectedHighlightValue: PageInfo?
        get() = selectedHighlight.value

    fun observeSelectedHighlight(): LiveData<PageInfo> =
        selectedHighlight.distinctUntilChanged()

    // Blocks the caller while the page's highlights are loaded on the background dispatcher.
    fun loadHighlightsFor(pageIndex: Int): ItemList? = runBlocking(Dispatchers.IO) {
        // With no document id yet, this returns null rather than an empty ItemList.
        val id = getDocumentIdValue() ?: return@runBlocking null
        val nativeList = ItemList()
        for (annotation in repository.getHighlights(pageIndex, id.toLong())) {
            nativeList.addItem(annotation)
        }
        nativeList
    }

    fun getHighlightEvents(): LiveData<OnceValue<PageInfo>> = highlightEvents

    fun insertHighlight(highlight: PageInfo) = viewModelScope.launch(Dispatchers.IO) {
        repository.updateHighlight(highlight)
        // postValue is needed because this runs on the IO dispatcher; the selection is published
        // before the reload finishes.
        selectedHighlight.postValue(highlight)
        reloadAllHighlights()
    }

    fun postHighlightEvent(highlight: PageInfo) {
        // setValue works only on the main thread, unlike the postValue calls inside the
        // coroutines.
        highlightEvents.setValue(OnceValue(highlight))
    }

    fun removeHighlight(highlight: PageInfo) = viewModelScope.launch(Dispatchers.IO) {
        repository.removeHighlight(highlight)
        reloadAllHighlights()
    }

    fun selectHighlight(highlight: PageInfo) {
        selectedHighlight.setValue(highlight)
    }

    private suspend fun reloadAllHighlights() {
        return withContext(Dispatchers.IO) {
            // Without an id nothing is posted, so highlightsList keeps its previous value.
            val id = getDocumentIdValue() ?: return@withContext
            val annotations = repository.getHighlightsByBook(id.toLong())
            highlightsList.postValue(annotations)
        }
    }
}
