/*
 * Pairs a lane type with a title string resource; its DiffUtil callback treats lanes with equal
 * types as both the same item and unchanged, ignoring titles.
 */
package com.obnomex.app.main.kiosk.model

import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil

data class SwimLane(val type: SwimLaneType, @StringRes val titleResId: Int) {
    class SwimLaneDiffCallback : DiffUtil.ItemCallback<SwimLane>() {
        override fun areContentsTheSame(oldItem: SwimLane, newItem: SwimLane): Boolean = oldItem.type == newItem.type

        override fun areItemsTheSame(oldItem: SwimLane, newItem: SwimLane): Boolean = oldItem.type == newItem.type
    }
}
