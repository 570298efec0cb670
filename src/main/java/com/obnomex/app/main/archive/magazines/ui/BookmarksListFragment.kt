/*
 * Shows the bookmarks held by MagazinesViewModel in a grid and toggles an empty-state text when
 * there are none. The view model comes from the grandparent fragment, so this list shares one
 * instance with everything scoped there. The adapter and grid are set up in onCreateView, and the
 * list is filled from the bookmarks LiveData that is observed in onViewCreated.
 */
package com.obnomex.app.main.archive.magazines.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark
import com.obnomex.app.main.archive.magazines.MagazinesViewModel
import com.obnomex.app.main.archive.magazines.adapter.BookmarksAdapter
import com.obnomex.app.util.GridSpacingDecoration
import delius.klasing.android.R

class BookmarksListFragment : BookmarksListBaseFragment() {

    /**
     * requireParentFragment throws unless this fragment sits two fragment levels deep, so it must
     * always be shown inside a nested host.
     */
    private val viewModel: MagazinesViewModel by viewModels(
        ownerProducer = { requireParentFragment().requireParentFragment() }
    )

    /**
     * Lazy so the view model is only resolved once the fragment is attached and first builds its
     * view.
     */
    private val adapter by lazy { BookmarksAdapter(viewModel) }

    override val emptyTextResId = R.string.empty_bookmarks

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base call inflates the layout and sets binding, which the next lines depend on.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        binding.recyclerView.apply {
            adapter = this@BookmarksListFragment.adapter
            // The span count comes from resources, so it can differ by screen configuration.
            layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.listFragment_spanCount))
            addItemDecoration(GridSpacingDecoration(context, R.dimen.app_horizontal_spacing))
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using viewLifecycleOwner drops the observer when the view is destroyed, so a re-created
        // view does not get duplicate updates.
        viewModel.bookmarks.observe(viewLifecycleOwner) { updateBookmarks(it) }
    }

    private fun updateBookmarks(bookmarks: List<Bookmark>) {
        adapter.submitList(bookmarks)
        // An empty list shows the empty_bookmarks text; any bookmark hides it.
        setEmptyTextVisible(bookmarks.isEmpty())
    }
}
