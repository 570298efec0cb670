/*
 * Coordinates a search session among observers. search() emits a single-use trigger and then sets
 * the phrase. addResult passes results on only while the searching flag is true. The flag is a
 * MediatorLiveData that starts as false and listens to both the phrase and the results. Those
 * listeners only set the flag to its current value again, so only setSearching actually changes
 * it.
 */
package app.highlights.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.reader.SearchResult
import app.ui.support.OnceValue

class SearchViewModel : ViewModel()
{
    private val searchPhrase = MutableLiveData<String>()

    /**
     * Contains the latest search result.
     */
    private val searchResults = MutableLiveData<SearchResult>()

    /**
     * Informs if search is in progress.
     */
    private val searching = MediatorLiveData<Boolean>()

    private val resultEvents = MutableLiveData<OnceValue<SearchResult>>()

    private val searchTriggered = MutableLiveData<OnceValue<Boolean>>()

    init
    {
        searching.value = false

        // Mediator sources are only observed while the searching LiveData has an active observer.
        searching.addSource(searchResults) { result: SearchResult? ->
            onResultChanged(result)
        }

        searching.addSource(searchPhrase) {query : String? ->
            onPhraseChanged(query)
        }
    }

    fun getPhrase(): LiveData<String>
    {
        return searchPhrase
    }

    fun getResults(): LiveData<SearchResult>
    {
        return searchResults
    }

    fun getSearching(): LiveData<Boolean>
    {
        return searching
    }

    fun getSearchTriggered() : LiveData<OnceValue<Boolean>>
    {
        return searchTriggered
    }

    fun getResultEvents(): LiveData<OnceValue<SearchResult>>
    {
        return resultEvents
    }

    fun onPhraseChanged(phrase: String?)
    {
        // Assigns the same value again, which re-notifies observers of searching without changing
        // it.
        if(searching.value != null) setSearching(searching.value!!)
    }

    fun onResultChanged(searchResult: SearchResult?)
    {
        if(searching.value != null) setSearching(searching.value!!)
    }

    fun postResultEvent(searchResult: SearchResult)
    {
        resultEvents.value = OnceValue(searchResult)
    }

    fun search(phrase: String)
    {
        // setValue dispatches synchronously, so trigger observers run before the new phrase
        // reaches phrase observers and the mediator.
        searchTriggered.value = OnceValue(true)
        searchPhrase.value = phrase
    }

    fun setSearching(searching: Boolean)
    {
        this.searching.value = searching
    }

    fun addResult(searchResult: SearchResult)
    {
        val searching: Boolean? = this.searching.value

        // Results that arrive while searching is false or unset are dropped and not kept.
        if(searching != null && searching)
        {
            searchResults.value = searchResult
        }
    }
}
