package com.obnomex.app.main.kiosk.model

import androidx.annotation.StringRes
import androidx.recyclerview.widget.n

/**
 * Equality here is judged by type alone, so two lanes with the same type count as the same even if
 * titleResId differs.
 */
data class SwimLane(val type: SwimLaneType, @StringRes val titleResId: Int) {
    class SwimLaneDiffCallback : n.d<SwimLane>() {
        override fun a(oldItem: SwimLane, newItem: SwimLane): Boolean = oldItem.type == newItem.type

        override fun b(oldItem: SwimLane, newItem: SwimLane): Boolean = oldItem.type == newItem.type
    }
}
