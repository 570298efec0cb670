/*
 * Keeps document metadata in the SavedStateHandle, so subclasses and screens read the same keys
 * either as plain values or as LiveData.
 */
package app.highlights.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Parent VM that stores document-related metadata in the SavedStateHandle.
 */
open class DocumentViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    protected val documentId: LiveData<Long> = savedStateHandle.getLiveData(
        "kDocumentId"
    )

    /**
     * Null when kDocumentId has never been saved.
     */
    protected fun getDocumentIdValue(): Long? = savedStateHandle.get<Long>(
        "kDocumentId"
    )

    /**
     * contains is true even for a key stored as null, so such a key is never overwritten here.
     */
    fun saveIfAbsent(key: String, value: Any){
        if (!savedStateHandle.contains(key)){
            save(key, value)
        }
    }

    fun save(key: String, value: Any){
        savedStateHandle[key] = value
    }

    val chaptersCount: LiveData<Int> = savedStateHandle.getLiveData(
        "kChaptersCount"
    )

    val pagesCount: LiveData<Int> = savedStateHandle.getLiveData(
        "kPagesCount"
    )

}
