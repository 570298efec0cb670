package com.obnomex.app.util

import androidx.recyclerview.widget.n

import app.config.Issue

class IssueDiffCallback : n.d_2<Issue>() {
    override fun a(oldItem: Issue, newItem: Issue): Boolean {
        // Both checks reduce to id equality, so other field changes are never compared.
        return b(oldItem, newItem)
    }

    override fun b(oldItem: Issue, newItem: Issue): Boolean {
        return oldItem.id == newItem.id
    }
}
