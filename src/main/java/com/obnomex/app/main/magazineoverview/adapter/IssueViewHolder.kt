/*
 * Holds one issue row: it makes itself the click listener of the cover image and, when given a
 * dimension resource, resizes the issue name label to that dimension.
 */
package com.obnomex.app.main.magazineoverview.adapter

import android.util.TypedValue
import android.view.View
import androidx.annotation.DimenRes
import androidx.lifecycle.LifecycleRegistry
import com.obnomex.app.base.BaseIssueViewHolder
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.binding.ItemMagazineOverviewIssueBinding

class IssueViewHolder(
    private val binding: ItemMagazineOverviewIssueBinding,
    viewModel: BaseIssueViewModel,
    @DimenRes textSize: Int?
) : BaseIssueViewHolder(binding.root, viewModel), View.OnClickListener {

    /**
     * Each holder owns a separate lifecycle registry with itself as the owner.
     */
    override val lifecycleRegistry = LifecycleRegistry(this)

    init {
        binding.issueCover.setOnClickListener(this)
        textSize?.let {
            // getDimension already returns pixels, so the unit must be PX; using SP would scale
            // the value a second time.
            binding.issueNameLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                hostContext.resources.getDimension(textSize)
            )
        }

    }

}
