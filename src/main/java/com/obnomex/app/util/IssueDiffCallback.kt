/*
 * Issues match by id alone, and their contents compare only ids too, so DiffUtil reports no change
 * for an issue whose id stayed the same.
 */
package com.obnomex.app.util

import androidx.recyclerview.widget.DiffUtil

import app.config.Issue

class IssueDiffCallback : DiffUtil.ItemCallback<Issue>() {
    override fun areContentsTheSame(oldItem: Issue, newItem: Issue): Boolean {
        return areItemsTheSame(oldItem, newItem)
    }

    override fun areItemsTheSame(oldItem: Issue, newItem: Issue): Boolean {
        return oldItem.id == newItem.id
    }
}
