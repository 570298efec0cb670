package com.obnomex.app.pdfreader.view

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration : RecyclerView.ItemDecoration {
    private var spanCount = 0
    private var spacing = 0
    private val context: Context

    /**
     * Determine spacing for between list items in terms of pixels or Dp
     *
     * @param SpanCount      how many columns for item example: 2
     * @param SpacingValue   spacing
     * @param isSpacingInDp if value is true spacing value is taken as dp and converted to pixels
     */
    constructor(mContext: Context, SpanCount: Int, SpacingValue: Int, isSpacingInDp: Boolean) : super() {
        // These reassignments leave spacing = SpacingValue and spanCount = SpanCount.
        context = mContext
        var spacingValue = SpacingValue
        spacing = spacingValue
        spacingValue = SpanCount
        spanCount = spacingValue
        if (isSpacingInDp) {
            // Conversion truncates: 5dp at density 2.625 is 13.125, giving 13px.
            spacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                SpacingValue.toFloat(),
                mContext.resources.displayMetrics
            ).toInt()
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val params: RecyclerView.LayoutParams = view.getLayoutParams() as RecyclerView.LayoutParams
        params.getViewLayoutPosition()
        outRect[0, 0, 0] = 0
        val itemPosition: Int = parent.getChildAdapterPosition(view)
        var column = itemPosition % spanCount
        if (parent.adapter == null) {
            return
        } else if (spanCount == -1) {

            // adding left, right padding margin between items of a single row
            if (itemPosition == 0) {
                outRect.right = spacing / 2
            } else if (itemPosition == parent.adapter!!.itemCount - 1) {
                outRect.left = spacing / 2
            } else {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
        } else {
            // With spacing 30 and 3 columns, left/right are 0/20, 10/10 and 20/0. Outer edges stay
            // flush and each gap sums to 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // The first row gets no top offset.
            if (itemPosition >= spanCount) { //top edge
                outRect.top = spacing
            }
        }
    }
}
