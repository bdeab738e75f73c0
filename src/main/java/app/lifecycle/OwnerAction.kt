/*
 * A suspendable action run for an owner, with a non-suspending release for that owner.
 */
package app.lifecycle

interface OwnerAction {
    suspend fun run(owner: Any)

    fun release(owner: Any)
}
