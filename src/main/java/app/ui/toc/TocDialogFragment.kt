/*
 * Shows the table of contents in a full-height bottom sheet whose three tabs switch an embedded
 * navigation host between index, notes and bookmarks. A tab click navigates the child
 * NavController. Destination changes flow back through onDestinationChanged, which activates the
 * matching tab and saves it in IndexViewModel. onViewCreated clicks the saved tab again, so the
 * sheet reopens on the last page. The lazy views need _rootView, which onCreateView assigns before
 * anything reads them.
 */
package app.ui.toc

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import app.highlights.viewmodel.IndexViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnomex.epub.ui.reader.EpubReaderActivity
import com.obnomex.epub.ui.toc.bookmarks.BookmarksFragment
import com.obnomex.epub.ui.toc.index.IndexFragment
import com.obnomex.epub.ui.toc.notes.NotesFragment
import delius.klasing.android.R

/**
 * This class represents a dialog fragment that hosts the table of contents navigation host fragment.
 */
internal class TocDialogFragment : BottomSheetDialogFragment(),
    View.OnClickListener,
    NavController.OnDestinationChangedListener, DialogInterface.OnShowListener {

    /**
     * The view which is returned in `TocDialogFragment.onCreateView` method.
     */
    private lateinit var _rootView: View
    /**
     * Each lookup reads _rootView, so touching any of these views before onCreateView throws an
     * uninitialized-property exception.
     */
    private val closeButton: View by lazy { _rootView.findViewById<View>(R.id.epub_closeButton) }
    private val indexButton: View by lazy { _rootView.findViewById<View>(R.id.epub_tabIndex) }
    private val notesButton: View by lazy { _rootView.findViewById<View>(R.id.epub_tabNotes) }
    private val bookmarksButton: View by lazy { _rootView.findViewById<View>(R.id.epub_tabBookmarks) }

    /**
     * The [IndexViewModel] which is bound to [requireActivity].
     */
    private val viewModel by activityViewModels<IndexViewModel>()

    /**
     * Lazy initialized [NavController] of the `toc_nav_host_fragment` [NavHostFragment].
     */
    private val navController by lazy { (childFragmentManager.findFragmentById(R.id.toc_nav_host_fragment) as NavHostFragment).navController }

    /**
     * Selects given [tab].
     */
    private fun selectTab(tab: View) {
        // When tab is one of the three, exactly one ends up activated. The saved id is what
        // onViewCreated matches on the next open.
        indexButton.isActivated = tab == indexButton
        notesButton.isActivated = tab == notesButton
        bookmarksButton.isActivated = tab == bookmarksButton
        viewModel.saveLastTocPage(tab.id)
    }

    override fun onClick(view: View?) {
        // Views are compared by reference against the cached lookups. Close only works under
        // EpubReaderActivity and does nothing under any other host activity.
        when (view) {
            closeButton -> {
                (activity as? EpubReaderActivity)?.toggleTocFragment()
            }
            indexButton -> navController.navigate(R.id.action_indexFragment, null, null, null)
            notesButton -> navController.navigate(R.id.action_notesFragment, null, null, null)
            bookmarksButton -> navController.navigate(R.id.action_bookmarksFragment, null, null, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _rootView = inflater.inflate(R.layout.p4p_epub_fragment_toc, container, false)
        // A DialogFragment creates its dialog before onCreateView, so the listener can be attached
        // here. onShow then sizes the sheet.
        dialog?.setOnShowListener(this)
        closeButton.setOnClickListener(this)
        indexButton.setOnClickListener(this)
        notesButton.setOnClickListener(this)
        bookmarksButton.setOnClickListener(this)
        return _rootView
    }

    /**
     * Removes this `TocDialogFragment` as an `OnDestinationChangedListener`
     * of [navController].
     */
    override fun onDestroyView() {
        super.onDestroyView()
        navController.removeOnDestinationChangedListener(this)
    }

    override fun onShow(dialog: DialogInterface?) {
        (dialog as? BottomSheetDialog)?.let { d ->
            d.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                val layoutParams = bottomSheet.layoutParams
                // The sheet container is stretched to fill its parent before its behavior is
                // configured.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                bottomSheet.layoutParams = layoutParams

                BottomSheetBehavior.from(bottomSheet).apply {
                    setState(3)
                    // With collapse skipped, dragging the sheet down goes straight to hidden
                    // instead of stopping at the peek height.
                    setSkipCollapsed(true)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Removing before adding keeps a single registration if onStart runs again without
        // onDestroyView. Adding calls onDestinationChanged at once for the current destination,
        // which highlights the matching tab.
        navController.removeOnDestinationChangedListener(this)
        navController.addOnDestinationChangedListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // performClick goes through onClick, so the restored tab navigates like a user tap. An id
        // matching no tab leaves the host on whatever it already shows.
        viewModel.lastTocPage.let { lastFragmentId ->
            when (lastFragmentId) {
                indexButton.id -> indexButton.performClick()
                notesButton.id -> notesButton.performClick()
                bookmarksButton.id -> bookmarksButton.performClick()
            }
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Matching depends on each graph destination being labelled with its fragment's simple
        // class name. Any other label leaves the tabs and the saved page unchanged.
        when (destination.label) {
            IndexFragment::class.java.simpleName -> {
                selectTab(indexButton)
            }
            NotesFragment::class.java.simpleName -> {
                selectTab(notesButton)
            }
            BookmarksFragment::class.java.simpleName -> {
                selectTab(bookmarksButton)
            }
        }
    }
}
