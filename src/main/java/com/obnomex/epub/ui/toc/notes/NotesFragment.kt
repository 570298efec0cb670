/*
 * Hosts the notes list. It inflates the list layout, attaches a vertical NotesAdapter, and passes
 * each value of the activity-scoped mappedHighlights into that adapter. The observer is tied to
 * viewLifecycleOwner, so updates stop once the view is destroyed.
 */
package com.obnomex.epub.ui.toc.notes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.highlights.viewmodel.HighlightsViewModel
import app.ui.base.BaseFragment
import delius.klasing.android.R

class NotesFragment : BaseFragment() {
    /**
     * Looked up again on each access rather than cached, so it only works while rootView is set.
     */
    private val itemsList get() = rootView.findViewById<RecyclerView>(R.id.epub_itemsList)
    /**
     * Scoped to the activity, so fragments of the same activity that use activityViewModels share
     * one instance.
     */
    private val viewModel: HighlightsViewModel by activityViewModels()
    private val adapter by lazy { NotesAdapter(viewModel) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView must be set here first, because itemsList looks up its view through
        // rootView.
        rootView = inflater.inflate(R.layout.p4p_epub_fragment_list, container, false)
        itemsList.layoutManager = LinearLayoutManager(itemsList.context)
        itemsList.adapter = adapter
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.mappedHighlights.observe(viewLifecycleOwner) { changedHighlights ->
            adapter.setHighlights(changedHighlights)
        }
    }
}
