/*
 * Spreads a spacing from a dimension resource evenly over the columns of a GridLayoutManager grid
 * and adds a bottom gap to every item.
 */
package com.obnomex.app.util

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing item decoration for RecyclerView
 */
class GridSpacingDecoration(context: Context, spacingResId: Int) : RecyclerView.ItemDecoration() {
    private val spacing: Int = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager
        val spanCount = gridLayoutManager?.spanCount ?: 0

        val column = position % spanCount

        // With spacing 12 and 3 columns, left/right come out as 12/4, 8/8 and 4/12, so each gap
        // between columns and at both outer edges totals 12.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // The bottom gap is 1.5 times the spacing, truncated, e.g. 12 gives 18.
        outRect.bottom = (spacing * 1.5).toInt()  // Add bottom spacing
    }
}
