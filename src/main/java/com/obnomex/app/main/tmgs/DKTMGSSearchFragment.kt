/*
 * Search screen for the TMGS magazine list, built on TMGSBaseFragment with its own adapter and
 * view holders. When the view is created, it colours the root and the navigation bar grey and
 * builds a filter from the fragment arguments. The recycler's scroll position survives recreation.
 * The layout manager state is saved in onSaveInstanceState, read back in onCreate, and applied
 * once in onResume after the base class has set up the list.
 */
package com.obnomex.app.main.tmgs

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.p4p.tmgs.TMGSAdapter
import com.obnomex.p4p.tmgs.TMGSBaseFragment
import com.obnomex.p4p.tmgs.TMGSFilter
import com.obnomex.p4p.tmgs.TMGSViewHolder
import com.obnomex.uilib.AppBarScrollLock
import delius.klasing.android.R

class DKTMGSSearchFragment : TMGSBaseFragment() {
    /**
     * Layout manager state read in onCreate and held until onResume applies it; null when nothing
     * is pending.
     */
    private var rvState: Parcelable? = null

    public override fun getTMGSAdapter(): TMGSAdapter {
        return TMGSFragmentAdapter(this)
    }

    public override fun createItemViewHolder(
        adapter: TMGSAdapter,
        view: View,
        type: Int
    ): TMGSViewHolder {
        return TMGSMagazineViewHolder(adapter, view, type)
    }

    // Set up only once, so that an existing layout manager (and its state) is kept.
    protected override fun setupRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView?.layoutManager == null) {
            super.setupRecyclerView(recyclerView)
        }
    }

    public override fun onClick(view: View) {
        // Only the back button is handled here, by passing it to the activity's back handling;
        // every other view goes to the base class.
        if (view === mBackBtn) {
            val activity: ComponentActivity? = getActivity()
            if (activity != null) {
                activity?.onBackPressed()
            }
        } else {
            super.onClick(view)
        }
    }

    protected override fun getAppBarScrollLock(): AppBarScrollLock {
        // Created from the base class on the first call and then cached, so every later call
        // returns the same lock.
        if (mAppBarScrollLock == null) {
            mAppBarScrollLock = super.getAppBarScrollLock()
        }
        return mAppBarScrollLock
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rvState = savedInstanceState?.getParcelable<Parcelable>(KEY_RECYCLERVIEW)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            // The background and system window fitting are applied only when the base class
            // actually returned a view.
            view = view.let { view ->
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grey_4))
                view.setFitsSystemWindows(true)
                view
            }
        }
        // These run on each view creation, so the grey navigation bar and the argument filter are
        // applied again whenever the view is rebuilt.
        setupNavigationBarColor()
        getArguments()?.let { setupMagazinesFilter(it) }
        return view
    }

    public override fun onResume() {
        super.onResume()
        // The recycler is made visible only when the adapter already has items; with an empty list
        // its visibility is left unchanged.
        if (mAdapter.itemCount > 0) {
            mRecycler.setVisibility(View.VISIBLE)
        }
        val rvState: Parcelable? = rvState
        if (rvState != null) {
            val rv: RecyclerView? = mRecycler
            if (rv != null) {
                val lm: RecyclerView.LayoutManager? = rv.layoutManager
                lm?.onRestoreInstanceState(
                    rvState
                )
            }
            // Cleared after one use, so later resumes do not jump back to the old scroll position.
            this.rvState = null
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val rv: RecyclerView? = mRecycler
        if (rv != null) {
            val lm: RecyclerView.LayoutManager? = rv.layoutManager
            if (lm != null) {
                // Stored only when a layout manager exists and returns a state; otherwise the key
                // is left out and onCreate reads null.
                val state: Parcelable? = lm.onSaveInstanceState()
                if (state != null) {
                    outState.putParcelable(KEY_RECYCLERVIEW, state)
                }
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupNavigationBarColor() {
        // Applied only on API level 27 (O_MR1) and later, using the same grey_4 as the view
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getActivity()?.run {
                getWindow()?.run {
                    setNavigationBarColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.grey_4
                        )
                    )
                }
            }
        }
    }

    // A single group wins over a comma separated group list; without either the persisted default filter is used.
    private fun setupMagazinesFilter(bundle: Bundle) {
        // A value of -1 marks a missing single group. For example, TMGS_PDF_GROUP=5 filters on
        // group 5 alone, and TMGS_PDF_GROUPS="3,7" enables groups 3 and 7. With "3,x", toInt
        // throws, the exception is caught, and the filter is left null.
        val pdfGroupId = bundle.getInt("TMGS_PDF_GROUP", -1)
        val allPdfGroupsIdsStr = bundle.getString("TMGS_PDF_GROUPS", "")
        val filter: TMGSFilter? = if (pdfGroupId != -1) {
            TMGSFilter.TMGSFilterBuilder().apply {
                setPdfGroup(pdfGroupId, true)
            }.build()
        } else if (allPdfGroupsIdsStr.isNotEmpty()) {
            try {
                val pdfGroupIds = allPdfGroupsIdsStr.split(",").map { it.toInt() }
                TMGSFilter.TMGSFilterBuilder().apply {
                    pdfGroupIds.forEach { setPdfGroup(it, true) }
                }.build()
            } catch (e: Exception) {
                null
            }
        } else {
            // The default filter is created once and kept, so repeated calls reuse the same
            // instance.
            if (mRunPersistedFilter == null) {
                mRunPersistedFilter = createDefaultFilter()
            }
            mRunPersistedFilter
        }
        mFilterController.setFilter(filter, false)
    }

    companion object {
        /**
         * Bundle key for the saved layout manager state.
         */
        private const val KEY_RECYCLERVIEW = "kRecyclerView"
    }
}
