package app.savedstate

import androidx.lifecycle.LifecycleOwner

/**
 * A [LifecycleOwner] that holds a [SavedStateRegistry].
 */
interface SavedStateOwner : LifecycleOwner {

    /**
     * Returns the [SavedStateRegistry] owned by this class.
     */
    val registryController: SavedStateRegistry
}
