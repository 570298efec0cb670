/*
 * Gives every RecyclerView item the same bottom offset, read once in pixels from a dimension
 * resource, and sets the other sides to zero.
 */
package com.obnomex.app.util

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomSpacingDecoration(context: Context, spacingResId: Int) : RecyclerView.ItemDecoration() {

    /**
     * getDimensionPixelSize rounds to whole pixels, e.g. 8dp at density 1.5 gives 12.
     */
    private val bottomSpacing: Int = context.resources.getDimensionPixelSize(spacingResId)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val params: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
        params.getViewLayoutPosition()
        outRect.set(0, 0, 0, 0)
        outRect.bottom = bottomSpacing
    }
}
