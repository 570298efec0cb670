/*
 * Provides the e-book search panel. Typing is debounced and the text is passed to the shared
 * SearchViewModel, whose results, searching flag and trigger LiveData drive the adapter, the
 * progress bar and the result count. Views are looked up lazily from rootView, so onCreateView
 * must assign rootView before any of them is read. A search still waiting on the debounce is
 * cancelled when the view is destroyed.
 */
package com.obnomex.epub.ui.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.base.BaseFragment
import app.highlights.viewmodel.SearchViewModel

import com.obnomex.epub.ui.reader.EpubReaderBaseActivity
import com.obnomex.epub.ui.search.results.SearchResultAdapter

import delius.klasing.android.R

open class SearchFragment : BaseFragment(), TextWatcher, View.OnFocusChangeListener,
    TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Scoped to the activity, so the search state outlives this fragment's view and is shared with
     * the activity.
     */
    private val viewModel by activityViewModels<SearchViewModel>()
    private val searchInput by lazy { rootView.findViewById<EditText>(R.id.epub_searchInput) }
    private val resultsList by lazy { rootView.findViewById<RecyclerView>(R.id.epub_search_resultsList) }
    private val searchCount by lazy { rootView.findViewById<TextView>(R.id.epub_searchCount) }
    private val searchCountItem by lazy { rootView.findViewById<View>(R.id.epub_searchCount_item) }
    private val progressBar by lazy { rootView.findViewById<ProgressBar>(R.id.epub_searchProgressBar) }
    private val clearInput by lazy { rootView.findViewById<View>(R.id.epub_search_clearInput) }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Returns without searching when the Editable is null; an empty string is still passed on.
     */
    private fun runSearch(editable: Editable?) {
        viewModel.search(editable?.toString() ?: return)
    }
    private var pendingSearch: Runnable? = null
    /**
     * Open and lazy so a subclass can supply its own adapter; it is created on first use in
     * onCreateView.
     */
    protected open val adapter: SearchResultAdapter by lazy { SearchResultsAdapter(viewModel) }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        // Debounce: the search only starts once typing has paused
        pendingSearch?.let { mainHandler.removeCallbacks(it) }
        // The Runnable holds the live Editable, so it searches the text as it is when the delay
        // ends, not when the key was typed.
        pendingSearch = Runnable { runSearch(editable) }
        // Each keystroke replaces the previous Runnable, so only the last one runs, 800 ms after
        // typing stops.
        mainHandler.postDelayed(pendingSearch!!, 800)
    }

    override fun onClick(view: View?) {
        when (view) {
            // Clearing the text fires afterTextChanged, so an empty search follows after the
            // debounce.
            clearInput -> searchInput?.text?.clear()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come before the lazy view lookups below, which all read rootView.
        rootView = inflater.inflate(R.layout.p4p_epub_fragment_search, container, false)
        clearInput?.setOnClickListener(this)
        searchInput?.let {
            it.addTextChangedListener(this)
            it.setOnEditorActionListener(this)
            it.onFocusChangeListener = this
        }
        resultsList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        return rootView
    }

    override fun onDestroyView() {
        // Stops a queued search from running after the view is gone.
        pendingSearch?.let { mainHandler.removeCallbacks(it) }
        pendingSearch = null
        super.onDestroyView()
    }

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Dropping focus makes onFocusChange hide the keyboard; returning true consumes the editor
        // action.
        searchInput?.clearFocus()
        return true
    }

    override fun onFocusChange(source: View?, hasFocus: Boolean) {
        if (source != null && !hasFocus)
            (activity as? EpubReaderBaseActivity)?.hideKeyboard(source)
    }

    private fun updateProgress(inProgress: Boolean) {
        val results = adapter.itemCount
        progressBar.visibility = if (!inProgress) View.INVISIBLE else View.VISIBLE
        // The count row is hidden only when idle with a null or empty phrase. For example,
        // searching with "" still shows it.
        searchCountItem?.visibility = if (!inProgress && viewModel.getPhrase().value.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        searchCount?.let {
            // While a search runs with 0 results this shows the searching text. Once results
            // arrive, e.g. 3, it shows the count 3 even if the search is still running.
            it.text = if (inProgress && results == 0)
                getString(R.string.epub_searching)
            else
                getString(R.string.epub_search_resultsCount, results)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each value from getResults is passed to the adapter's addResult.
        viewModel.getResults().observe(viewLifecycleOwner, adapter::addResult)
        viewModel.getSearching().observe(viewLifecycleOwner) { updateProgress(it) }
        viewModel.getSearchTriggered().observe(viewLifecycleOwner, SearchResultObserver(this))
    }
}
