/*
 * Lists the paywall bundle benefits as one text row per entry of a string array resource, which is
 * read once when the adapter is built.
 */
package com.obnomex.app.main.paywall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnomex.app.binding.ItemBundleCheckBinding
import delius.klasing.android.R

class BenefitsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Fixed for the adapter's lifetime, so the item count never changes and no change
     * notifications are needed.
     */
    private val benefits: Array<String>

    override fun getItemCount(): Int {
        return benefits.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates BenefitViewHolder.
        val viewHolder = holder as BenefitViewHolder
        viewHolder.bindBenefit(benefits[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemBundleCheckBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BenefitViewHolder(binding)
    }

    inner class BenefitViewHolder(private val binding: ItemBundleCheckBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindBenefit(text: String) {
            binding.benefitText.setText(text)
        }
    }

    init {
        benefits = context.getResources().getStringArray(R.array.paywall_bundlesBenefits)
    }
}
