/*
 * Stores the given registry owner, or null, in this view's tag under the saved-state registry
 * owner id.
 */
@file:JvmName("e_2")

package androidx.savedstate

import android.view.View

import delius.klasing.android.R

fun View.a(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
