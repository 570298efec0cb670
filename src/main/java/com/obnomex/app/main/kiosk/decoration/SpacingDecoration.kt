package com.obnomex.app.main.kiosk.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Adds spacing to the right of every item except the last one.
class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This holds the last position rather than the count, and a null count gives -1. With 5
        // items it is 4, so positions 0 to 3 get spacing.
        val itemCount = (parent.adapter?.itemCount ?: 0) - 1
        // With no items or a single item, no spacing is added at all.
        if (itemCount <= 0) return
        val currentPos = parent.getChildAdapterPosition(view)
        if (currentPos != itemCount) outRect.right = spacing
    }
}
