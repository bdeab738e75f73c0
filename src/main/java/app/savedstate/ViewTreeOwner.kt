package app.savedstate

import android.view.View

/**
 * Stores [owner] as the saved state owner tag of this [View].
 */
@JvmName("set")
internal fun View.setViewTreeOwner(owner: SavedStateOwner) {
    // Replaces any owner already stored under this id on the view.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
