package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator

/**
 * Construct only through create; the owner's lifecycle is read when attaching and restoring.
 */
class StateRestarter private constructor(private val owner: SavedStateOwner) {

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): StateRestarter {
            return StateRestarter(owner)
        }
    }

    private var restored: Boolean = false
    val registry: SavedStateRegistry = SavedStateRegistry()

    /**
     * Attaches the registry to the owner's lifecycle.
     * Must be called while the owner is still in its initialization stage.
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        // Only from INITIALIZED can Recreator and the registry observe every lifecycle event.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.addObserver(Recreator(owner))
        registry.attach(lifecycle)
        // Marks attachment done so performRestore does not attach a second time.
        restored = true
    }

    /**
     * Call this to restore persisted states.
     * Attaches first if [performAttach] was not called earlier.
     * Must be called before the owner is started.
     *
     * @param savedState Bundle for restored states
     */
    fun performRestore(savedState: Bundle?) {
        // This lazy attach still hits the INITIALIZED check, so restoring without attaching after
        // the owner has moved on throws.
        if (!restored) {
            performAttach()
        }

        val lifecycle: Lifecycle = owner.lifecycle
        // CREATED still passes; only STARTED or later is rejected.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        registry.restoreState(savedState)
    }

    /**
     * Call this to persist states.
     *
     * @param outBundle Bundle for preserving states
     */
    fun performSave(outBundle: Bundle) {
        registry.saveState(outBundle)
    }
}
