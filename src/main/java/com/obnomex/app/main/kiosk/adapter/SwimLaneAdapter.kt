/*
 * Shows the kiosk's swim lanes as rows, each holding its own inner list of issues. The level of
 * the lane's type picks the row kind: 0 gives a big cover lane, 2 a book lane, and 1 or any other
 * level a small cover lane. Each row holder remembers the lane it was bound to and puts its own
 * adapter and spacing on the inner list. While its lifecycle is resumed, it observes that lane's
 * issues, so bind must run before markResumed or markDestroyed.
 */
package com.obnomex.app.main.kiosk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import app.config.Issue
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.base.BaseListAdapter
import com.obnomex.app.base.BaseViewHolder
import com.obnomex.app.binding.KioskBooksSwimLaneBinding
import com.obnomex.app.binding.KioskSwimLaneBinding
import com.obnomex.app.main.kiosk.KioskViewModel
import com.obnomex.app.main.kiosk.model.SwimLane
import com.obnomex.app.main.kiosk.decoration.SpacingDecoration
import delius.klasing.android.R

class SwimLaneAdapter(
    private val viewModel: BaseIssueViewModel
): BaseListAdapter<SwimLane, SwimLaneAdapter.SwimLaneViewHolder>(SwimLane.SwimLaneDiffCallback()) {

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.level
    }

    // viewType is the level of the swim lane's type, see getItemViewType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwimLaneViewHolder {
        return when (viewType) {
            // Every branch casts the view model to KioskViewModel, so this adapter needs that
            // subclass even though its constructor accepts the base type.
            0 -> BigSwimLaneViewHolder(
                viewModel as KioskViewModel,
                KioskSwimLaneBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            1 -> SmallSwimLaneViewHolder(
                viewModel as KioskViewModel,
                KioskSwimLaneBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            )
            2 -> IssueSwimLaneViewHolder(
                viewModel as KioskViewModel,
                KioskBooksSwimLaneBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            )
            else -> SmallSwimLaneViewHolder(
                viewModel as KioskViewModel,
                KioskSwimLaneBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            )
        }
    }

    override fun onBindViewHolder(holder: SwimLaneViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Subclasses supply the inner adapter, the spacing and an optional background, and this class
     * applies them to the shared views.
     */
    abstract class SwimLaneViewHolder(private val viewModel: KioskViewModel, itemView: View): BaseViewHolder(itemView) {

        private var swimLane: SwimLane? = null
        /**
         * Both views are looked up by id and may be absent, in which case bind skips them.
         */
        private val laneList: RecyclerView? = itemView.findViewById(R.id.swimLane_list)
        private val titleView: TextView? = itemView.findViewById(R.id.swimLane_title)
        private val context = itemView.context

        override fun markResumed() {
            super.markResumed()
            // swimLane must already be set by bind, or the !! throws. The holder is passed as
            // lifecycle owner, so the observation follows this row's lifecycle.
            viewModel.getIssues(swimLane!!).observe(this, SwimLaneObserver(this))
        }

        override fun markDestroyed() {
            // Removes this holder's observers from the LiveData that getIssues returns for the
            // lane bound at this moment.
            viewModel.getIssues(swimLane!!).removeObservers(this)
            super.markDestroyed()
        }

        open fun bind(newSwimLane: SwimLane) {
            swimLane = newSwimLane
            // A null color, as the book lane returns, leaves the row background as inflated.
            backgroundColor?.let {
                itemView.setBackgroundResource(it)
            }
            titleView?.text = context.getString(swimLane!!.titleResId)
            laneList?.let {
                // The adapter is created once per holder in the subclass and is reattached on each
                // bind.
                it.adapter = adapter
                // The decoration is added only when none exists, so rebinding a recycled row does
                // not stack spacing. For example, a second bind sees a count of 1 and skips.
                if (it.itemDecorationCount == 0) it.addItemDecoration(SpacingDecoration(it.resources.getDimensionPixelSize(spacing)))
            }
        }

        abstract val adapter: BaseListAdapter<Issue, out BaseViewHolder>

        @get:DimenRes
        abstract val spacing: Int

        @get:ColorRes
        abstract val backgroundColor: Int?
    }

    class SmallSwimLaneViewHolder(
        viewModel: KioskViewModel,
        binding: KioskSwimLaneBinding
    ): SwimLaneViewHolder(viewModel, binding.root) {

        override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        @get:ColorRes
        override val backgroundColor: Int?
            get() = R.color.appBackground

        override val adapter: BaseListAdapter<Issue, out BaseViewHolder> = DownloadAdapter(viewModel, false)

        @get:DimenRes
        override val spacing: Int
            get() = R.dimen.kiosk_itemSpacing_small
    }

    class IssueSwimLaneViewHolder(
        viewModel: KioskViewModel,
        binding: KioskBooksSwimLaneBinding
    ): SwimLaneViewHolder(viewModel, binding.root) {

        override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        @get:ColorRes
        override val backgroundColor: Int?
            get() = null

        override val adapter: BaseListAdapter<Issue, out BaseViewHolder> = IssueAdapter(viewModel)

        @get:DimenRes
        override val spacing: Int
            get() = R.dimen.kiosk_itemSpacing_small
    }

    class BigSwimLaneViewHolder(
        viewModel: KioskViewModel,
        binding: KioskSwimLaneBinding
    ): SwimLaneViewHolder(viewModel, binding.root) {

        override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

        @get:ColorRes
        override val backgroundColor: Int?
            get() = R.color.appBarBackground

        override val adapter: BaseListAdapter<Issue, out BaseViewHolder> = DownloadAdapter(viewModel, true)

        @get:DimenRes
        override val spacing: Int
            get() = R.dimen.kiosk_itemSpacing_big
    }
}
